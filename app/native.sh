#!/usr/bin/env bash
# Builds the project's own native libraries, and the native stand-ins in stubs/cpp/<name>/: each
# folder <part>/src/main/cpp/<name>/ becomes
# target/native/lib<name>.so (gcc/g++ with the JDK's JNI headers); tests and runs get that folder
# on java.library.path.
set -e
out=target/native
mkdir -p "$out"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for dir in ../*/src/main/cpp/*/ ../stubs/cpp/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  srcs=$(find "$dir" -name '*.c' -o -name '*.cpp')
  g++ -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -I"$dir" $srcs -o "$out/lib$name.so"
done

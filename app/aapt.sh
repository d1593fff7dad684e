#!/usr/bin/env bash
# Makes the R classes of every package the code imports R from, and the resource APK that
# Robolectric reads, from both parts' res/ and assets/ (Debian's aapt, see README.md).
set -e
out=target
mkdir -p "$out/generated-sources/r" "$out/assets"
res=()
for part in ../001_com ../002_com; do
  [ -d "$part/src/main/res" ] && res+=(-S "$part/src/main/res")
  [ -d "$part/src/main/assets" ] && cp -r "$part/src/main/assets/." "$out/assets/"
done
aapt package -f -m --auto-add-overlay \
  -J "$out/generated-sources/r" \
  -M AndroidManifest.xml "${res[@]}" -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.garnovex.gistar:com.garnovex.basicsouthgnssactivity:com.garnovex.basicsouthgnss:com.zallerel.ui:android.support.v7.recyclerview \
  -F "$out/resources.ap_"

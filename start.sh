#!/usr/bin/env bash
# Starts one program under Robolectric from a clean checkout and saves what its first screen shows:
#   bash start.sh survey   (the survey app, from GIStarSplash)
#   bash start.sh server   (the receiver manager, from GarnoVexServerActivity)
# Writes out/<name>.png (the screen) and out/<name>.txt (the screen's class and visible texts).
set -e
cd "$(dirname "$0")"
case "$1" in
  survey) activity=com.garnovex.gistar.GIStarSplash; issue="issue 7 (survey app: start, main screen and map)" ;;
  server) activity=com.garnovex.southgnssserver.GarnoVexServerActivity; issue="issue 16 (receiver manager: start and receiver connection)" ;;
  *) echo "usage: bash start.sh survey|server" >&2; exit 2 ;;
esac
mvn -B -q -DskipTests install
class=app/target/classes/$(echo "$activity" | tr . /).class
if [ ! -f "$class" ]; then
  echo "$activity does not compile yet: it comes into the build with $issue." >&2
  exit 1
fi
mvn -B -q -pl app test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.out="$PWD/out/$1"
echo "saved out/$1.png and out/$1.txt"

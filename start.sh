#!/usr/bin/env bash
# Starts one program under Robolectric from a clean checkout and saves what its first screen shows:
#   bash start.sh survey   (the survey app, from GIStarSplash)
#   bash start.sh server   (the receiver manager, from GarnoVexServerActivity)
# Writes out/<name>.png (the screen) and out/<name>.txt (the screen's class and visible texts).
set -e
cd "$(dirname "$0")"
case "$1" in
  survey) activity=com.garnovex.gistar.GIStarSplash ;;
  server) activity=com.garnovex.southgnssserver.GarnoVexServerActivity ;;
  *) echo "usage: bash start.sh survey|server" >&2; exit 2 ;;
esac
mvn -B -q -DskipTests install
mvn -B -q -pl app test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.out="$PWD/out/$1"
echo "saved out/$1.png and out/$1.txt"

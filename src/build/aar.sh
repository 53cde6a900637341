#!/usr/bin/env bash
# Takes classes.jar out of each AAR in <aar dir>: monitor's (test only) becomes <aar dir>/monitor.jar,
# the others are unpacked into <aar dir>/classes and copied into <classes dir>, where javac and the
# tests find them.
# usage: aar.sh <aar dir> <classes dir>
set -euo pipefail
aars=$1 classes=$2
mkdir -p "$classes" "$aars/classes"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -o -q -d "$tmp" "$aar" classes.jar || true
  if [ -f "$tmp/classes.jar" ]; then
    if [ "$(basename "$aar")" = monitor.aar ]; then
      cp "$tmp/classes.jar" "$aars/monitor.jar"
    else
      unzip -o -q -d "$aars/classes" "$tmp/classes.jar" -x 'META-INF/*'
    fi
  fi
  rm -rf "$tmp"
done
cp -r "$aars/classes/." "$classes/"

#!/usr/bin/env bash
# One app's resources: aapt writes its R classes (manifest package plus --extra-packages),
# packs res/ and assets/ into target/<app>.ap_, and writes the Robolectric test_config
# that the app's surefire execution puts on its class path.
# usage: aapt.sh <app dir under src/main> <manifest package> <extra packages> <target dir> <framework-res.apk>
set -euo pipefail
app=$1 pkg=$2 extra=$3 target=$4 framework=$5
base=$(pwd)/src/main/$app
gen=$target/generated-sources/r
conf=$target/app-$app/com/android/tools
mkdir -p "$gen" "$conf" "$base/assets"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/AndroidManifest.xml" -S "$base/res" -A "$base/assets" \
  -I "$framework" --extra-packages "$extra" -F "$target/$app.ap_"
# a package whose Manifest class the code holds (com.lannotia.smartcare) keeps that one
for f in $(find "$gen" -name Manifest.java); do
  [ -e "src/main/java/${f#$gen/}" ] && rm "$f"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$target/$app.ap_" "$base/AndroidManifest.xml" "$pkg" > "$conf/test_config.properties"

#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto the class path, assets for the app) and runs Debian's
# aapt, which writes R for the app and every library and packs the resources for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/assets $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets/
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# The test libraries' AARs (Robolectric's androidx.test) only bring classes for the tests.
mkdir -p $t/test-classes
for aar in $t/aar-test-files/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $t/test.jar && unzip -q -o $t/test.jar -d $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -A $t/assets -F $t/resources.ap_

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class path and runs Debian's aapt once over the app's and the libraries'
# resources, giving R.java for every package and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target gen=$PWD/target/generated-sources/aapt x=$PWD/target/aar-unpacked
rm -rf "$gen" "$x"
mkdir -p "$gen" "$x" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$x/$(basename "$aar" .aar) out=$t/test-classes
  unzip -qo "$aar" -d "$dir"
  if [ -f "$t/aar/main/$name.aar" ]; then
    out=$t/classes
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
    fi
  fi
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out"
done
# The copies are cleared once used, so that the next build copies only the current versions.
rm -rf "$t/aar"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --custom-package com.alvalix.saveitwm \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$t/resources.ap_"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$t/resources.ap_" \
  android_custom_package=com.alvalix.saveitwm > "$t/test-classes/com/android/tools/test_config.properties"

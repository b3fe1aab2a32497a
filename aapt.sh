#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, makes R for the
# app, its other R packages and each AAR's package with Debian's aapt, and puts the AARs' classes
# into target/classes (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
packages=(com.dalvomex.hap.plugin.android.personselector com.dalvomex.hap.plugin.weex.photoSelector
  com.dalvomex.hap.plugin.android.uikit com.dalvomex.hap.common.weex com.dalvomex.hap.plugin.android.datewindow
  com.dalvomex.hap.plugin.android.cameraKit2 com.netease.nim.uikit)
res=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; }
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_" -A src/main/assets

#!/usr/bin/env bash
# Called by Maven (generate-sources) in target/: unpacks the AARs that target/aars holds (their
# classes go into target/classes), makes R (target/r) and the resources apk that Robolectric reads
# (target/resources.ap_) with Debian's aapt, and writes Robolectric's test_config.properties.
# $1: the project's base directory; $2: framework-res.apk for aapt's -I.
set -euo pipefail
base=$1
rm -rf aar r
mkdir -p aar r classes test-classes/com/android/tools
libres=()
packages=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then
    # aapt 1 rejects <id name="..."/>; it reads the same thing as <item type="id" .../>
    find "$d/res" -name '*.xml' -exec sed -i -E 's|<id name=("[^"]*")[^/>]*/>|<item type="id" name=\1/>|g' {} +
    libres+=(-S "$d/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libres[@]}" \
  -A "$base/src/main/assets" -I "$2" -J r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calnedor.gameforkids\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties

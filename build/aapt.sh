#!/usr/bin/env bash
# Builds the resources with Debian's aapt: unpacks every AAR that Maven copied to target/aars,
# puts their classes where javac and the tests find them, makes R for the app and for every
# library package, the resource package Robolectric loads, and Robolectric's test_config.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target="$top/target"
aars="$target/aars"
work="$target/aapt"
gen="$target/generated-sources/r"
mkdir -p "$work/libs" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/libs/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF); fi
    if [ -d "$dir/res" ]; then
      # aapt1 reads what aapt2 wrote only after three text fixes
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:)#\1 \2#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets="$top/src/main/assets"
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/pulse.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/pulse.ap_
android_custom_package=com.teldalio.pulse
PROPS

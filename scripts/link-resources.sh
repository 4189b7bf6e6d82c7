#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (target/classes), links the app's and the libraries' resources with Debian's aapt into R classes
# and a resource apk, and tells Robolectric where both are.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
target=$PWD/target
out=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    done
    # aapt v1 reads neither of these AAPT2-era forms
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' {} + 2>/dev/null || true
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework_res" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=au.gov.welsarix.centrelink.mygovauthenticator
PROPS

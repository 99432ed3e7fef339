#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies laid out
# under target/aar, puts their classes on the class paths, builds R and the resource APK with aapt,
# and writes the file through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in $(find "$t/aar" -name '*.aar' | sort); do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  case $aar in
    "$t/aar/test/"*) out=$t/test-classes ;;
    *) out=$t/classes
       if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
         res+=(-S "$dir/res")
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.torteren.callerid.mobilenumbertracker
PROPS

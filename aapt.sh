#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that copy-dependencies put in target/aar, puts
# their classes into target/classes, and compiles their resources with the app's through aapt into
# R classes (target/gen) and the resource package that Robolectric reads.
set -e
cd target
mkdir -p classes gen test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
    [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F app.ap_
printf '%s\n' "android_resource_apk=$PWD/app.ap_" "android_merged_manifest=$manifest" \
    "android_custom_package=com.lanvavex.superxpbooster2" > test-classes/com/android/tools/test_config.properties

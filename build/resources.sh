#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class paths,
# makes R and the resource APK with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aar="$target/aar"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# AARs whose res/ go to aapt (the com.android.support ones clash with androidx and give none).
res_aars="androidx/appcompat/appcompat-resources androidx/appcompat/appcompat androidx/cardview/cardview
androidx/coordinatorlayout/coordinatorlayout androidx/core/core androidx/fragment/fragment
androidx/recyclerview/recyclerview androidx/swiperefreshlayout/swiperefreshlayout androidx/transition/transition
androidx/viewpager2/viewpager2 com/airbnb/android/lottie com/braintreepayments/api/braintree
com/braintreepayments/api/drop-in com/braintreepayments/api/google-payment com/braintreepayments/card-form
com/google/android/gms/play-services-base com/google/android/gms/play-services-basement
com/google/android/gms/play-services-maps com/google/android/material/material"

for file in $(find "$aar" -name '*.aar'); do
    dir="${file%.aar}"
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done

packages=()
for manifest in $(find "$aar" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    out="$target/classes"
    case "$dir" in */androidx/test/*) out="$target/test-classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    packages+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
done

res_args=(-S "$base/src/main/res")
for name in $res_aars; do
    for dir in "$aar/$name"/*/*/res; do
        [ -d "$dir" ] && res_args+=(-S "$dir")
    done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.dalterio.onthego$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.dalterio.onthego --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.dalterio.onthego
PROPS

#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path) and runs aapt over the app's and the
# AARs' resources: R for the app, for the framework's own R packages and for every AAR package.
set -euo pipefail
out="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$out/aars"; unpacked="$out/aar"; classes="$out/classes"; gen="$out/generated-sources/r"
framework_res=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$classes" "$gen"
res_args=(); packages="com.quavitec.bzframeworkcomponent:com.quavitec.bzframeworkui"
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" \
  "${assets[@]}" -I "$framework_res" -J "$gen" -F "$out/resources.ap_" --extra-packages "$packages"

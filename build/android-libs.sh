#!/usr/bin/env bash
# Unpacks the Android library AARs that Maven copied to TARGET/aar: their classes go into
# TARGET/classes (Maven puts no AAR on a class path), their res/ go to aapt, which makes the
# R classes of the app and the libraries and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-x" "$target/gen" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/gen" "$target/generated-sources/r" "$target/classes"
res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# aapt v1: the leftmost -S wins, so the app's res goes first
aapt package -f -m --auto-add-overlay -I "$framework" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/gen" -F "$target/resources.ap_"
# only the R classes: aapt also writes a Manifest class where the manifest declares a permission
(cd "$target/gen" && find . -name R.java -exec cp --parents {} "$target/generated-sources/r" \;)

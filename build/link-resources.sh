#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR (Debian's aapt2, against framework-res.apk):
# first unpacks each AAR (classes into <build>/aar-classes, which the class paths hold), then
# writes <build>/app.apk, which Robolectric loads, and R.java for com.gy.jidian and each library package.
set -euo pipefail
out=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
flat=$out/res-flat; mkdir -p "$flat" "$out/assets"
overlays=(); packages=()
for file in "$out"/aar-files/*.aar; do
  dir=$out/aars/$(basename "$file" .aar)
  [ -d "$dir" ] && continue
  mkdir -p "$dir" "$out/aar-classes"
  unzip -qo "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/aar-classes"
done
for aar in "$out"/aars/*/; do
  name=$(basename "$aar")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$flat/$name.zip"
  overlays+=(-R "$flat/$name.zip")
done
rm -f "$flat/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$flat/app.zip"
rm -rf "$out/generated-r"; mkdir -p "$out/generated-r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.gy.jidian | paste -sd: -)
aapt2 link -o "$out/app.apk" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  --java "$out/generated-r" --extra-packages "$extra" --auto-add-overlay "${overlays[@]}" -R "$flat/app.zip"

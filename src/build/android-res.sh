#!/bin/bash
# Unpacks the AAR dependencies (classes into the class output, res for aapt) and runs Debian's
# aapt to make R.java and target/resources.ap_ from the app's res and the AARs' res.
set -e
base="$1"; target="$2"; pkg="$3"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || {
  echo "android-res.sh: install aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1 aar file, $2 class output
  local name dir; name=$(basename "$1" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$1" -d "$dir"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar")
  done
  return 0
}
main_aars=()
for aar in "$target"/aar-files/main/*.aar; do unpack "$aar" "$target/classes"; main_aars+=("$(basename "$aar" .aar)"); done
for aar in "$target"/aar-files/all/*.aar; do
  [ -f "$target/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
res_args=(-S "$base/src/main/res"); extra=()
for name in $(printf '%s\n' "${main_aars[@]}" | sort); do
  dir="$target/aar/$name"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd:)"

#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt), compiles the app's
# resources with aapt into R sources and a resource package, and points Robolectric at them.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    [ -d "$d" ] && continue
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*'
    done
    v="$d/res/values/values.xml"
    if [ -f "$v" ]; then
      sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
             -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
    fi
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

RES=(-S "$B/src/main/res")
PKGS=com.quavofen.libsids:com.quavofen.libmaterials
for m in "$T/aars/main"/*.aar; do
  d="$T/aar/$(basename "$m" .aar)"
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  "${RES[@]}" -A "$B/src/main/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$PKGS"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavofen.ace.sids3
P

#!/usr/bin/env bash
# Builds the Android side that Maven can't: unpacks the AARs, runs aapt (R classes + resources.ap_ for
# Robolectric) and gathers the sources to compile (src/main/java and stubs/, less the pom's compile.excludes).
set -euo pipefail
BASE=$1; OUT=$2; EXCLUDES=${3:-}
GEN=$OUT/generated-sources/r; APP=$OUT/generated-sources/app
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$APP" "$OUT/aar"; mkdir -p "$GEN" "$APP" "$OUT/aar" "$OUT/classes"
cp -r "$BASE"/src/main/java/. "$APP"/
[ -d "$BASE/stubs/src/main/java" ] && cp -r "$BASE"/stubs/src/main/java/. "$APP"/
for f in $EXCLUDES; do rm -f "$APP/$f"; done
for a in "$OUT"/aar-files/*.aar; do d="$OUT/aar/$(basename "$a" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$a"); done
for f in "$OUT"/aar/*/res/values*/*.xml; do  # aapt v1 reads aapt2-era values only after these fixes
  sed -i -E -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$f"; done
res=(); pkgs=(com.xh.view com.xh.recognition)
for d in "$OUT"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "${d}res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true); [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$BASE/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res[@]}" -A "$BASE/src/main/assets" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$OUT/resources.ap_"
for j in "$OUT"/aar/*/classes.jar "$OUT"/aar/*/libs/*.jar; do [ -f "$j" ] && (cd "$OUT/classes" && jar xf "$j"); done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"; rm -rf "$OUT/aar-files"

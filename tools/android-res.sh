#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after dependency:copy-dependencies put the AARs in target/aars).
#  1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes, so kotlinc, javac and surefire see them
#  2. aapt (Debian's, API-29 framework-res) compiles src/main/res + every AAR's res/ into target/aapt/resources.ap_
#     and writes R.java for the app package and for every AAR package (--extra-packages)
#  3. writes com/android/tools/test_config.properties into target/test-classes for Robolectric
set -euo pipefail
BASE="$1"; TARGET="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

AARS="$TARGET/aars"; X="$TARGET/aars-unpacked"; GEN="$TARGET/generated-sources/r"; OUT="$TARGET/aapt"
rm -rf "$X" "$GEN" "$OUT"
mkdir -p "$X" "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

RES=(-S "$BASE/src/main/res")   # first -S wins on conflicts; the app's own resources go first
PKGS=()
for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  d="$X/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$TARGET/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know aapt2's <id name="x"/> shorthand (lifecycle, savedstate): rewrite to <item type="id" .../>
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES+=(-S "$d/res")
  fi
  # a library whose R.txt is non-empty has code that uses <its package>.R: generate that R too
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -f "$TARGET/classes/META-INF/MANIFEST.MF"

EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi

# aapt 10 knows only API-29 attribute values: foregroundServiceType="microphone" (API 30) is rejected, so aapt gets a
# copy without it. Note Robolectric takes activities/services/theme from the COMPILED manifest in resources.ap_
# (so its ServiceInfo has no foregroundServiceType; ShadowService does not check it) and targetSdk/package/
# application class from the text manifest named by android_merged_manifest.
sed -E 's/android:foregroundServiceType="[^"]*"//' "$BASE/src/main/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES[@]}" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  "${EXTRA[@]}"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.norlafen.clap.findphone
EOF
echo "android-res: ${#PKGS[@]} library R packages, $(( ${#RES[@]} / 2 )) res dirs -> $OUT/resources.ap_"

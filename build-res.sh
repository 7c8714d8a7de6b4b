#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote
# target/aars.txt (compile+runtime AARs) and target/aars-test.txt (all AARs, test scope included).
#  1) unzips every AAR (in Maven class-path order = resource priority order) into target/aar/NN-name/
#  2) extracts its classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes)
#  3) runs aapt once: R.java for the app package AND for every AAR package (all with the same ids),
#     and the resource package target/app.ap_ that Robolectric loads (test_config.properties)
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES_ARGS=(-S src/main/res)
PKGS=()
i=0
MAIN=" $(tr ':' ' ' < $T/aars.txt) "
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
  i=$((i+1))
  d=$T/aar/$(printf %02d $i)-$(basename "$aar" .aar)
  unzip -qq -o "$aar" -d "$d"
  case "$MAIN" in *" $aar "*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qq -o "$j" -d $out -x 'META-INF/*' 2>/dev/null || true; }
  done
  [ $out = $T/test-classes ] && continue        # test-only AAR: classes only
  # Old com.android.support AARs: classes yes, res NO (their attrs clash with androidx's in aapt 1).
  case "$aar" in */com/android/support/*) ;; *)
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res") ;;
  esac
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/app.ap_
echo "aapt: $i AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs, $(find $T/generated-sources/r -name R.java | wc -l) R.java"

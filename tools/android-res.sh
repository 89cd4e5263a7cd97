#!/usr/bin/env bash
# Android resource step of a plain-Maven build. Run by exec-maven-plugin in generate-sources, cwd = the
# project dir, after maven-dependency-plugin copied the .aar files into target/aars/main and target/aars/test.
#  1. unzips each AAR and puts its classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs, e.g. androidx.test:monitor, which Robolectric needs);
#  2. copies each AAR's res/ and rewrites what Debian's aapt (v1, API-29 framework) cannot read:
#     <id> tags, android: attrs re-declared with a format, percent dimens, <macro>s, android:lStar,
#     *-v30+ resource dirs, forward @id references;
#  3. runs aapt once over the app's res + all AAR res: target/android/resources.ap_ (with the manifest
#     and the assets), R.java and R.txt for the app package; writes an R.java for every AAR package
#     from that AAR's R.txt and the app's ids; compiles all R classes into target/classes;
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs aapt + android-framework-res (Debian packages), unzip (else the slower `jar xf`), a JDK (JAVA_HOME).
# Optional argument: the app's R package (default: the manifest's package attribute).
set -euo pipefail
BASE=$(pwd)
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=${1:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)}   # the app's R package
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
JBIN=${JAVA_HOME:+$JAVA_HOME/bin/}

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

OUT=$T/android
rm -rf "$OUT"
mkdir -p "$OUT/aar" "$OUT/res" "$OUT/r-src" "$T/classes" "$T/test-classes/com/android/tools"

# -- 1. AAR classes ------------------------------------------------------------------------
unzip_to() { # $1 = zip file, $2 = destination dir   (unzip if present: much faster than a JVM per jar)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "${JBIN}jar" xf "$1"); fi
}
shopt -s nullglob
MAIN_AARS=(); TEST_AARS=()
# AARs written against the old support library (android.support.*) are rewritten to AndroidX first (Jetifier)
JETIFY_AARS=" core-0.8.6.2.aar library-1.1.7.aar "
for a in "$T"/aars/main/*.aar; do
  if [[ "$JETIFY_AARS" == *" $(basename "$a") "* ]]; then
    "${JBIN}java" -cp "$T/jetifier/*" "$BASE/tools/Jetify.java" "$a" "$a.jetified" && mv "$a.jetified" "$a"
  fi
  d=$OUT/aar/main/$(basename "$a" .aar); unzip_to "$a" "$d"; MAIN_AARS+=("$d")
done
for a in "$T"/aars/test/*.aar; do d=$OUT/aar/test/$(basename "$a" .aar); unzip_to "$a" "$d"; TEST_AARS+=("$d"); done
for d in "${MAIN_AARS[@]}"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$T/classes"; done; done
for d in "${TEST_AARS[@]}"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$T/test-classes"; done; done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# -- 2. AAR res, patched for aapt v1 -------------------------------------------------------
RES_ARGS=(-S "$APP_RES")
PKGS=()
for d in "${MAIN_AARS[@]}"; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then
    PKGS+=("$pkg"); mkdir -p "$OUT/rtxt"; cat "$d/R.txt" >> "$OUT/rtxt/$pkg"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  r=$OUT/res/$name
  cp -r "$d/res" "$r"
  # resource dirs for API 30+ (values-v31, color-v31, ...) reference framework resources that the
  # API-29 framework-res.apk lacks; the unqualified fallbacks are kept
  find "$r" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  # aapt2-only syntax -> aapt v1 syntax
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    {} +
  # aapt v1 rejects forward references "@id/x" before "@+id/x": declare all ids of the AAR's R.txt
  if [ -f "$d/R.txt" ] && grep -q '^int id ' "$d/R.txt"; then
    mkdir -p "$r/values"
    grep -rhoE '<item [^>]*>' "$r"/values* | grep 'type="id"' \
      | sed -E 's/.*name="([^"]*)".*/\1/' | sort -u > "$OUT/declared-ids.txt" || true
    { echo '<resources>'
      sed -n 's/^int id \([A-Za-z0-9_]*\) .*/\1/p' "$d/R.txt" | sort -u | comm -23 - "$OUT/declared-ids.txt" \
        | sed 's#.*#  <item type="id" name="&"/>#'
      echo '</resources>'; } > "$r/values/zz-aar-ids.xml"
  fi
  RES_ARGS+=(-S "$r")
done
# <macro> (aapt2-only, material >= 1.8): expand every @macro/NAME reference, drop the definitions
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$OUT/res" | sort -u \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' \
  | while IFS=$'\t' read -r n v; do
      v=${v//\\/\\\\}; v=${v//&/\\&}; v=${v//|/\\|}
      printf 's|@macro/%s\\b|%s|g\n' "$n" "$v"
    done > "$OUT/macros.sed" || true
if [ -s "$OUT/macros.sed" ]; then
  for _ in 1 2 3; do grep -rl '@macro/' "$OUT/res" | xargs -r sed -i -E -f "$OUT/macros.sed" || true; done
  grep -rl '<macro ' "$OUT/res" | xargs -r sed -i -E 's#<macro name="[^"]*">[^<]*</macro>##g' || true
fi
# android:lStar (API 31, androidx.core >= 1.7) is unknown to the API-29 framework: declare a local attr
# named android_lStar instead, so R.styleable.ColorStateListItem_android_lStar still exists for core
grep -rl '<attr name="android:lStar"/>' "$OUT/res" | xargs -r sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' || true

# assets: the AARs' then the app's (the app's win), merged into one dir for aapt's single -A
mkdir -p "$OUT/assets"
for d in "${MAIN_AARS[@]}"; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"; done
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"
ASSET_ARGS=()
[ -n "$(ls -A "$OUT/assets")" ] && ASSET_ARGS=(-A "$OUT/assets")

# -- 3. aapt -------------------------------------------------------------------------------
# the first -S wins for a resource defined twice: the app's res first, then the AARs.
# R ids are constants (the app's code switches on R.id.*): build clean (mvn clean verify) after a resource change.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/r-src" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
# an R class for every AAR package, holding the symbols of that AAR's R.txt with the final ids of the
# app's R.txt (what the Android Gradle plugin does; aapt --extra-packages would also work, but copies
# all ~10,000 symbols into every package: 50+ R.java of 2 MB each, ~4 s more javac per build)
for pkg in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  mkdir -p "$OUT/r-src/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    seen[$2 " " $3]++ { next }
    {
      key = $2 " " $3; types[$2] = 1
      if (key in val) v = val[key]
      else { v = ($1 == "int[]") ? "{ }" : "0"; missing++ }
      body[$2] = body[$2] "    public static " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (t in types) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t]
      print "}"
      if (missing) printf "android-res.sh: %s: %d R.txt symbols not in the resource table (given 0)\n", pkg, missing > "/dev/stderr"
    }' "$OUT/R.txt" "$OUT/rtxt/$pkg" > "$OUT/r-src/${pkg//.//}/R.java"
done
# R classes go straight to target/classes: javac and kotlinc then see them as classes
find "$OUT/r-src" -name R.java > "$OUT/r-sources.txt"
"${JBIN}javac" -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$OUT/r-sources.txt"

# -- 4. Robolectric build-system API -------------------------------------------------------
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: ${#MAIN_AARS[@]} main AARs, ${#TEST_AARS[@]} test AARs, $(wc -l < "$OUT/r-sources.txt") R classes, $OUT/resources.ap_"

#!/usr/bin/env bash
# Turns the AARs that Maven resolved into things plain Maven can use:
#   - classes.jar and libs/*.jar of every main AAR  -> unpacked into target/classes
#     (the output directory is on javac's class path and on the test class path)
#   - classes.jar and libs/*.jar of every test AAR  -> unpacked into target/test-classes
#   - aapt over src/main/res + every AAR's res/      -> R.java for the app package and for every
#     library package (target/generated-sources/r) and a compiled resource apk (target/android/resources.ap_)
#   - com/android/tools/test_config.properties       -> target/test-classes, read by Robolectric
# Called by exec-maven-plugin in generate-sources; the AAR lists come from
# maven-dependency-plugin:build-classpath (one ':'-separated line, in Maven's dependency order).
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${ANDROID_PACKAGE:?}" "${FRAMEWORK_RES:?}"
MANIFEST="${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}"
APP_RES="${APP_RES:-$BASEDIR/src/main/res}"
APP_ASSETS="${APP_ASSETS:-$BASEDIR/src/main/assets}"
AAPT="${AAPT:-aapt}"
JAR_TOOL="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

AAR_DIR="$BUILD_DIR/aar"
GEN_DIR="$BUILD_DIR/generated-sources/r"
OUT_DIR="$BUILD_DIR/android"
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip is faster; the JDK's jar tool is always there
extract() { # extract ZIP DESTDIR
  mkdir -p "$2"
  if command -v unzip >/dev/null && [ -z "${FORCE_JAR_TOOL:-}" ]; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$JAR_TOOL" xf "$1")
  fi
}

# AARs are built with aapt2, which accepts two things that aapt (v1) rejects:
#   <id name="x"/>                                  -> error "Found tag id where item is expected"
#   <attr format="float" name="android:alpha"/> in a declare-styleable
#                                                   -> error "Attribute "android:alpha" has already been defined"
#   android:x="@id/name" before the layout's @+id/name -> error "No resource found that matches the given name"
# Rewrite them in the unpacked copy.
fix_res_for_aapt1() { # fix_res_for_aapt1 RESDIR
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -type f ! -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
}

# unpack each AAR of a list; print the unpacked directories in list order
unpack_list() { # unpack_list LISTFILE KIND
  local list="$1" kind="$2" aar name dir
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$AAR_DIR/$kind/$name"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      fix_res_for_aapt1 "$dir/res"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

# put an unpacked AAR's jars into a class directory
add_classes() { # add_classes AARDIR CLASSDIR
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && extract "$j" "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

# If the set of AARs changed since the last run (a version bump), classes of the old versions would stay
# in target/classes: start those directories afresh (javac then recompiles the app, which is cheap).
STAMP="$AAR_DIR/.aar-lists"
CURRENT_LISTS="$(cat "$AAR_DIR/main-aars.txt" "$AAR_DIR/test-aars.txt" 2>/dev/null || true)"
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" != "$CURRENT_LISTS" ]; then
  echo "android-res: the AAR set changed; clearing $CLASSES, $TEST_CLASSES and the unpacked AARs"
  rm -rf "$CLASSES" "$TEST_CLASSES" "$AAR_DIR/main" "$AAR_DIR/test"
fi

mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES" "$OUT_DIR"
mapfile -t MAIN_AARS < <(unpack_list "$AAR_DIR/main-aars.txt" main)
mapfile -t TEST_AARS < <(unpack_list "$AAR_DIR/test-aars.txt" test)

for d in "${MAIN_AARS[@]}"; do add_classes "$d" "$CLASSES"; done
for d in "${TEST_AARS[@]}"; do add_classes "$d" "$TEST_CLASSES"; done

# ---- resources ----
# -S order = precedence (first wins): the app, then the AARs in Maven's order.
RES_ARGS=(-S "$APP_RES")
PACKAGES=()
for d in "${MAIN_AARS[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  # every library whose R.txt is not empty gets its own R class (its code reads <its package>.R)
  if [ -s "$d/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
    if [ -n "$pkg" ] && [ "$pkg" != "$ANDROID_PACKAGE" ]; then
      case " ${PACKAGES[*]:-} " in *" $pkg "*) ;; *) PACKAGES+=("$pkg") ;; esac
    fi
  fi
done
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
EXTRA=()
if [ "${#PACKAGES[@]}" -gt 0 ]; then
  EXTRA=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")
fi

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
rm -f "$OUT_DIR/resources.ap_"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN_DIR" \
  --custom-package "$ANDROID_PACKAGE" \
  "${EXTRA[@]}" \
  --output-text-symbols "$OUT_DIR" \
  -F "$OUT_DIR/resources.ap_"
{ set +x; } 2>/dev/null

# ---- Robolectric build-system API ----
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT_DIR/resources.ap_
android_custom_package=$ANDROID_PACKAGE
EOF
printf '%s' "$CURRENT_LISTS" > "$STAMP"
echo "android-res: ${#MAIN_AARS[@]} main AARs, ${#TEST_AARS[@]} test AARs, R for ${#PACKAGES[@]} library packages"

#!/bin/bash
# usage: aapt.sh <basedir> <targetdir>
# 1) unzip each aar from target/aar-files/{main,test} into target/aars/<name>
# 2) extract classes.jar (+ libs/*.jar) of main aars into target/classes, of test aars into target/test-classes
# 3) run aapt over src/main/res + aar res dirs -> target/generated-sources/r (R.java) + target/resources.ap_
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
# packages whose generated R must NOT be emitted (hand-kept R in src/main/java)
SKIP_R_PACKAGES="${SKIP_R_PACKAGES:-androidx.cardview}"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
extract() { # aarfile classesdir
  local aar=$1 out=$2 name; name=$(basename "$aar" .aar)
  local d="$T/aars/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF'; done
    touch "$d/.done"
  fi
}
for a in "$T"/aar-files/main/*.aar; do extract "$a" "$T/classes"; done
for a in "$T"/aar-files/test/*.aar; do [ -f "$a" ] && extract "$a" "$T/test-classes"; done

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for a in "$T"/aar-files/main/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  case " $SKIP_R_PACKAGES " in *" $pkg "*) continue;; esac
  PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
mkdir -p "$T/assets"   # the app ships no assets; Robolectric is pointed at this empty folder
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES_ARGS[@]}" \
  -A "$T/assets" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

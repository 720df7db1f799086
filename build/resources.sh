#!/usr/bin/env bash
# Android part of the Maven build: puts the AARs' classes on the class path (unpacked into
# target/classes), links the app's resources and the AARs' with Debian's aapt2 against
# framework-res.apk, and writes R (app and library packages) and the app's BuildConfig.
# Steps whose inputs did not change are skipped.
set -euo pipefail
T=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/android
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aapt" "$T/aar-x" "$GEN"

unpack_classes() { # aar, destination
  local aar=$1 dest=$2 x="$T/aar-x/$(basename "$1" .aar)"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    touch "$x/.done"
  fi
  if [ ! -f "$x/.unpacked-$(basename "$dest")" ] || [ ! -d "$dest/META-INF" ]; then
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest"
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
    mkdir -p "$dest/META-INF"; touch "$x/.unpacked-$(basename "$dest")"
  fi
}

packages=() overlays=()
for aar in "$T"/aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack_classes "$aar" "$T/classes"
  x="$T/aar-x/$(basename "$aar" .aar)"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    z="$T/aapt/$(basename "$aar" .aar).zip"
    [ -f "$z" ] || aapt2 compile --dir "$x/res" -o "$z"
    overlays+=(-R "$z")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do # the test-only ones
  [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] && unpack_classes "$aar" "$T/test-aar-classes"
done

# the app's resources: relink only when they, the manifest or the AAR set changed
stamp=$( (cd "$ROOT" && find src/main/res src/main/assets src/main/AndroidManifest.xml -type f -print0 2>/dev/null | sort -z | xargs -0 sha1sum; ls "$T"/aars) | sha1sum | cut -d' ' -f1)
if [ "$(cat "$T/aapt/stamp" 2>/dev/null)" != "$stamp" ] || [ ! -f "$T/resources.ap_" ]; then
  rm -rf "$T/aapt/app.zip" "$GEN/R-java"
  app=()
  if [ -d "$ROOT/src/main/res" ]; then
    aapt2 compile --dir "$ROOT/src/main/res" -o "$T/aapt/app.zip"
    app=(-R "$T/aapt/app.zip")
  fi
  assets=()
  [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
  extra=$(IFS=:; echo "${packages[*]}")
  aapt2 link -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${overlays[@]}" "${app[@]}" "${assets[@]}" --java "$GEN" ${extra:+--extra-packages "$extra"} \
    --min-sdk-version 21 --target-sdk-version 34 -o "$T/resources.ap_"
  echo "$stamp" > "$T/aapt/stamp"
fi

mkdir -p "$GEN/com/Renrivo/android/slitte"
cat > "$GEN/com/Renrivo/android/slitte/BuildConfig.java" <<'JAVA'
package com.Renrivo.android.slitte;

/** Written by build/resources.sh. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Renrivo.android.slitte";
  public static final String BUILD_TYPE = "release";
}
JAVA

# src/main/java and stubs/ less the files that the pom's compiler <excludes> name (Kotlin files too),
# so that neither javac nor kotlinc sees them
rm -rf "$T/main-sources"; mkdir -p "$T/main-sources"
mapfile -t excluded < <(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' "$ROOT/pom.xml" | sed 's|\*\*/|*/|g')
# stubs/ (stand-ins for outside code) is a source root too
for src in src/main/java stubs; do
  [ -d "$ROOT/$src" ] || continue
  (cd "$ROOT/$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
    for p in "${excluded[@]}"; do [[ "$f" == $p ]] && continue 2; done
    mkdir -p "$T/main-sources/$(dirname "$f")"
    ln -s "$ROOT/$src/$f" "$T/main-sources/$f"
  done
done

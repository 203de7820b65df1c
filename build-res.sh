#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go to target/classes,
# their res/ is linked with src/main/res by Debian's aapt, which makes the R classes and target/resources.ap_.
set -e
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
OUT=target/generated-sources/r
mkdir -p "$OUT" target/classes target/aar
ARGS=()
PKGS=cn.quaderex
for aar in target/aar-files/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # The old support library is there only for Glide's classes; its res would clash with androidx's.
  case "$pkg" in android.support.*|android.arch.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then ARGS+=(-S "$dir/res"); fi
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -J "$OUT" -M src/main/AndroidManifest.xml -S src/main/res "${ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$PKGS" -F target/resources.ap_

#!/bin/sh
# Makes R for the app and for every library AAR that has resources, and the resource package
# Robolectric reads. Called by the pom: aapt.sh <target dir> <framework-res.apk>
set -e
target=$1; framework=$2; base=$(cd "$(dirname "$0")" && pwd)
res="-S $base/src/main/res"; pkgs=""
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" $res $assets \
  --auto-add-overlay --extra-packages "$pkgs" -I "$framework" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Build step, run by the pom in generate-sources: unpacks the AARs that Maven copied into
# target/aar, puts their classes on the class path and runs Debian's aapt over the app's and the
# AARs' resources. The app's own R.java stays the committed one; aapt makes the libraries' R.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
aar=$target/aar
gen=$target/generated-sources/aapt
rm -rf "$aar/x" "$gen"
mkdir -p "$aar/x" "$gen" "$target/classes" "$target/test-classes"
unpack() { # $1: the AAR, $2: where its classes go
  local d=$aar/x/$(basename "$1" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$1")
  if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
}
res=()
pkgs=()
for f in "$aar"/main/*.aar; do
  unpack "$f" "$target/classes"
  d=$aar/x/$(basename "$f" .aar)
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for f in "$aar"/test/*.aar; do
  if [ ! -f "$aar/main/$(basename "$f")" ]; then unpack "$f" "$target/test-classes"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$gen/com/zallalio/HandNovel/R.java"

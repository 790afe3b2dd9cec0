#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): takes apart each AAR that maven-dependency-plugin copied
# to target/aar, then runs Debian's aapt over the app's resources and those of the libraries, which writes
# the R classes (the app's and the libraries') and the resource table that Robolectric loads (with the
# app's assets, src/main/assets).
# Usage: android-resources.sh AAR_DIR RES_DIR GEN_DIR APK FRAMEWORK_RES
set -euo pipefail
aars=$1 libres=$2 gen=$3 apk=$4 framework=$5

cd "$aars"
for f in *.aar; do
  d=${f%.aar}
  [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$f"); }
done

# Library resources, in the form that aapt 1 reads: aapt2's <id> tag becomes an item, framework attributes
# are not redeclared with a format, and android:lStar (API 31, newer than Debian's framework) is dropped.
# Material's resources need aapt2 (macros, API 31 colours) and are left out: its R class is not made.
rm -rf "$libres"
args=() packages=()
for d in */; do
  d=${d%/}
  case $d in com.google.android.material.*|androidx.test.*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] || continue
  mkdir -p "$libres/$d"
  cp -r "$d/res" "$libres/$d/"
  find "$libres/$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  args+=(-S "$libres/$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
cd - >/dev/null

mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I "$framework" -J "$gen" -F "$apk" --extra-packages "$extra"

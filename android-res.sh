#!/bin/bash
# Turns the AARs copied by maven-dependency-plugin into something plain Maven can use:
#   1. each target/aars/X.aar is unzipped to target/aars/X/ and its classes.jar (and libs/*.jar)
#      extracted into target/classes (test-only AARs: into target/test-classes), so that javac
#      and surefire see them;
#   2. one aapt run over the app's res + every AAR's res writes R.java for the app package and
#      for each library package, plus the binary resource file target/resources.ap_;
#   3. com/android/tools/test_config.properties tells Robolectric where those are.
# Usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE
set -euo pipefail
shopt -s nullglob
base=$1 build=$2 pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk

explode() { # explode AAR_DIR CLASSES_DIR
  local aar d jar
  for aar in "$1"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
explode "$build/aars" "$build/classes"
explode "$build/test-aars" "$build/test-classes"

res=(-S "$base/src/main/res")
pkgs=()
for d in "$build"/aars/*/; do
  if [ -d "$d"res ]; then res+=(-S "$d"res); fi
  # a library with a non-empty R.txt has resources (own or inherited) and may use its own R class
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res[@]}" \
  -J "$build/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=$pkg
EOF

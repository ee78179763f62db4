#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks the classes of each AAR that maven-dependency-plugin copied to target/aar/{main,test}
#     into target/classes (app) or target/test-classes (test only), as Maven puts no AAR on a class path;
#  2. runs Debian's aapt over src/main/res and the AARs' res, writing R for the app and for every
#     AAR package with resources, and the resources apk;
#  3. writes the test_config.properties that Robolectric's binary resource mode reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/../.." && pwd)
package=com.brilezo.gallegoFalcon.PDLNormalJA

res_args=()
packages=()
unpack() { # $1 = folder of AARs, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    # the test folder also holds the app's AARs: those are unpacked once, for the app
    [ "$1" != "$target/aar/main" ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

r_dir=$target/generated-sources/r
mkdir -p "$r_dir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -J "$r_dir" -F "$target/resources.apk"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$package
EOF

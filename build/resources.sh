#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the main and test class paths, and links
# the app's resources with theirs through Debian's aapt into the package that Robolectric loads.
set -euo pipefail
target=$1 gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$PWD/src/main/AndroidManifest.xml
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
rm -rf "$target/aar/x" "$gen"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar/x/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  done
done

# aapt1 rejects some library resources as shipped; these three text patches make them readable.
res=() packages=()
for dir in "$target"/aar/x/main/*/; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$dir/res")
  package=$(package_of "$dir/AndroidManifest.xml")
  # androidx.fragment's R is committed with the app's sources.
  [ "$package" = androidx.fragment ] || packages+=("$package")
done

aapt package -f -m --auto-add-overlay --non-constant-id -M "$manifest" -I "$framework" \
  -S src/main/res "${res[@]}" -J "$gen" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$target/resources.ap_"
# The app's own R is committed under its source package; aapt's R for the manifest package is not used.
app=$(package_of "$manifest")
rm -r "$gen/${app//.//}"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$manifest" "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"

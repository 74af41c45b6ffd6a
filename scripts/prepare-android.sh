#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project folder. Unpacks the AARs that the dependency
# plugin copied to target/aars (main and test), puts their classes on the class path, and makes
# the app's and every library's R, the resource apk (target/resources.ap_) and the aidl Java.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" \
  "$target/generated-sources/r" "$target/generated-sources/aidl"

resources=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # The jars' META-INF/*.kotlin_module files stay: Kotlin finds extension functions through them.
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$classes"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && resources+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${resources[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

find src/main/aidl -name '*.aidl' -exec aidl --lang=java -I src/main/aidl \
  -o "$target/generated-sources/aidl" {} \;

# Robolectric reads the app's manifest and resources from this apk.
echo "android_resource_apk=$(pwd)/$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"

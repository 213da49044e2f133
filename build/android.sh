#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts each AAR that Maven copied into target/aar on the class
# path (classes.jar and libs/*.jar unpacked into target/classes, or target/test-classes for
# test-only ones), then runs Debian's aapt over the app's and the libraries' resources: R.java for
# every package, target/resources.ap_, and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
rm -rf $t/aar/unpacked && mkdir -p $t/aar/unpacked
res=()
packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes
  if [[ $aar == */test/* ]]; then
    [ -e $t/aar/main/$name.aar ] && continue
    dest=$t/test-classes
  fi
  dir=$t/aar/unpacked/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $dest; fi
  done
  rm -f $dest/META-INF/MANIFEST.MF
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ink.ei.emotionplus
PROPS

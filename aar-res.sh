#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes to target/classes, test-only ones to target/test-classes), compiles their
# resources with the app's through aapt into R.java (target/gen-r) and target/resources.ap_, and
# tells Robolectric where those are. $1 is the framework-res.apk that aapt links against.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x gen-r
mkdir -p aar-x gen-r classes test-classes/com/android/tools
res=(-S ../src/main/res)
packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  case $dir in aar-x/androidx.test*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # Text that this aapt does not take: <id/> tags, a format on android: attributes, @id/ in layouts.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/="@id\//="@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen-r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.qualedex.youtube.timer
EOF

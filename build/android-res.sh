#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), links their res/ with ours
# through Debian's aapt (R.java for com.pixplus.aws and the support packages, target/res.apk) and
# writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for f in "$target"/aars/*.aar; do
  name=$(basename "$f" .aar)
  if [ ! -e "$target/classes/.aar-$name" ]; then
    rm -rf "$aar/$name"; mkdir -p "$aar/$name"
    unzip -q -o "$f" -d "$aar/$name"
    for jar in "$aar/$name"/classes.jar "$aar/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? = 11 ]; fi  # 11: empty
    done
    touch "$target/classes/.aar-$name"
  fi
done
pkgs=(design:android.support.design appcompat-v7:android.support.v7.appcompat
      recyclerview-v7:android.support.v7.recyclerview cardview-v7:android.support.v7.cardview
      coordinatorlayout:android.support.coordinatorlayout transition:android.support.transition
      support-compat:android.support.compat support-media-compat:android.support.mediacompat)
res=(-S "$base/src/main/res"); extra=""
for p in "${pkgs[@]}"; do
  res+=(-S "$aar/com.android.support.${p%%:*}/res"); extra="$extra${extra:+:}${p#*:}"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -F "$target/res.apk"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/res.apk"
  echo "android_custom_package=com.pixplus.aws"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
  true
} > "$target/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Run by Maven in target/: puts each AAR's classes on the class path (the tests' AARs on the test
# class path only), makes R and the resource package with Debian's aapt from the app's and the
# AARs' res, and tells Robolectric where they are (test_config.properties).
set -e
base=$1
rm -rf aar/x
res=()
for a in aar/main/*.aar aar/test/*.aar; do
  n=aar/x/$(basename "$a" .aar)
  mkdir -p "$n"
  unzip -qo "$a" -d "$n"
  case $a in
    aar/main/*) out=classes; [ -d "$n/res" ] && res+=(-S "$n/res") ;;
    *) out=test-classes ;;
  esac
  mkdir -p "$out"
  [ -f "$n/classes.jar" ] && unzip -qo "$n/classes.jar" -d "$out" -x 'META-INF/*'
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:com.rey.material:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout \
  -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" ph.talrolor.photoslideshowwithmusic \
  > test-classes/com/android/tools/test_config.properties

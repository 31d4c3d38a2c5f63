#!/bin/bash
# Unpacks each AAR that maven-dependency-plugin copied to target/aar (its classes into target/classes, as
# Maven puts no AAR on a class path), then makes R for the app and every library package and the resource
# package that Robolectric loads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=target
res=(-S src/main/res)
pkgs=music.norrebex.com.medialibrary
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
for a in $out/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.norrebex.music
END

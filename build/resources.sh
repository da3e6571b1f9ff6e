#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res to aapt),
# generates R for the app, the form library and every AAR package with Debian's aapt, packs the
# binary resource apk that Robolectric loads and writes its test_config.properties. The app's
# assets and every AAR's are merged into $T/assets, as an Android build merges them.
set -e
T=${1:-target}
rm -rf $T/assets
mkdir -p $T/classes $T/generated-sources/r $T/aars $T/assets
RES=(-S src/main/res)
PKGS=np.com.nepalipatro.formlibrary
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes -x "META-INF/*" || [ $? = 11 ]; fi
    done
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.apk 2>&1 | grep -v "nothing matches overlay file" || true
[ -f $T/resources.apk ] || { echo "aapt failed"; exit 1; }
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=np.com.nepalipatro
PROPS
bash build/cert.sh "$T"

#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar (their classes
# into target/classes), compiles the resources with Debian's aapt into target/app.ap_ and R classes,
# and writes the config from which Robolectric reads the manifest and resources.
set -e
T=$PWD/target
P=rallarel.wallpaper.magenta
GEN=$T/generated-sources/r
rm -rf "$T/lib" "$GEN"
mkdir -p "$T/lib" "$T/classes/com/android/tools" "$GEN"
RES="-S src/main/res"
PKGS=""
for aar in "$T"/aar/*.aar; do
  d=$T/lib/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] || continue
  # aapt v1 knows API 29: drop API 30+ folders and rewrite what it cannot read.
  rm -rf "$d"/res/*-v3[0-9]*
  grep -ho '<macro name="[^"]*">[^<]*</macro>' "$d"/res/values/*.xml 2>/dev/null \
    | sed 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#s|@macro/\1\\([<"]\\)|\2\\1|g#' > "$d/macros.sed"
  find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/<macro name=/d' \
    -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item type="dimen" name="\1">\2</item>#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
  RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/app.ap_"

# One full R for the app; each library's R extends it, since library code reads its fields at run time.
R=$GEN/$(echo $P | tr . /)/R.java
sed -i 's/static final class/static class/' "$R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$R")
for p in $(echo $PKGS | tr ' ' '\n' | sort -u); do
  [ "$p" = $P ] && continue
  f=$GEN/$(echo "$p" | tr . /)/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p; public final class R {"
    for c in $TYPES; do echo "public static class $c extends $P.R.$c {}"; done
    echo "}"; } > "$f"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" $P > "$T/classes/com/android/tools/test_config.properties"

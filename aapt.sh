#!/bin/sh
# Maven runs this before compiling: AAR classes into target/classes, R classes and resources by Debian's aapt.
set -e
cd target
rm -rf aar gen && mkdir -p aar gen classes test-classes/com/android/tools
S= P=
for f in dependency/*.aar; do
  d=aar/$(basename $f .aar)
  unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J gen
rm gen/com/example/recept/R.java
javac -d classes $(find gen -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<E
android_resource_apk=$PWD/app.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_custom_package=com.example.recept
E

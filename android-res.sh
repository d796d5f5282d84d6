#!/bin/bash
# Unpacks the AARs, compiles the resources with aapt into R and the resource APK, puts the AAR
# classes on the class path, and builds the engine stand-in (stubs/native) into target/native.
set -e
cd "$(dirname "$0")"
T=target
cd $T/aar
for f in *.aar; do d=${f%.aar}; mkdir -p $d; unzip -q -o $f -d $d; done
cd ../..
sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' $T/aar/*/res/values/values.xml 2>/dev/null || true
S=""; P=""
for d in $T/aar/*/; do
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $T/classes -x 'META-INF/*'; done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${P#:} -F $T/resources.ap_

JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -I$JDK/include -I$JDK/include/linux stubs/native/gamecore.c -o $T/native/libgamecore.so
for l in openal avformat avcodec avutil swscale; do
  ln -sf "$(ls /usr/lib/*/lib$l.so | head -1)" $T/native/lib$l.so
done

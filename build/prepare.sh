#!/usr/bin/env bash
# Called by Maven (generate-sources): brings React Native's AAR from the npm registry, unpacks the
# classes of every AAR in target/aar into target/classes (androidx.test:monitor into its own jar for
# surefire), makes R and the resource table with aapt, and tells Robolectric where they are.
set -euo pipefail
T=target; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $A $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
if [ ! -f $A/react-native.aar ]; then
  (cd $T && npm pack --silent react-native@0.66.5 >/dev/null)
  tar -xzf $T/react-native-0.66.5.tgz -C $T package/android/com/facebook/react/react-native/0.66.5/react-native-0.66.5.aar
  mv $T/package/android/com/facebook/react/react-native/0.66.5/react-native-0.66.5.aar $A/react-native.aar
  rm -rf $T/package $T/react-native-0.66.5.tgz
fi
res=(-S src/main/res); pkgs=()
for aar in $A/*.aar; do
  n=$(basename $aar .aar)
  if [ ! -f $A/$n.jar ] || [ $aar -nt $A/$n.jar ]; then
    rm -rf $A/$n; mkdir -p $A/$n
    unzip -q -o $aar -d $A/$n
    cp $A/$n/classes.jar $A/$n.jar
    # Debian's aapt knows no <id> tag: write it the older way
    [ -d $A/$n/res ] && find $A/$n/res -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
  fi
  [ $n = monitor ] || unzip -q -o $A/$n.jar -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]
  if [ -d $A/$n/res ] && [ -n "$(ls $A/$n/res)" ]; then
    res+=(-S $A/$n/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/$n/AndroidManifest.xml))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $FW -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fast.cloudrouter
PROPS

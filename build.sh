#!/bin/sh
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and makes R and
# target/resources.ap_ with Debian's aapt, then tells Robolectric where they are.
set -e
cd target
res=""
mkdir -p unpacked r test-classes/com/android/tools
for dir in aar test-aar; do
	classes=classes
	[ $dir = test-aar ] && classes=test-classes
	for aar in $dir/*.aar; do
		out=unpacked/$(basename $aar .aar)
		unzip -qo $aar -d $out
		unzip -qo $out/classes.jar -d $classes
		[ -d $out/res ] && res="$res -S $out/res"
	done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res -J r -F resources.ap_ \
	--extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd ..; pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.solladex.scare
END

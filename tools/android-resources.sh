#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes R with Debian's aapt and writes Robolectric's test config.
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OWN_EXTRA=com.obnenor.core:com.jalralix.plugin

unpack() { # $1 = folder of .aar files, $2 = exploded folder, $3 = classes folder
  rm -rf "$2" "$3"; mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$OLDPWD/$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$3" && unzip -qo "$OLDPWD/$j"); fi
    done
  done
}
unpack $T/aar-main $T/aar-main-exploded $T/aar-main-classes
unpack $T/aar-test $T/aar-test-exploded $T/aar-test-classes

res_args=(-S src/main/res)
aar_packages=()
for d in $T/aar-main-exploded/* $T/aar-test-exploded/*; do
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    aar_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aar_list=$(IFS=:; echo "${aar_packages[*]}")

# Assets ship inside the resources apk, where Robolectric reads them: the tests' and the example's.
assets=$T/merged-assets
rm -rf $assets; mkdir -p $assets
for a in src/test/assets example/assets; do
  if [ -d "$a" ]; then cp -r "$a"/. $assets/; fi
done

gen=$T/aapt-gen
rm -rf $gen; mkdir -p $gen $T/generated-sources/r $T/generated-test-sources/r $T/generated-test-resources/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I $FRAMEWORK \
  -A $assets -J $gen -F $T/resources.ap_ --extra-packages "$OWN_EXTRA:$aar_list"

rm -rf $T/generated-sources/r/* $T/generated-test-sources/r/*
own="com/obnenor/gandalf com/obnenor/core com/jalralix/plugin"
for p in $own; do
  mkdir -p $T/generated-sources/r/$p && cp $gen/$p/R.java $T/generated-sources/r/$p/
done
(cd $gen && find . -name R.java) | while read -r f; do
  p=$(dirname "${f#./}")
  case " $own " in *" $p "*) continue;; esac
  mkdir -p $T/generated-test-sources/r/$p && cp $gen/$f $T/generated-test-sources/r/$p/
done


root=$(pwd)
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.obnenor.gandalf
android_merged_resources=$root/src/main/res
android_merged_assets=$root/$assets
CFG

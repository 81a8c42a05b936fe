#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (pom.xml: exec-maven-plugin) after
# maven-dependency-plugin copied every AAR dependency to target/aar/<scope>/.
#   usage: bash android.sh JAVA_HOME [EXTRA_R_PACKAGES, a:b:c]
# Makes: the AARs' classes in target/classes (test-scope AARs: target/test-classes); R.java in
# target/generated-sources/r for the manifest package, the extra packages and each AAR package whose code uses
# its R; target/resources.ap_ (resources.arsc, binary manifest, assets); Robolectric's
# target/test-classes/com/android/tools/test_config.properties; target/native/libnative-lib.so from stubs/native-lib/*.c.
# Needs: aapt and android-framework-res (Debian packages), unzip, perl, gcc.
set -euo pipefail; shopt -s nullglob
JAVA_HOME=${1:?usage: android.sh JAVA_HOME [EXTRA_R_PACKAGES]}; EXTRA=${2:-}
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk   # API 29: what aapt v1 can read
# Up to date? Nothing changed since the last run made target/resources.ap_.
[ -f "$T/resources.ap_" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res src/main/assets \
  stubs "$T/aar" -newer "$T/resources.ap_" 2>/dev/null | head -1)" ] && exit 0
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
manifest_package() { grep -o '[[:space:]]package="[^"]*"' "$1" | head -1 | cut -d'"' -f2 || true; }
res=(-S src/main/res); pkgs=()
for aar in "$T"/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  out=$T/classes; [[ $aar == */test/* ]] && out=$T/test-classes   # e.g. androidx.test:monitor (Robolectric's)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
  [[ $aar == */test/* ]] && continue
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=($(manifest_package "$d/AndroidManifest.xml"))
done
# Make the AARs' resources (made for aapt2 and API 30+) acceptable to aapt v1 with API 29's framework-res:
# - drop the -v30+ resource folders (android:lStar, @android:color/system_*, ...); the lower-API ones then apply;
# - androidx.core declares android:lStar (API 31) in a styleable: make it a local attr named android_lStar,
#   which keeps the R.styleable.ColorStateListItem_android_lStar field that core's code reads;
# - <id name=".."/> (aapt2 shorthand) -> <item type="id" name=".."/>;
# - no format on an android: attr inside a styleable (constraintlayout);
# - a fraction in <dimen> -> <item type="dimen"> (material);
# - <macro> (material 1.6+): inline every @macro/x and drop the definitions;
# - forward references to ids declared later in the same layout: "@id/x" -> "@+id/x" (material).
rm -rf "$T"/aar-x/*/res/*-v[3-9][0-9]
find "$T/aar-x" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i \
  -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
  -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
  -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g'
find "$T/aar-x" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0777 -ne \
  'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$T/aar-x/macros.tsv"
[ -s "$T/aar-x/macros.tsv" ] && find "$T/aar-x" -path '*/res/*.xml' -print0 | xargs -0 perl -i -pe \
  'BEGIN { open M, "<", "'"$T/aar-x/macros.tsv"'"; while (<M>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v } }
   s/\@macro\/(\w+)/$m{$1}/g; s/<macro name="[^"]*">[^<]*<\/macro>//g'
find "$T/aar-x" -path '*/res/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
# R classes: the app's extra packages plus each AAR package whose classes reference its R. (Each R holds
# every resource; generating all ~40 AAR packages' R would double javac's time.)
used=()
if [ ${#pkgs[@]} -gt 0 ]; then
  printf '%s/R$\n' "${pkgs[@]}" | tr . / > "$T/aar-x/r-patterns"
  used=($(grep -rhoaF -f "$T/aar-x/r-patterns" "$T/classes" | sort -u | sed 's|/R\$$||' | tr / . || true))
fi
extra=$(printf '%s\n' ${EXTRA//:/ } "${used[@]}" | grep . | paste -sd: || true)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# Robolectric (binary resources) finds the app through this file on the test class path.
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=$(manifest_package src/main/AndroidManifest.xml)" \
  > "$T/test-classes/com/android/tools/test_config.properties"
# JNI: stubs/native-lib/*.c -> target/native/libnative-lib.so (surefire: -Djava.library.path=target/native).
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$T/native/libnative-lib.so" stubs/native-lib/*.c

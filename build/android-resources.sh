#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources), called by pom.xml:
#  - unpacks every AAR that Maven resolved (target/aars/main, and the test-only ones of target/aars/all),
#    their classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test only),
#    leaving out the classes that stubs/ replaces;
#  - runs Debian's aapt over src/main/res and every AAR's res: R classes for the app, for the SDK's own
#    R packages (and the Matisse stand-in's) and for the AAR packages that have resources (one id space), and the resource apk;
#  - writes the config Robolectric reads (manifest, resource apk, package).
# Usage: build/android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
fwres=$2
top=$(pwd)
app_package=longfor.xiaotian.jpushactivity
own_packages=com.calsalia.app.maia.base:com.calsalia.app.maia.core:com.calsalia.app.maia.webkit:com.calsalia.app.maia.image:com.calsalia.app.maia.scancode:com.calsalia.app.maia.share:com.calsalia.app.maia.watermark:com.calsalia.app.maia.feedback:com.calsalia.app.appupdater:com.calreno.cashregistersdk:com.zhihu.matisse

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fwres" ] || { echo "$fwres is missing: apt-get install android-framework-res" >&2; exit 1; }

aar=$target/aar
rm -rf "$aar"
mkdir -p "$aar/main" "$aar/test" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# class files that stubs/ replaces (and their inner classes)
excludes=()
if [ -d stubs ]; then
  while IFS= read -r f; do
    c=${f#stubs/}; c=${c%.java}
    excludes+=("$c.class" "$c\$*.class")
  done < <(find stubs -name '*.java' | sort)
fi

unpack() { # <aar file> <unpack dir> <class dir>
  local d=$2/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if [ ${#excludes[@]} -gt 0 ]; then
      unzip -q -o "$j" -d "$3" -x "${excludes[@]}" || [ $? -eq 11 ]
    else
      unzip -q -o "$j" -d "$3"
    fi
  done
  # Debian's aapt (v1) rejects <id name=".."/> and takes <attr format=".." name="android:.."/> as a second definition
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
      's/<id(\s+)name=/<item type="id"$1name=/g; s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g; s/<attr\s+name="(android:[^"]*)"\s+format="[^"]*"/<attr name="$1"/g'
  fi
}

for f in "$target"/aars/main/*.aar; do
  [ -f "$f" ] && unpack "$f" "$aar/main" "$target/classes"
done
for f in "$target"/aars/all/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$target/aars/main/$(basename "$f")" ] && continue
  unpack "$f" "$aar/test" "$target/test-classes"
done

# arouter-api still names the support library; an Android build rewrites those names with Jetifier
java=${JAVA_HOME:+$JAVA_HOME/bin/}java
[ -d "$target/classes/com/alibaba/android/arouter" ] && "$java" build/Jetify.java "$target/classes/com/alibaba/android/arouter"
# and so does arouter-compiler (the annotation processor, unpacked for the compiler's -processorpath)
rm -rf "$target/processor/arouter-compiler"
unzip -q "$target/processor/arouter-compiler.jar" -d "$target/processor/arouter-compiler"
"$java" build/Jetify.java "$target/processor/arouter-compiler"

# aapt: the app's res first, then the AARs' res sorted by name; R for every AAR package with resources
res_args=(-S src/main/res)
extra=$own_packages
for d in $(ls -d "$aar"/main/*/ 2>/dev/null | sort); do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$app_package" ] && extra=$extra:$p
  fi
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$fwres" -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

# Robolectric reads these three keys from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF

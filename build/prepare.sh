#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml, execution "prepare"). It
#  1. copies src/main/java less the exclusion list (argument 1) into target/src, which kotlinc and
#     javac both compile;
#  2. unpacks every AAR that copy-dependencies put in target/aar (main) and target/aar-test (tests):
#     their classes.jar into target/classes or target/test-classes, their res/ kept for aapt;
#  3. runs one aapt over src/main/res and every AAR's res/, linked against Debian's framework-res.apk,
#     writing R for the app, its own packages and every AAR's package, and target/resources.ap_;
#  4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
list=$1
framework=/usr/share/android-framework-res/framework-res.apk

# 1. sources
# Classes of files now excluded must not linger from an earlier build.
rm -rf "$t/src" "$t/classes"
mkdir -p "$t/src" "$t/classes" "$t/test-classes"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | grep -v '^$' | sed 's|^src/main/java/||' > "$t/excluded.txt" || true
(cd "$root/src/main/java" && find . -type f | sed 's|^\./||' | sort) | grep -vxF -f "$t/excluded.txt" > "$t/included.txt" || true
tar -C "$root/src/main/java" -cf - -T "$t/included.txt" | tar -C "$t/src" -xf -

# 2. AARs
unpack() { # dir-of-aars classes-dir
  local aar name dest
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=$t/aar-unpacked/$name
    if [ ! -e "$dest/.done" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unzip -q -o "$aar" -d "$dest"
      touch "$dest/.done"
    fi
    [ -f "$dest/classes.jar" ] && unzip -qq -o "$dest/classes.jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1
    for jar in "$dest"/libs/*.jar; do [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1; done
  done
  return 0
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# 3. resources and R
own=com.obsatro.mydrive.commons:com.obsatro.mydrive.authentication:com.obsatro.mydrive.tomtomservices
own=$own:com.obsatro.mydrive.ttcloud:com.obsatro.mydrive.mvp:com.obsatro.mydrive.notifications
own=$own:com.obsatro.mydrive.applink:com.obsatro.mydrive.pndconnection:com.obsatro.mydrive.connections
own=$own:com.obsatro.pnd:nl.sylevia.commons
res=(-S "$root/src/main/res")
packages=$own
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dest=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
    res+=(-S "$dest/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"

# 4. Robolectric's view of the app
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.obsatro.mydrive
PROPS

#!/bin/bash
# Does what Gradle's Android plugin would: puts the classes of each unpacked AAR on the class path
# (target/classes), compiles the app's and the libraries' resources with aapt into R classes and a
# resource .ap_, tells Robolectric where they are, and makes the feed stand-in's certificate.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/
  # Each AAR is unpacked, put on the class path and fixed once, until target/ is cleaned.
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then (cd "$T/classes" && unzip -qo "$j"); fi
    done
    # aapt 1 does not know <id name="x"/> in values files.
    grep -rl '<id name=' "$d"res/values* 2>/dev/null | xargs -r sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g'
  fi
  if [ -d "$d"res ]; then
    res+=(-S "$d"res)
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cysavel.doogold
PROPS
if [ ! -f "$T/feed.jks" ]; then
  san=$(grep -v localhost stubs/hosts | awk '{printf "%sdns:%s", (n++ ? "," : ""), $2}')
  keytool -genkeypair -keystore "$T/feed.jks" -storepass changeit -keypass changeit -alias feed \
    -keyalg RSA -dname CN=feed -validity 3650 -ext "san=$san" >/dev/null 2>&1
fi

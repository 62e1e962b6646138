#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes beside the app's, and links all resources with aapt.
set -euo pipefail
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=() pkgs=()
for f in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x "META-INF/*" 2>/dev/null || true
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' "$d"/res/values/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
done
# Merge the AARs' <application> components and meta-data into the app manifest, as Gradle's manifest merger would.
man=$t/merged/AndroidManifest.xml
mkdir -p $t/merged; python3 - src/main/AndroidManifest.xml $t/aar-x/*/AndroidManifest.xml > "$man" <<'PY'
import sys, xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1]); ET.register_namespace('tools', 'http://schemas.android.com/tools')
app = ET.parse(sys.argv[1]); root = app.getroot(); pkg = root.get('package'); appl = root.find('application')
seen = {(e.tag, e.get(A + 'name')) for e in appl}
for f in sys.argv[2:]:
    lib = ET.parse(f).getroot(); lp = lib.get('package')
    for e in list(lib.find('application') if lib.find('application') is not None else []):
        n = e.get(A + 'name') or ''
        if n.startswith('.'): e.set(A + 'name', lp + n)
        for k, v in e.attrib.items(): e.set(k, v.replace('${applicationId}', pkg))
        if (e.tag, e.get(A + 'name')) not in seen: seen.add((e.tag, e.get(A + 'name'))); appl.append(e)
sys.stdout.write(ET.tostring(root, encoding='unicode'))
PY
aapt package -f -m --auto-add-overlay -M "$man" -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$(realpath "$man")
android_custom_package=com.zentavik.patterns
android_merged_assets=$PWD/src/main/assets
P

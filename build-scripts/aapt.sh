#!/usr/bin/env bash
# app module, generate-sources (BASE = project root): link app res + every unpacked library res (android-libs/target/aar/*/res) with aapt v1
#  -> target/app-res.apk, target/R.txt; R.java for the app (generated-sources/aapt) and for every library package
#     whose R.txt is non-empty (generated-sources/aapt-libs), see lib_r.py
#  -> generated-sources/buildconfig: BuildConfig (version code/name from the manifest)
#  -> target/generated-test-config/com/android/tools/test_config.properties (Robolectric binary resources)
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; FRAMEWORK=$4; AAR=$5; MANIFEST=${6:-$BASE/src/main/AndroidManifest.xml}
RGEN=$T/generated-sources/aapt; BCFG=$T/generated-sources/buildconfig; RLIB=$T/generated-sources/aapt-libs; CFG=$T/generated-test-config/com/android/tools
rm -rf "$RGEN" "$RLIB" "$BCFG" "$T/aapt-java"; mkdir -p "$RGEN" "$RLIB" "$CFG" "$T/aapt-java"
resargs=(); libs=()
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then libs+=("$d"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
done
assets=$BASE/src/main/assets; [ -d "$assets" ] || { assets=$T/empty-assets; mkdir -p "$assets"; }
# app res staged: aapt v1 has no navigation type, so graphs go to xml/ (R.navigation is added back below); patch_res.py as for libraries
STAGE=$T/app-res-stage; rm -rf "$STAGE"; mkdir -p "$STAGE"; cp -r "$BASE/src/main/res" "$STAGE/res"
nav=()
for d in "$STAGE"/res/navigation*/; do
  [ -d "$d" ] || continue; d=${d%/}; x=$STAGE/res/xml${d##*/navigation}; mkdir -p "$x"
  for f in "$d"/*.xml; do
    n=$(basename "$f" .xml)
    [ -e "$x/$n.xml" ] && { echo "aapt: res/${d##*/}/$n.xml clashes with res/${x##*/}/$n.xml" >&2; exit 1; }
    mv "$f" "$x/"; nav+=("$n")
  done
  rmdir "$d"
done
{ grep -rlZ '@navigation/' "$STAGE/res" || true; } | xargs -0r sed -i 's#@navigation/#@xml/#g'
python3 "$(dirname "$0")/patch_res.py" "$STAGE"
APK=$T/app-res.apk; rm -f "$APK"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$STAGE/res" "${resargs[@]}" \
  -A "$assets" \
  -I "$FRAMEWORK" \
  -J "$T/aapt-java" --output-text-symbols "$T" \
  -F "$APK"
for n in $(printf '%s\n' "${nav[@]}" | sort -u); do
  sed -n "s/^int xml $n /int navigation $n /p" "$T/R.txt" >> "$T/R.txt"
done
# compact R.java from R.txt: app R (all symbols) -> $RGEN, library R (own symbols only) -> $RLIB
python3 "$(dirname "$0")/lib_r.py" "$T/R.txt" "$APP_PKG" "$RGEN" "$RLIB" "${libs[@]}"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$assets
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
vcode=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
vname=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
BDIR=$BCFG/${APP_PKG//.//}; mkdir -p "$BDIR"
cat > "$BDIR/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${vcode:-1};
  public static final String VERSION_NAME = "${vname:-1.0}";
}
JAVA
echo "aapt: app + $(( ${#resargs[@]} / 2 )) library res dirs; R for $APP_PKG -> $APK"

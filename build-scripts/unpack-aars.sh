#!/usr/bin/env bash
# android-libs module, generate-resources: target/aar-files/*.aar (from dependency:copy-dependencies)
#  -> target/aar/<name>/ (unzipped, res patched for aapt v1)  and  every classes.jar + libs/*.jar -> target/classes (Java 17 class files)
set -euo pipefail
T=$1; SCRIPTS=$(cd "$(dirname "$0")" && pwd)
AAR=$T/aar; CLASSES=$T/classes
# an AAR dir without its .aar any more (version bump, profile switch) => start over, so no stale classes/res remain
for d in "$AAR"/*/; do
  [ -d "$d" ] || continue
  [ -f "$T/aar-files/$(basename "$d").aar" ] || { echo "unpack-aars: $(basename "$d") is stale, re-unpacking all"; rm -rf "$AAR" "$CLASSES"; break; }
done
mkdir -p "$AAR" "$CLASSES"; changed=0
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -f "$AAR/$n/.done" ] || [ "$f" -nt "$AAR/$n/.done" ]; then
    rm -rf "$AAR/$n"; mkdir -p "$AAR/$n"
    unzip -qo "$f" -d "$AAR/$n"
    python3 "$SCRIPTS/patch_res.py" "$AAR/$n"
    [ -f "$AAR/$n/classes.jar" ] && unzip -qo "$AAR/$n/classes.jar" -d "$CLASSES"
    for j in "$AAR/$n"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"; done
    touch "$AAR/$n/.done"; changed=1
  fi
done
# class files newer than Java 17 (flexible-adapter 5.1.0 on Central is built for Java 21 but uses no newer API) -> 61
[ $changed = 0 ] || python3 - "$CLASSES" <<'PY'
import os, sys
for r, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        if f.endswith(".class"):
            with open(os.path.join(r, f), "r+b") as h:
                if int.from_bytes(h.read(8)[6:8], "big") > 61:
                    h.seek(6); h.write((61).to_bytes(2, "big"))
PY
rm -rf "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/META-INF/versions" "$CLASSES/module-info.class"
echo "unpack-aars: $(ls "$AAR" | wc -l) AARs in $AAR"

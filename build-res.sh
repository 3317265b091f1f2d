#!/bin/bash
# Unpacks the support-library AARs onto the class path and builds R and the resources apk with aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r
RES=() PKGS=()
for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    unzip -qo "$f" -d "$d"
    case "$n" in androidx.*) out=$T/test-libs ;; *) out=$T/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*' 2>/dev/null || true; done
    if [ "$out" = $T/classes ]; then
        [ -d "$d/res" ] && RES+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
        fi
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_

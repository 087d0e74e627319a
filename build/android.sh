#!/usr/bin/env bash
# Joins the Android parts that Maven has no plugin for: unpacks each AAR that
# copy-dependencies laid in target/aar/{main,test}, puts its classes on the class
# paths, and runs Debian's aapt over the app's and the AARs' resources, making R
# and the resources apk that Robolectric reads (test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$unpacked"

# unpack SCOPE DEST: each AAR into its own folder, its jars into DEST
unpack() {
    local aar dir
    for aar in "$target"/aar/$1/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$(basename "$aar" .aar)
        [ "$1" = test ] && [ -d "$dir" ] && continue
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
            done
            touch "$dir/.done"
        fi
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

apk=$target/resources.ap_
rdir=$target/generated-sources/r
ids=$target/aar-ids
inputs=$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$0" -newer "$apk" 2>/dev/null | head -1 || true)
if [ ! -f "$apk" ] || [ -n "$inputs" ] || [ ! -d "$rdir" ]; then
    res_args=()
    packages=()
    rm -rf "$ids" && mkdir -p "$ids/values"
    echo '<?xml version="1.0" encoding="utf-8"?><resources>' > "$ids/values/ids.xml"
    for dir in "$unpacked"/*/; do
        [ -d "$dir/res" ] || continue
        # aapt v1 reads neither <id name=".."/> nor a format on an android: attr
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*)format="[^"]*"([^>]*name="android:)#\1\2#g' \
            -e 's#(<attr[^>]*name="android:[^"]*")\s*format="[^"]*"#\1#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        if [ -f "$dir/R.txt" ]; then
            awk '$1 == "int" && $2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$dir/R.txt"
        fi
    done | sort -u >> "$ids/values/ids.xml"
    echo '</resources>' >> "$ids/values/ids.xml"
    # the loop above ran in a pipe: gather its lists again
    res_args=()
    packages=()
    for dir in "$unpacked"/*/; do
        [ -d "$dir/res" ] || continue
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
    assets=()
    [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
    rm -rf "$rdir" && mkdir -p "$rdir"
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
        -S "$base/src/main/res" "${res_args[@]}" -S "$ids" "${assets[@]}" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$rdir" -F "$apk"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
EOF

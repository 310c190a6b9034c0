#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, links the app's and the
# AARs' resources with Debian's aapt into R.java and a resource package that Robolectric loads, and
# makes the stub server's TLS key, valid for the host names of stubs/hosts.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

packages=()
resdirs=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */test-aars/*) classes="$target/test-classes" ;;
        *) classes="$target/classes"
           packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
           [ -d "$dir/res" ] && resdirs+=(-S "$dir/res") ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/res.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/res.apk
android_custom_package=com.melrirel.ytvu
EOF

if [ ! -f "$target/stub.p12" ]; then
    san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$base/stubs/hosts")
    keytool -genkeypair -keystore "$target/stub.p12" -storetype PKCS12 -storepass stubpass -alias stub \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" >/dev/null 2>&1
fi

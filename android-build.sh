#!/usr/bin/env bash
# Android steps of the Maven build (run by pom.xml in generate-sources):
# unpacks the support-library AARs onto the class paths, makes R and the resource apk with
# Debian's aapt, writes Robolectric's test_config.properties and builds the JNI libraries.
# Arguments: the build directory and the JDK's home (for jni.h).
set -euo pipefail
out=$1
jdk=$2
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"

unpack() { # unpack <aar folder> <class folder>; prints each AAR's res folder and package
    find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
        dir="$out/aar-unpacked/${aar#$out/aar/}"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        [ -d "$dir/res" ] && echo "res $dir/res"
        sed -n 's/.*package="\([^"]*\)".*/pkg \1/p' "$dir/AndroidManifest.xml" | head -n 1
    done
}

unpack "$out/aar/test" "$out/test-classes" > /dev/null
res=() pkgs=()
while read -r kind value; do
    if [ "$kind" = res ]; then res+=(-S "$value"); else pkgs+=("$value"); fi
done < <(unpack "$out/aar/main" "$out/classes")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.data.client.ecloud.record
EOF

for c in src/main/c/lib*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$c" -o "$out/native/$(basename "${c%.c}").so" -lm
done

#!/usr/bin/env bash
# Unpacks the aars that Maven copied into target/aar, compiles the app's and the aars' resources
# with aapt into R classes and a resource apk, turns the app's .aidl files into Java, tells
# Robolectric where they are, and builds the native stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes"; fi
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The app's binder interfaces (src/main/aidl), as Java.
mkdir -p "$target/generated-sources/aidl"
for file in $(find src/main/aidl -name '*.aidl'); do
    aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" "$file"
done

# The device's native library stand-in (stubs/native), for System.loadLibrary("native").
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative.so" stubs/native/*.c

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.ro.settings
PROPS

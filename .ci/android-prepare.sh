#!/usr/bin/env bash
# generate-sources step of the Maven build (pom.xml, exec-maven-plugin):
# unpacks the support/rxandroid AARs into target/classes, runs Debian's aapt to make R and
# target/resources.ap_, strips android.os.Build from a copy of android-all for the test class path,
# and writes the test_config.properties that tells Robolectric where the resources are.
set -euo pipefail
base=$(cd "$1" && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -A "$base/src/main/assets" \
  "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

# RxJava and Robolectric ask the system class loader for android.os.Build$VERSION, whose
# static initializer needs native code: the test class path gets android-all without it.
if unzip -l "$target/android-all-sys.jar" 'android/os/Build.class' > /dev/null 2>&1; then
  zip -q -d "$target/android-all-sys.jar" 'android/os/Build.class' 'android/os/Build$*.class'
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.veldelia.android.activity
EOF

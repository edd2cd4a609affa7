#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes onto the class path, res/ for aapt),
# then builds the resource package that Robolectric loads and the R classes, with Debian's aapt.
# Usage: build/android.sh TARGET_DIR AAPT FRAMEWORK_RES_APK
set -euo pipefail
target=$1; aapt=$2; framework=$3
# The R packages of this project that aapt writes besides the manifest's own
packages=com.polites.android:com.ec.rpc.actionbar:com.elvoro.comboseekbar:com.ec.zizera:com.selravik.catalogue.unity:com.tealium.installreferrer:com.ec.rpc:com.ec.rpc.widget:com.ec.rpc.core:com.ec.demo:com.ec.rpc.widgets.demo

unpack() { # AAR_DIR CLASSES_DIR
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    work=$target/aar-unpacked/$name
    if [ ! -d "$work" ]; then
      mkdir -p "$work"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
    fi
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# Main AARs with resources: their res/ is overlaid, their package gets its R class too
overlays=()
for aar in "$target"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  work=$target/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    overlays+=(-S "$work/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

mkdir -p "$target/generated-sources/r"
"$aapt" package -f -m --auto-add-overlay -M AndroidManifest.xml -S res "${overlays[@]}" -A assets \
  -I "$framework" -F "$target/catalogue.ap_" -J "$target/generated-sources/r" --extra-packages "$packages"
# The sources hold this class already (src/main/java/com/selravik/catalogue/android/Manifest.java)
rm -f "$target/generated-sources/r/com/selravik/catalogue/android/Manifest.java"
# The pom's exclude list names the given R.java files, and excludes match in every source root, so the
# generated copies of those classes are moved below pinned/ where the patterns do not reach them:
# javac then compiles aapt's R (the given ids plus the new resources) instead of the given one.
for p in com/selravik/catalogue/android com/ec/zizera com/selravik/catalogue/unity com/tealium/installreferrer; do
  if [ -f "$target/generated-sources/r/$p/R.java" ]; then
    mkdir -p "$target/generated-sources/r/pinned/$p"
    mv -f "$target/generated-sources/r/$p/R.java" "$target/generated-sources/r/pinned/$p/R.java"
  fi
done

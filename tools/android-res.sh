#!/bin/sh
# Run by Maven (generate-sources): AAR classes -> class dirs, aapt 1 -> R.java (app + every library
# with an R.txt) and resources.ap_, plus Robolectric's test_config.properties.
# Usage: android-res.sh BASEDIR BUILD_DIR JAVA_HOME APP_PACKAGE
set -eu
base=$1; out=$2; jdk=$3; pkg=$4
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fw" ] ||
  { echo "need aapt and $fw: apt-get install -y aapt android-framework-res" >&2; exit 1; }
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }   # fast path
else x() { (cd "$2" && "$jdk/bin/jar" xf "$1"); }; fi                  # JDK fallback

explode() { # $1 = list file from dependency:build-classpath, $2 = exploded dir, $3 = class dir
  rm -rf "$2"; mkdir -p "$2" "$3"
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do  # the list ends without a newline
    [ -n "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"; mkdir -p "$d"; x "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$3"; fi; done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
explode "$out/aar-main.path" "$out/aar/main" "$out/classes"
explode "$out/aar-test.path" "$out/aar/test" "$out/test-classes"

# aapt 1 vs. AARs built by aapt2: <id> tags, re-declared formats of android: attrs,
# forward @id references in layouts.
set --; pkgs=""
for d in "$out"/aar/main/*/; do
  d=${d%/}
  if [ -s "$d/R.txt" ]; then  # libraries without symbols have no R class to satisfy
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"; fi
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  set -- "$@" -S "$d/res"
done
[ -d "$base/src/main/assets" ] && set -- "$@" -A "$base/src/main/assets"  # binary mode reads assets from the .ap_
pkgs=$(echo "${pkgs#:}" | tr ':' '\n' | sort -u | grep -vx "$pkg" | paste -sd: -)

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "$@" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

# Robolectric's build-system API (binary resources come from the .ap_)
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS

#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the class path and makes R and target/resources.ap_ with
# Debian's aapt (run by Maven in generate-sources, after copy-dependencies).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aar-files
OUT=$T/aar-unpacked
rm -rf "$OUT" "$T/generated-sources/r"
mkdir -p "$OUT" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=(com.draveto.module.smartapp.base com.draveto.module.smartapp.style.defaultstyle)
for aar in "$AARS"/*.aar; do
  dir="$OUT/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1; fi
  for jar in "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads no <id name="x"/>
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview and androidx.lifecycle.process keep their committed R
    case "$package" in androidx.cardview|androidx.lifecycle.process) ;; *) packages+=("$package");; esac
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
rm -rf "$AARS"

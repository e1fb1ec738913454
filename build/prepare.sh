#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, jetifies the support-library ones,
# puts their classes on the class path (target/classes, test ones in target/test-classes) and makes R
# and the resource package with Debian's aapt (v1) from src/main/res and the libraries' res.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
# The AARs are unpacked again only when one of them is newer than the last unpacking.
fresh=0
if [ ! -f "$t/aar/.done" ] || [ -n "$(find "$t/aars" -newer "$t/aar/.done" -name '*.aar' | head -n 1)" ]; then
  fresh=1
  rm -rf "$t/aar" "$t/jetified" "$t/assets"
fi
rm -rf "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/jetified" "$t/generated-sources/r" "$t/assets" "$t/classes" "$t/test-classes" "$t/android"

# Libraries built on the support library: turned into androidx ones with Jetifier
support=(com.afollestad.material-dialogs me.zhanghai.android.materialprogressbar com.aurelhubert
         com.github.gabrielemariotti.changeloglib com.wdullaer)
jetify=()
for scope in "$t"/aars/*/; do
  for aar in "$scope"*.aar; do
    name=$(basename "$aar")
    for group in "${support[@]}"; do
      [[ $name == "$group".* ]] && jetify+=("$aar" "$t/jetified/$name")
    done
  done
done
if [ $fresh = 1 ] && [ ${#jetify[@]} -gt 0 ]; then
  java -cp "$t/jetifier/*" "$base/build/Jetify.java" "${jetify[@]}"
fi

# Unpacks one AAR into $2 and its classes into $3; rewrites in its res/ what aapt v1 does not read.
unpack() {
  unzip -q -o "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$3" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  [ -d "$2/assets" ] && cp -r "$2/assets/." "$t/assets/"
  [ -d "$2/res" ] || return 0
  find "$2/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  find "$2/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

res=() packages=()
for scope in "$t"/aars/*/; do
  dest=$t/classes
  [ "$(basename "$scope")" = test ] && dest=$t/test-classes
  for aar in "$scope"*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$t/jetified/$name.aar" ] && aar=$t/jetified/$name.aar
    dir=$t/aar/$name
    if [ $fresh = 1 ]; then unpack "$aar" "$dir" "$dest"; fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$(basename "$scope")" != test ] && packages+=("$pkg")
  done
done

touch "$t/aar/.done"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -A "$t/assets" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_"

#!/usr/bin/env bash
# Run by the build (pom.xml): unpacks each AAR that Maven copied to target/aars into a folder of its
# own, then links the app's resources with theirs by aapt, which writes R.java for every package.
set -eu
gen=target/generated-sources/r
mkdir -p "$gen"
res=()
packages=()
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  # aapt 1 knows no <id name="x"/> tag.
  [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$dir/res/values/values.xml"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

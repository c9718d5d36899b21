#!/usr/bin/env bash
# Run by Maven with the AAR dependencies: unpacks them, puts their classes on the class path and
# makes R and the resource package (target/videojoiner.apk) with Debian's aapt.
set -e
aar=target/aar gen=target/generated-sources/r
rm -rf $aar $gen && mkdir -p $aar $gen target/classes
res=() pkgs=()
for f in "$@"; do
  d=$aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
IFS=:
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "${pkgs[*]}" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $gen -F target/videojoiner.apk

#!/bin/bash
# Run by Maven before compiling: unpacks the AARs in target/aar, puts their classes on the class
# path (target/classes; the test libraries that Robolectric brings in target/test-classes), links
# src/main/res and theirs with Debian's aapt into target/resources.ap_, and compiles the R classes.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/gen
mkdir -p $T/gen $T/classes $T/test-classes
RES=()
PACKAGES=()
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in *monitor* | *espresso*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  if [ -d "$dir/res" ]; then
    RES+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
javac -nowarn -d $T/classes $(find $T/gen -name R.java)

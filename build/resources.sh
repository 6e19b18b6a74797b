#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources for aapt), compiles the resources with
# Debian's aapt into target/resources.ap_ and writes the R classes of the libraries.
# The committed R.java files keep their numbers: see build/Resources.java.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=$1
T=target
COMMITTED="src/main/java/com/nortavia/webtoonmm/R.java src/main/java/androidx/recyclerview/R.java"
rm -rf $T/aar $T/pins $T/r1 $T/r2 $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/r1 $T/r2 $T/generated-sources/r

RES=() PKGS=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 reads neither <id name=.../>, nor a format on a framework attr, nor @id/x before @+id/x.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in $T/test-aars/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $T/test.jar && unzip -q -o $T/test.jar -d $T/test-aar-classes
done

AAPT=(aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW")
# Pass 1 names every resource; pass 2 pins the committed numbers of those that exist.
"${AAPT[@]}" -m -J $T/r1 -S src/main/res "${RES[@]}"
java build/Resources.java pin $T/r1/com/nortavia/webtoonmm/R.java $T/pins $COMMITTED
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
"${AAPT[@]}" -m -J $T/r2 -S $T/pins -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" -F $T/resources.ap_
java build/Resources.java swap $T/resources.ap_ $T/r2 $COMMITTED

# The committed R classes stand in for aapt's.
cp -r $T/r2/. $T/generated-sources/r/
rm -f $T/generated-sources/r/com/nortavia/webtoonmm/R.java $T/generated-sources/r/androidx/recyclerview/R.java

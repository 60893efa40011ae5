#!/usr/bin/env bash
# Builds the resources with Debian's aapt: unpacks the AARs on the class path, makes the app's R and
# every library package's R, compiles them into target/classes, and writes Robolectric's resources.ap_.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
aars="$out/aars"; res="$out/res-staged"; gen="$out/generated-sources/r"
# R's ids are inlined into the classes compiled against it: start the classes afresh with each R
rm -rf "$aars" "$res" "$gen" "$out/classes" "$out/test-classes"; mkdir -p "$aars" "$res" "$gen" "$out/classes" "$out/test-classes"

# 1. unpack every AAR; main AARs' classes into target/classes, test-only ones into target/test-classes
tr ':' '\n' < "$out/aars-main.txt" | sort -u > "$out/aars-main.lst"
tr ':' '\n' < "$out/aars-test.txt" | sort -u > "$out/aars-test.lst"
extra=""; sdirs=()
while read -r aar; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$aars/$name"
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  dest="$out/classes"; grep -qxF "$aar" "$out/aars-main.lst" || dest="$out/test-classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" 
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra="$extra:$pkg"
    # aapt 1 traps: <id name=…/> values and formats on android: attrs inside declare-styleable
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g; s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
    sdirs+=(-S "$dir/res")
  fi
done < "$out/aars-test.lst"

# 2. the app's res: navigation graphs staged as xml (aapt 1 has no navigation type)
cp -r "$base/src/main/res" "$res/app"
navs=()
if [ -d "$res/app/navigation" ]; then
  mkdir -p "$res/app/xml"
  for f in "$res/app/navigation"/*.xml; do navs+=("$(basename "$f" .xml)"); mv "$f" "$res/app/xml/"; done
  rmdir "$res/app/navigation"
fi
{ grep -rl '@navigation/' "$res/app" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
# every @+id of the app and the AARs, declared up front (a forward @id/x before its @+id/x fails)
mkdir -p "$res/ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res/app" "$aars"/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$res/ids/values/ids.xml"

# 3. one aapt run for the app's R and every library package's R
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 29 \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" -S "$res/app" "${sdirs[@]}" -S "$res/ids" \
  -J "$gen" --extra-packages "ir.belmevik.playstopdwonloadbutton$extra" -F "$out/resources.ap_"

# R.navigation = R.xml for the staged graphs
rj="$gen/ir/zendalio/ati_school_student/R.java"
if [ ${#navs[@]} -gt 0 ]; then
  { echo "    public static final class navigation {"
    for n in "${navs[@]}"; do echo "        public static final int $n = xml.$n;"; done
    echo "    }"; echo "}"; } > "$out/nav.part"
  sed -i '$ d' "$rj"; cat "$out/nav.part" >> "$rj"
fi
# 4. R classes compiled apart (the tree's androidx/cardview/R.java has the same path and stays out)
find "$gen" -name '*.java' > "$out/r-sources.lst"
javac -nowarn -encoding UTF-8 -d "$out/classes" @"$out/r-sources.lst"

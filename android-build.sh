#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, links the app's and the libraries' resources with Debian's aapt into the
# resource apk Robolectric reads, writes the libraries' R classes and Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/rtxt"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/rtxt" "$t/aapt" "$t/classes" "$t/test-classes/com/android/tools"

resdirs=()
for kind in main test; do
  out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
  for aar in "$t"/aars/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar/$kind/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF"
    [ "$kind" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 reads neither <id name=.../> nor a format on android: attributes.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      if [ -s "$d/R.txt" ]; then
        mkdir -p "$d/res/values"
        { echo '<resources>'
          awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"
          echo '</resources>'; } > "$d/res/values/zz_aar_ids.xml"
      fi
      resdirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      cat "$d/R.txt" >> "$t/rtxt/$pkg"
    fi
  done
done

mkdir -p "$base/src/main/assets"
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
  -J "$t/aapt" --output-text-symbols "$t/aapt" -F "$t/resources.ap_"

# One R class per library package, with that library's symbols valued from the linked table.
for f in "$t"/rtxt/*; do
  pkg=$(basename "$f")
  dir=$t/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  awk 'NR==FNR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); m[$2" "$3]=v; next }
       ($2" "$3) in m { print $2"\t"$1"\t"$3"\t"m[$2" "$3] }' "$t/aapt/R.txt" "$f" | sort -u |
  awk -F'\t' -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $1 != type { if (type != "") print "  }"; type = $1; print "  public static final class " type " {" }
    { print "    public static final " $2 " " $3 " = " $4 ";" }
    END { if (type != "") print "  }"; print "}" }' > "$dir/R.java"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.rentania.gabriel
EOF

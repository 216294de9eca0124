#!/usr/bin/env bash
# Android resources for a plain-Maven build, run by exec-maven-plugin at generate-sources.
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/ (app scope) and
#     target/aar-test/ (test scope) and puts its classes.jar (+ libs/*.jar) into
#     target/classes resp. target/test-classes, where javac and surefire see them;
#  2. runs Debian's aapt (v1) over src/main/res (+ src/main/assets) and every app AAR's res/,
#     against the API 29 framework-res.apk, producing the app's R.java and R.txt and the
#     binary resource apk Robolectric loads (android_resource_apk in test_config.properties);
#  3. writes <package>.R for every AAR with a non-empty R.txt: the symbols listed in that
#     R.txt with the ids aapt assigned, so library code and app code share one id space.
# Environment (set in pom.xml): AAPT FRAMEWORK_RES TARGET MANIFEST RES ASSETS
set -euo pipefail

gen="$TARGET/generated-sources/r"
apk="$TARGET/resources.ap_"
rm -rf "$gen"
mkdir -p "$gen" "$TARGET/classes" "$TARGET/test-classes"

res_args=(-S "$RES")   # first -S wins: the app overrides libraries
libs=()                # "<package> <its R.txt>"

unpack() {  # $1 = dir with *.aar, $2 = class output dir, $3 = 1 if its res/ goes to aapt
  local f d pkg jar
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    [ "$3" = 1 ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # AARs are built for aapt2; rewrite what aapt v1 rejects:
      #   values:    <id name="x"/>                        -> <item type="id" name="x"/>
      #   values:    <attr format="..." name="android:y"/> -> <attr name="android:y"/>
      #   other xml: forward reference "@id/z"             -> "@+id/z"
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      libs+=("$pkg $d/R.txt")
    fi
  done
}

unpack "$TARGET/aar" "$TARGET/classes" 1
unpack "$TARGET/aar-test" "$TARGET/test-classes" 0

asset_args=()
if [ -d "${ASSETS:-}" ]; then asset_args=(-A "$ASSETS"); fi

cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}"
     -I "$FRAMEWORK_RES"
     -J "$gen" --output-text-symbols "$TARGET"
     -F "$apk")
printf '%q ' "${cmd[@]}" > "$TARGET/aapt-command.txt"
"${cmd[@]}"

# aapt puts a javadoc block on every attr/styleable (~80% of the 2 MB R.java): drop them
find "$gen" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +

for entry in "${libs[@]}"; do
  pkg="${entry%% *}"
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR {                           # app R.txt: "<int|int[]> <type> <name> <value...>"
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      val[$2 " " $3] = v; jt[$2 " " $3] = $1; next
    }
    !(($2 " " $3) in val) { missing++; next }  # e.g. symbols of an older appcompat; unused
    {
      if (!($2 in cnt)) types[++n] = $2
      line[$2, ++cnt[$2]] = "    public static final " jt[$2 " " $3] " " $3 " = " val[$2 " " $3] ";"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) {
        t = types[i]; print "  public static final class " t " {"
        for (j = 1; j <= cnt[t]; j++) print line[t, j]
        print "  }"
      }
      print "}"
      if (missing) printf "android-res.sh: %s.R: %d symbols of its R.txt are not in the app resources, skipped\n", pkg, missing > "/dev/stderr"
    }' "$TARGET/R.txt" "${entry#* }" > "$gen/${pkg//.//}/R.java"
done

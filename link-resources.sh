#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/dependency,
# puts their classes on the class paths, and links the app's resources with theirs through Debian's
# aapt into R.java (target/generated-sources/r) and target/res.apk, which Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
R=$T/generated-sources/r
if [ -f $T/res.apk ] && [ -f $T/classes/androidx/appcompat/app/AppCompatActivity.class ] \
    && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res src/main/assets -newer $T/res.apk)" ]; then
  exit 0
fi

rm -rf $T/aar
for scope in compile runtime test; do
  out=$T/classes
  [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/dependency/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
  done
done

# What aapt 1 rejects in these libraries and aapt2 accepts.
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
  -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
find $T/aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

libs=()
for res in $T/aar/compile/*/res $T/aar/runtime/*/res; do
  [ -d "$res" ] && libs+=(-S "$res")
done
rm -rf $R && mkdir -p $R
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/res.apk

# Library code reads its own R: each library package gets an R whose classes extend the app's.
app=$R/com/belronia/listfy/R.java
sed -i 's/public static final class/public static class/' $app
kinds=$(sed -n 's/.*public static class \([a-z]*\).*/\1/p' $app)
for manifest in $T/aar/compile/*/AndroidManifest.xml $T/aar/runtime/*/AndroidManifest.xml; do
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1
done | sort -u | while read -r pkg; do
  [ "$pkg" = androidx.coordinatorlayout ] && continue   # its R.java is checked in
  mkdir -p $R/${pkg//.//}
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends com.belronia.listfy.R.$k {}"; done
    echo "}"
  } > $R/${pkg//.//}/R.java
done

#!/bin/bash
# Build step between Maven and Android: unpacks the libraries' classes into target/classes, links
# their resources and src/main/res with Debian's aapt2 into R sources and a resource apk, and tells
# Robolectric where the manifest and that apk are.
set -e
cd target
rm -rf aar && mkdir -p aar classes test-classes/com/android/tools generated-sources/r
links=() packages=()
for lib in libs/*; do
  case $lib in
    *.jar) unzip -qo "$lib" -d classes ;;
    *.aar)
      dir=aar/$(basename "$lib" .aar)
      unzip -qo "$lib" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
      done
      if [ -d "$dir/res" ]; then
        # This aapt2 predates <macro>: put each macro's text where it is used, and drop it.
        macros=$(grep -rl '@macro/' "$dir/res" || true)
        [ -z "$macros" ] || perl -0777 -i -pe 'BEGIN { local $/; open F, "<", "'"$dir"'/res/values/values.xml"; %m = <F> =~ /<macro name="(\w+)">([^<]*)</g }
          s/\@macro\/(\w+)/$m{$1}/g; s/\s*<macro [^>]*>[^<]*<\/macro>//g' $macros
        aapt2 compile --dir "$dir/res" -o "$dir.zip"
        links+=(-R "$dir.zip")
      fi
      [ -s "$dir/R.txt" ] && packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
      ;;
  esac
done
for lib in test-libs/*.aar; do
  unzip -p "$lib" classes.jar > aar/test.jar && unzip -qo aar/test.jar -d test-classes
done
aapt2 compile --dir ../src/main/res -o aar/app.zip
aapt2 link -o resources.ap_ -I android.jar --manifest ../src/main/AndroidManifest.xml --auto-add-overlay \
  --java generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R aar/app.zip
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd ..; pwd)/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=net.sourceforge.ralsario
END

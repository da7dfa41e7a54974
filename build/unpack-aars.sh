#!/usr/bin/env bash
# Unpacks the AARs that the pom resolved into target/libs: their classes go to target/classes,
# and Debian's aapt makes the R classes of every library from their resources.
set -e
cd target
mkdir -p gen classes
res=() packages=()
for jar in libs/*.jar; do unzip -qo "$jar" -d classes; done
for aar in libs/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# Debian's aapt predates <id name=.../> in values files and the API 31 attribute android:lStar.
sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' aar/*/res/values/values.xml
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${res[@]}"
javac -nowarn -d classes $(find gen -name R.java)

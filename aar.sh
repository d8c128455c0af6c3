#!/bin/sh
# Unpacks the AARs, puts their classes on the class path and has aapt make every R (v10 lacks <id>).
set -e
mkdir -p target/aar && cd target
for aar; do d=aar/${aar##*/}; unzip -qo $aar -d $d; unzip -qo $d/classes.jar -d classes; done
sed -i 's/<id /<item type="id" /' aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -J . -F r.apk -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' aar/*/res) \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
javac -d classes $(find . -name R.java)

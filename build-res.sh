#!/bin/sh
# Called by pom.xml (generate-sources): unpacks each AAR's classes and res, then aapt makes R for the
# manifest package and the other R packages ($2, colon-separated) and target/resources.ap_ for Robolectric.
set -e
T=target; GEN=$1; PK=$2; RES=
mkdir -p $T/classes $T/test-classes $T/aar-res $GEN
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); rm -rf $T/aar-res/$n; mkdir -p $T/aar-res/$n
  unzip -qo $a classes.jar AndroidManifest.xml 'res/*' -d $T/aar-res/$n 2>/dev/null || true
  [ -f $T/aar-res/$n/classes.jar ] && unzip -qo $T/aar-res/$n/classes.jar -x 'META-INF/*' -d $T/classes || true
  if [ -d $T/aar-res/$n/res ]; then
    RES="$RES -S $T/aar-res/$n/res"
    PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$n/AndroidManifest.xml | head -1)"
  fi
done
for a in $T/aar-test/*.aar; do
  unzip -p $a classes.jar > $T/test.jar; unzip -qo $T/test.jar -x 'META-INF/*' -d $T/test-classes || true
done
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets --auto-add-overlay \
  --extra-packages $PK -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

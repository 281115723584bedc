#!/bin/sh
# Build step run by maven-antrun in generate-sources: unpacks the AARs and the apklib, pins aapt's ids to
# R.java (build/PublicIds.java) and packages src/main/res and src/main/assets into target/resources.ap_ for Robolectric.
# Of aapt's R output only the libraries' R classes are kept: R.java stays the app's R.
set -e
AAPT="$1"
FRAMEWORK="$2"
T=target
mkdir -p $T/classes $T/aar-res $T/apklib $T/generated-sources/r

extra=""
res_args=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null || true
  [ -f "$T/aar-res/$name/classes.jar" ] && unzip -qo "$T/aar-res/$name/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]
  case "$name" in
    de.hdodenhof.*|com.github.frank-zhu.*|se.emilsjolander.*)
      unzip -qo "$aar" 'res/*' -d "$T/aar-res/$name"
      pkg=$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)
      extra="$extra:$pkg"
      res_args="$res_args -S $T/aar-res/$name/res";;
  esac
done
for apklib in $T/aars/*.apklib; do
  unzip -qo "$apklib" 'src/*' 'res/*' -d $T/apklib || [ $? = 11 ]
  extra="$extra:com.viewpagerindicator"
  # Its IcsLinearLayout narrows a method that newer LinearLayouts declare protected.
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
    $T/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
  res_args="$res_args -S $T/apklib/res"
done

java build/PublicIds.java src/main/java/com/obtenex/user/android/R.java $T/public-res/values \
  src/main/res $T/aar-res/*/res $T/apklib/res

"$AAPT" package -f --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
  -S $T/public-res -S src/main/res $res_args \
  -I "$FRAMEWORK" -F $T/resources.ap_ -m -J $T/generated-sources/r --extra-packages "${extra#:}"
rm -f $T/generated-sources/r/com/obtenex/user/android/R.java

# AARs: classes.jar -> target/classes; aapt: res -> R classes + target/res.apk
set -e; cd target; rm -rf classes test-classes; mkdir -p aar r
for a in $(tr : ' ' <aars); do
d=aar/${a##*/}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
[ -d $d/res ] && S="$S -S $d/res"; P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /' aar/*/res/values/values.xml
aapt p -fm --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --extra-packages $P -J r -F res.apk
javac -d classes $(find r -name R.java)

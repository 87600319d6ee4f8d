#!/bin/sh
# Runs aapt over the app's resources and those of the unpacked AARs: it writes R.java for the app,
# for the project's other R packages and for each library (target/generated-sources/r), and the
# resource package that Robolectric reads (target/resources.ap_), with src/main/assets.
# Usage: build/aapt.sh ROOT FRAMEWORK_RES_APK
set -e
root=$1
framework=$2
# R packages that the code imports besides the app's own; those that src/main/java holds already
# (com.quavatro.cyvozo.log.upload and the small ones) are left to it.
pkgs=com.cyvozo.gift:com.quavatro.cyvozo.common:com.quavatro.cyvozo.base.ui:com.quavatro.panel:com.galleza.emperor:com.quavatro.cyvozo.network.diagnose
res="-S $root/src/main/res"
for d in "$root"/build/aars/target/unpacked/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=
[ -d "$root/src/main/assets" ] && assets="-A $root/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" $res $assets \
  -J "$root/target/generated-sources/r" --extra-packages "$pkgs" \
  -F "$root/target/resources.ap_"

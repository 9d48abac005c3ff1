#!/bin/sh
# Unpacks the AARs that Maven fetched (classes onto the class path, res/ to aapt), links the app's resources
# with theirs through Debian's aapt (R.java and the resource apk that Robolectric reads), and makes the
# self-signed localhost key that the web API replacement serves and the runs and tests trust.
set -e
mkdir -p "$1"
T=$(cd "$1" && pwd)
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
res=""
pkgs=""
unpack() { # $1 aar, $2 classes dir; the folder is named by the AAR's group path, as same-named AARs exist
  d="$T/aar/$(dirname "${1#$T/aars/}" | tr / .)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
  done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
}
for a in $(find "$T/aars/main" -name '*.aar' | sort); do unpack "$a" "$T/classes"; done
for a in $(find "$T/aars/test" -name '*.aar' 2>/dev/null | sort); do unpack "$a" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $res -A "$B/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
if [ ! -f "$T/localhost.p12" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$T/localhost.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi

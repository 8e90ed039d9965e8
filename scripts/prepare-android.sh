#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, makes the R
# classes and the resource apk with aapt, writes Robolectric's test config and the stand-in TLS keys.
set -euo pipefail
target=$1; framework=$2
root=$(pwd)
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); packages=(com.common.ads com.renlato.vpn.core)
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
  for jar in "$dir"/libs/*.jar; do if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.base.vpn
PROPS
tls="$target/stub-tls"
if [ ! -f "$tls/trust.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.vpn-service.example \
    -ext SAN=dns:api.vpn-service.example -storetype PKCS12 -keystore "$tls/server.p12" -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias api -keystore "$tls/server.p12" -storepass changeit -file "$tls/api.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias api -file "$tls/api.crt" -storetype PKCS12 -keystore "$tls/trust.p12" -storepass changeit >/dev/null 2>&1
fi

#!/bin/sh
# Stand-in certificates for ImageService (the image service host aip.baidubce.com).
# Usage: sh stubs/server/certs.sh <outdir>
# Makes <outdir>/server.p12 (the server's key, read by ImageService <outdir>),
# <outdir>/truststore.p12 (for the test JVM: -Djavax.net.ssl.trustStore=<outdir>/truststore.p12
# -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12) and
# <outdir>/hosts (for -Djdk.net.hosts.file=<outdir>/hosts). Store password: changeit.
set -e
out="$1"
[ -n "$out" ] || { echo "usage: $0 <outdir>" >&2; exit 1; }
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=aip.baidubce.com" -ext SAN=dns:aip.baidubce.com,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
keytool -exportcert -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -alias server -rfc -file "$out/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias aip -file "$out/server.crt" >/dev/null 2>&1
echo "127.0.0.1 localhost aip.baidubce.com api.example account.example config.example" > "$out/hosts"

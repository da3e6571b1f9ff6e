#!/bin/bash
# Makes the backend stand-in's certificate, once: a PKCS12 store $1/backend.p12 (default target,
# password changeit) holding the server's key (alias backend, SAN dns entries for every host of
# stubs/hosts) and the same certificate as a trusted entry (alias backend-ca), so that one file is
# the server's key store and the trust store that the tests and the start command pass in
# -Djavax.net.ssl.trustStore. PROJECT_ID.firebaseio.com is no valid DNS name: a wildcard covers it.
set -e
T=${1:-target}
P12=$T/backend.p12
[ -f "$P12" ] && exit 0
mkdir -p "$T"
rm -f "$P12.tmp"
SAN=dns:calendar.example,dns:calendar-app.example,dns:calendar-data.example
SAN=$SAN,dns:calendar-images.example,dns:app.example,dns:app-service.example,dns:news.example
SAN=$SAN,dns:*.firebaseio.com,ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=calendar.example -ext "SAN=$SAN" \
  -keystore "$P12.tmp" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias backend -keystore "$P12.tmp" -storetype PKCS12 -storepass changeit \
  -file "$T/backend.crt" 2>/dev/null
keytool -importcert -noprompt -alias backend-ca -file "$T/backend.crt" \
  -keystore "$P12.tmp" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
mv "$P12.tmp" "$P12"

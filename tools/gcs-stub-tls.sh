#!/bin/bash
# The TLS material of the storage stand-in (stubs/server/GcsServer.java), made once per build
# directory: a key for storage.googleapis.com and a trust store holding its certificate, plus the
# hosts file that points that name at this machine. Runs and tests use them through JVM settings.
set -euo pipefail
OUT=$1/gcs-stub
[ -f "$OUT/trust.p12" ] && exit 0
mkdir -p "$OUT"
keytool -genkeypair -alias gcs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=storage.googleapis.com" \
  -ext "SAN=dns:storage.googleapis.com" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias gcs -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt"
keytool -importcert -noprompt -alias gcs -file "$OUT/server.crt" -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass changeit
printf '127.0.0.1 storage.googleapis.com localhost\n' > "$OUT/hosts"

#!/bin/bash
# Makes the stand-in servers' self-signed key, whose certificate names every host in stubs/hosts,
# and a trust store holding that certificate (given to the JVM by -Djavax.net.ssl.trustStore).
set -e
cd "$(dirname "$0")/.."
d=target/host
[ -f $d/trust.p12 ] && [ $d/trust.p12 -nt stubs/hosts ] && exit 0
mkdir -p $d && rm -f $d/server.p12 $d/trust.p12 $d/server.cer
san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -noprompt -alias host -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore $d/server.p12 -storepass changeit -keypass changeit
keytool -exportcert -alias host -keystore $d/server.p12 -storepass changeit -file $d/server.cer
keytool -importcert -noprompt -alias host -file $d/server.cer -storetype PKCS12 -keystore $d/trust.p12 -storepass changeit

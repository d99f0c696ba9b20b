#!/bin/bash
# Starts the app on the phone stand-in; commands come from standard input (see README).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/host/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" host.Phone

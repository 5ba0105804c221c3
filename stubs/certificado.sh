#!/bin/sh
# STAND-IN (stub): the TLS certificate of the server stand-in, made once per build. A self-signed key
# for 127.0.0.1 and localhost goes into target/servidor.p12 together with its certificate as a
# trusted entry, so the same file is the stand-in's key store and the trust store of the tests' JVM
# (surefire's javax.net.ssl.trustStore). The real server has its own certificate.
set -e
cd "$(dirname "$0")/.."
K=target/servidor.p12
[ -f $K ] && exit 0
mkdir -p target
keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
  -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $K -storepass parkingg
keytool -exportcert -alias servidor -keystore $K -storepass parkingg -file target/servidor.cer
keytool -importcert -noprompt -alias confianza -file target/servidor.cer -keystore $K -storepass parkingg

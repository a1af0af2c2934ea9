#!/bin/sh
# Makes stubs/test/api.p12: the test key and self-signed certificate of the social API stand-in
# (SocialApiServer). The stand-in serves it; the tests' JVM trusts it (javax.net.ssl.trustStore in pom.xml).
cd "$(dirname "$0")" && rm -f api.p12 && keytool -genkeypair -alias api -keyalg RSA -keysize 2048 \
  -dname CN=api.m.meltavex.com -ext SAN=dns:api.m.meltavex.com -validity 36500 \
  -storetype PKCS12 -keystore api.p12 -storepass rmsdk-test

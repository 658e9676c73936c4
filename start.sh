#!/usr/bin/env bash
# The start: opens UpdateProfile for MEMBER in LANGUAGE (0 French, 1 English) on Robolectric, the app's
# host here, with the server stand-in of stubs/, then takes typed commands (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dmember="$1" -Dlanguage="$2" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.example.ppedmas.Start

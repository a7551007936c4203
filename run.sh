#!/usr/bin/env bash
# The start: runs one job the way the host does (see README.md). Build first with: mvn -B -q install -DskipTests
set -euo pipefail
cd "$(dirname "$0")"
CP_FILE=example/target/classpath.txt
if [ ! -f "$CP_FILE" ] || [ pom.xml -nt "$CP_FILE" ]; then
  mvn -B -q -pl example dependency:build-classpath -Dmdep.outputFile="$PWD/$CP_FILE" >/dev/null
fi
exec java -cp "example/target/classes:$(cat "$CP_FILE")" kd.epm.eb.example.Start "$@"

#!/usr/bin/env bash
# Start the app under Robolectric (the manifest's Application, its launcher activity and the activities
# that one starts), write target/screenshots/app.png and print the visible view tree.
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -q -B test-compile exec:exec@launch "$@"

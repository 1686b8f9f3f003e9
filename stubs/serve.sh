#!/bin/sh
# Stand-in for the server that hands out the client application: builds StubClient into
# client.jar beside client.jnlp, then serves this folder on 127.0.0.1 at the port given.
# Usage: stubs/serve.sh PORT, then start the launcher with http://127.0.0.1:PORT/client.jnlp
set -e
cd "$(dirname "$0")"
javac -d build StubClient.java
jar cf client.jar -C build .
exec python3 -m http.server --bind 127.0.0.1 "${1:?usage: serve.sh PORT}"

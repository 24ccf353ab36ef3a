#!/usr/bin/env bash
# Stand-in for the MDB card terminal (not part of the product): a pseudo-terminal from socat at
# /tmp/spagetka-mdb (the seed's mdb_config__port) with responder.sh behind it.
# Usage: stubs/mdb-terminal/run.sh [decline]   (approves every vend request unless "decline")
dir=$(cd "$(dirname "$0")" && pwd)
exec socat -d pty,raw,echo=0,link="${MDB_PORT:-/tmp/spagetka-mdb}" EXEC:"$dir/responder.sh ${1:-approve}"

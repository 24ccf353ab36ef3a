#!/usr/bin/env bash
# Stand-in for the receipt and label printers: starts the local CUPS scheduler when it is not running
# and sets up the raw queues receipt-printer and label-printer (the names in seed.sql's cashier_config).
# Each queue appends the bytes of every job to $SPAGETKA_PRINT_DIR/<queue>.prn (default
# /tmp/spagetka-printers) through the backend spagetka-file next to this script. Needs root and the
# cups package (.ci/run installs it).
set -euo pipefail
out=${SPAGETKA_PRINT_DIR:-/tmp/spagetka-printers}
mkdir -p "$out" && chmod 777 "$out"
install -m 700 "$(dirname "$0")/spagetka-file" /usr/lib/cups/backend/spagetka-file
if ! lpstat -r 2>/dev/null | grep -q 'is running'; then
    cupsd
    for _ in $(seq 20); do lpstat -r 2>/dev/null | grep -q 'is running' && break; sleep 0.5; done
fi
for queue in receipt-printer label-printer; do
    lpadmin -p "$queue" -E -v "spagetka-file:$out/$queue.prn" -m raw 2>&1 | grep -v deprecated || true
done
lpstat -v

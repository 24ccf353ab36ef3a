#!/usr/bin/env bash
# Starts one part of the kiosk system on this machine: ./run.sh db|partner|cashier|cook|customer|customer2|password [args]
# The programs need a display (use xvfb-run) and env spagBase; stubs/bin comes first on PATH so that
# the code's restart, shutdown and printer commands only reach the stand-ins.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
app="$root/001_jalsanex"
export PATH="$root/stubs/bin:$PATH"
export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$root/stubs/sound/asound.conf"   # null audio output
export spagBase="${spagBase:-spagetka-dev}"

classpath() {
    if [ ! -f "$app/target/classpath.txt" ] || [ "$app/pom.xml" -nt "$app/target/classpath.txt" ]; then
        mvn -q -B -f "$app/pom.xml" compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
    fi
    echo "$app/target/classes:$(cat "$app/target/classpath.txt")"
}

program() { # hostname, REST port, main class
    java -Dhostname.override="$1" -Dserver.port="$2" -cp "$(classpath)" "$3"
}

case "${1:-}" in
    db)       mkdir -p "$root/data"
              java -cp "$(classpath)" org.hsqldb.server.Server --address 127.0.0.1 --port 9001 \
                  --database.0 "file:$root/data/spagetka" --dbname.0 spagetka ;;
    partner)  mvn -q -f "$root/stubs/partner-server/pom.xml" compile exec:java ;;
    cashier)  program kioskCashier 8081 cz.jalsanex.spagetka.CashierStarter ;;
    cook)     program kioskCook 8082 cz.jalsanex.spagetka.CookStarter ;;
    customer) program kioskOrder1 8083 cz.jalsanex.starter.CustomerStarter ;;
    customer2) program kioskOrder2 8084 cz.jalsanex.starter.CustomerStarter ;;
    password) shift; java -cp "$(classpath)" cz.jalsanex.passwordEncryptor.App "$@" ;;
    *)        echo "usage: $0 db|partner|cashier|cook|customer|customer2|password [-d]" >&2; exit 2 ;;
esac

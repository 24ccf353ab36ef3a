#!/usr/bin/env bash
# Stand-in for the MDB cashless card terminal (not part of the product): answers the line protocol that
# MDBController speaks (commands end in CRLF, replies are lines). A vend request is approved for the asked
# amount after a 2 s "card tap", or declined when started with "decline". Run through run.sh, which puts it
# behind a pseudo-terminal.
mode=${1:-approve}
reply() { printf '%s\r\n' "$1"; echo "mdb-terminal: < $1" >&2; }
while IFS= read -r line; do
    line=${line%$'\r'}
    [ -n "$line" ] || continue
    echo "mdb-terminal: > $line" >&2
    case "$line" in
        'CSLS1INITED?') reply CSLS1INITEDOK ;;
        'CSLS1ACTIVE?') reply CSLS1ACTIVEOK ;;
        CSLS1ENABLE) reply CSLS1ENABLEOK ;;
        CSLS1DISABLE) reply CSLS1DISABLEOK ;;
        'CSLS1STATUS?') reply 'CSLS1STATUS(1,0,0,0,0,0,0,0,0,0)' ;;
        CSLS1CANCEL) reply CSLS1CANCELOK ;;
        CSLS1VNDREQ\(*,*\))
            args=${line#CSLS1VNDREQ(}; price=${args%%,*}
            reply CSLS1VNDREQOK
            sleep 2
            if [ "$mode" = decline ]; then reply CSLS1VNDDEN; else reply "CSLS1VNDAPP($price,1)"; fi ;;
        CSLS1VNDSUCC\(*\)) reply CSLS1VNDSUCCOK ;;
        BILLENABLE | BILLDISABLE) reply "${line}OK" ;;
        *) reply UNKNCMD ;;
    esac
done

#!/bin/sh
# Installs and starts Debian's inventory server (apache2 + mariadb) on this machine; safe to run again.
set -e
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends apache2 mariadb-server ocsinventory-server libxml-parser-perl
service mariadb start
if ! mysql -e 'SELECT 1 FROM hardware LIMIT 1' ocsweb >/dev/null 2>&1; then
  tmp=$(mktemp -d)
  (cd "$tmp" && apt-get download ocsinventory-reports && dpkg-deb -x ocsinventory-reports_*.deb x)
  mysql -e "CREATE DATABASE IF NOT EXISTS ocsweb; CREATE USER IF NOT EXISTS 'ocs'@'localhost' IDENTIFIED BY 'ocs'; GRANT ALL ON ocsweb.* TO 'ocs'@'localhost'"
  mysql ocsweb < "$tmp"/x/usr/share/ocsinventory-reports/files/ocsbase_new.sql
  rm -rf "$tmp"
fi
# The client's User-Agent (TerminalHttpClient.USER_AGENT); the server refuses agents it doesn't know.
grep -qx 'TerminalInventory_v1.0' /etc/ocsinventory/extra_useragents || echo 'TerminalInventory_v1.0' >> /etc/ocsinventory/extra_useragents
service apache2 start

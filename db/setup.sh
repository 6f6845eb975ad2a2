#!/bin/sh
# Starts the local MariaDB server when none is running, then creates the database keywordStat,
# the user that KeywordMatrixFactory connects as, and the schema. A second run changes nothing.
# Run it as root (or with sudo): it logs in to MariaDB as root through the unix socket.
set -e
cd "$(dirname "$0")"
if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start
fi
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS keywordStat;
CREATE USER IF NOT EXISTS 'keyword_user'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON keywordStat.* TO 'keyword_user'@'localhost';
SQL
mysql -u root keywordStat < schema.sql

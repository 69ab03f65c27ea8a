#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates the databases
# (oauth_configuration, and oauth_configuration_test for the tests) with their user and schema.
# Run as root; running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    service mariadb start
fi

for database in oauth_configuration oauth_configuration_test; do
    mariadb -e "CREATE DATABASE IF NOT EXISTS $database;
        CREATE USER IF NOT EXISTS 'oauthcfg'@'localhost' IDENTIFIED BY 'oauthcfg';
        GRANT ALL ON $database.* TO 'oauthcfg'@'localhost';"
    mariadb "$database" < src/main/sql/schema.sql
done

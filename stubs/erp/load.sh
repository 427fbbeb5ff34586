#!/usr/bin/env bash
# Loads the stand-in for the shop's ERP database into the local MariaDB (Debian mariadb-server):
# starts the server if it isn't running (table names without case, as the app writes them in
# several cases), makes database erp and user erp/erp on 127.0.0.1:3306, then loads schema.sql
# and seed.sql. Run as root; it drops and remakes the database, so it can run again.
set -euo pipefail
cd "$(dirname "$0")"

CNF=/etc/mysql/mariadb.conf.d/60-erp.cnf
printf '[mysqld]\nlower_case_table_names = 1\nport = 3306\n' > "$CNF"

up() { mariadb-admin ping --silent >/dev/null 2>&1; }
if up && [ "$(mariadb -NBe 'SELECT @@lower_case_table_names')" != 1 ]; then
  mariadb-admin shutdown
  for _ in $(seq 30); do up || break; sleep 1; done
fi
if ! up; then
  install -d -o mysql -g mysql /run/mysqld
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for _ in $(seq 60); do up && break; sleep 1; done
  up || { echo "MariaDB did not start" >&2; exit 1; }
fi

mariadb <<'SQL'
DROP DATABASE IF EXISTS erp;
CREATE DATABASE erp CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'erp'@'localhost' IDENTIFIED BY 'erp';
CREATE USER IF NOT EXISTS 'erp'@'%' IDENTIFIED BY 'erp';
ALTER USER 'erp'@'localhost' IDENTIFIED BY 'erp';
ALTER USER 'erp'@'%' IDENTIFIED BY 'erp';
GRANT ALL PRIVILEGES ON erp.* TO 'erp'@'localhost', 'erp'@'%';
FLUSH PRIVILEGES;
SQL

# loaded as erp, so erp owns the procedures and the driver may read their parameter lists
for f in schema.sql seed.sql; do
  mariadb --default-character-set=utf8mb4 -h 127.0.0.1 -P 3306 -u erp -perp erp < "$f"
done
echo "ERP stand-in loaded: database erp on 127.0.0.1:3306, user erp/erp"

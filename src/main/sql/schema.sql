-- Tables that the task classes read and write. Every statement can run again without harm.

CREATE TABLE IF NOT EXISTS oauth_client_profiles (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    client_id VARCHAR(255),
    token_url VARCHAR(2048),
    authorization_url VARCHAR(2048),
    metadata_url VARCHAR(2048)
);

-- One encrypted value a row; the key of its tenant's vault decrypts it.
CREATE TABLE IF NOT EXISTS secret_vault (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    value MEDIUMBLOB NOT NULL
);

-- The key of each vault (one a tenant, one with a NULL tenant), encrypted under the master key.
CREATE TABLE IF NOT EXISTS secret_vault_keys (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    encrypted_key BLOB NOT NULL
);

CREATE TABLE IF NOT EXISTS oauth_client_credentials (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    client_profile_id BIGINT NOT NULL,
    version INT NOT NULL DEFAULT 0,
    strategy VARCHAR(64) NOT NULL,
    vault_id BIGINT,
    tenant_id BIGINT
);

CREATE TABLE IF NOT EXISTS mail_servers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    host VARCHAR(255) NOT NULL,
    tenant_id BIGINT
);

CREATE TABLE IF NOT EXISTS mail_servers_protocols (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    server_id BIGINT NOT NULL,
    protocol_type INT NOT NULL,
    oauth_client_profile_id BIGINT,
    FOREIGN KEY (server_id) REFERENCES mail_servers (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS mail_servers_protocols_messages (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mail_servers_protocols_id BIGINT NOT NULL,
    authentication_type INT NOT NULL,
    message TEXT,
    active_from DATETIME NOT NULL,
    active_to DATETIME NOT NULL,
    severity INT NOT NULL,
    FOREIGN KEY (mail_servers_protocols_id) REFERENCES mail_servers_protocols (id) ON DELETE CASCADE
);

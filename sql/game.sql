-- Game DB (center_game) of the ladder (type 6) and SLG (type 7) centers.

-- System data: one row per class, the object as fastjson JSON.
CREATE TABLE IF NOT EXISTS system_data (
    id BIGINT NOT NULL,
    className VARCHAR(128) NOT NULL,
    data LONGTEXT NOT NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_className (className)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rank_slg_union (
    unionId BIGINT NOT NULL,
    unionName VARCHAR(64) NOT NULL DEFAULT '',
    serverId INT NOT NULL DEFAULT 0,
    areaMaxLevel INT NOT NULL DEFAULT 0,
    territoryCount INT NOT NULL DEFAULT 0,
    nbValue INT NOT NULL DEFAULT 0,
    influenceValue INT NOT NULL DEFAULT 0,
    PRIMARY KEY (unionId),
    KEY idx_influence (influenceValue),
    KEY idx_area_influence (areaMaxLevel, influenceValue)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rank_slg_personal (
    roleId BIGINT NOT NULL,
    roleName VARCHAR(64) NOT NULL DEFAULT '',
    career INT NOT NULL DEFAULT 0,
    score INT NOT NULL DEFAULT 0,
    unionName VARCHAR(64) NOT NULL DEFAULT '',
    serverId INT NOT NULL DEFAULT 0,
    recharge INT NOT NULL DEFAULT 0,
    reLevel INT NOT NULL DEFAULT 0,
    nbValue INT NOT NULL DEFAULT 0,
    vipLevel INT NOT NULL DEFAULT 0,
    openDay INT NOT NULL DEFAULT 0,
    level INT NOT NULL DEFAULT 0,
    unionId BIGINT NOT NULL DEFAULT 0,
    PRIMARY KEY (roleId),
    KEY idx_unionId (unionId),
    KEY idx_union_server (unionName, serverId),
    KEY idx_score (score)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

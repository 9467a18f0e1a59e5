-- Log DB (center_log): one table per com.sh.game.log class (its simple name in lower case),
-- a column per field, and the time the row was submitted.

CREATE TABLE IF NOT EXISTS crossserver3v3playerlog (
    id BIGINT NOT NULL AUTO_INCREMENT,
    roleId BIGINT NOT NULL,
    gameId BIGINT NOT NULL,
    `time` DATETIME NOT NULL,
    PRIMARY KEY (id),
    KEY idx_roleId (roleId),
    KEY idx_gameId (gameId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS crossserver3v3gamelog (
    id BIGINT NOT NULL AUTO_INCREMENT,
    gameId BIGINT NOT NULL,
    result MEDIUMTEXT,
    `time` DATETIME NOT NULL,
    PRIMARY KEY (id),
    KEY idx_gameId (gameId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ladderbattlelog (
    id BIGINT NOT NULL AUTO_INCREMENT,
    teamId BIGINT NOT NULL,
    gameId BIGINT NOT NULL,
    realStatus INT NOT NULL,
    win INT NOT NULL,
    score INT NOT NULL,
    passedTime INT NOT NULL,
    `time` DATETIME NOT NULL,
    PRIMARY KEY (id),
    KEY idx_teamId (teamId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ladderbetlog (
    id BIGINT NOT NULL AUTO_INCREMENT,
    roleId BIGINT NOT NULL,
    teamId BIGINT NOT NULL,
    `type` INT NOT NULL,
    totalBets INT NOT NULL,
    odds INT NOT NULL,
    `status` INT NOT NULL,
    `time` DATETIME NOT NULL,
    PRIMARY KEY (id),
    KEY idx_teamId (teamId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ladderteamstatuslog (
    id BIGINT NOT NULL AUTO_INCREMENT,
    teamId BIGINT NOT NULL,
    phase INT NOT NULL,
    serverId INT NOT NULL,
    teamStatus INT NOT NULL,
    `time` DATETIME NOT NULL,
    PRIMARY KEY (id),
    KEY idx_teamId (teamId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

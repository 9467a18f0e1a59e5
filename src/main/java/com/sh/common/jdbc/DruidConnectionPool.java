package com.sh.common.jdbc;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A Druid pool configured from a .properties file (url, username, password, and any other Druid key).
 * Connections are opened on first use; validationQuery and maxWait (ms) have defaults.
 */
public class DruidConnectionPool {

    private final DruidDataSource dataSource;

    public DruidConnectionPool(String propertiesPath) throws Exception {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(propertiesPath)), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        props.putIfAbsent("validationQuery", "SELECT 1");
        props.putIfAbsent("maxWait", "5000");
        dataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }
}

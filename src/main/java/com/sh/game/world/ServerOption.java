/*
 * Loads server settings from a properties file into fields through build, which must run before
 * the getters return real values. Until then numbers are 0, strings null and debug false. build
 * also replaces the static httpUser list, which is shared by all instances, so the last call wins.
 */
package com.sh.game.world;

import com.sh.commons.tuple.ThreeTuple;
import com.sh.commons.tuple.Tuple;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The server's option file: a .properties file whose keys are the getter names without get/is.
 * Relative paths are kept as given (relative to the working directory).
 */
public class ServerOption {

    /**
     * HTTP users (name, password with Spring's {id} prefix, roles), from the key
     * httpUser = name:password:ROLE1,ROLE2;name2:...
     */
    public static List<ThreeTuple<String, String, List<String>>> httpUser = new ArrayList<>();

    private int serverType;

    private int serverId;

    private int centerServerPort;

    private int ladderCenterServerPort;

    private int slgCenterServerPort;

    private int httpPort;

    private String configDataPah;

    private String gameDbConfigPath;

    private String gameLogDbConfigPath;

    private String springConfigFile;

    private boolean debug;

    public void build(String path) throws IOException {
        Properties p = new Properties();
        // Reading through a UTF-8 Reader lets values hold non-Latin-1 text; a missing file throws
        // IOException before any field changes.
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        // A missing numeric key becomes 0, but a present non-numeric value throws
        // NumberFormatException. Fields assigned above it then keep their new values.
        serverType = Integer.parseInt(p.getProperty("serverType", "0").trim());
        serverId = Integer.parseInt(p.getProperty("serverId", "0").trim());
        centerServerPort = Integer.parseInt(p.getProperty("centerServerPort", "0").trim());
        ladderCenterServerPort = Integer.parseInt(p.getProperty("ladderCenterServerPort", "0").trim());
        slgCenterServerPort = Integer.parseInt(p.getProperty("slgCenterServerPort", "0").trim());
        httpPort = Integer.parseInt(p.getProperty("httpPort", "0").trim());
        // String keys have no default, so a missing key gives null; unlike the numbers, these
        // values are not trimmed.
        configDataPah = p.getProperty("configDataPah");
        gameDbConfigPath = p.getProperty("gameDbConfigPath");
        gameLogDbConfigPath = p.getProperty("gameLogDbConfigPath");
        springConfigFile = p.getProperty("springConfigFile");
        debug = Boolean.parseBoolean(p.getProperty("debug", "false").trim());
        List<ThreeTuple<String, String, List<String>>> users = new ArrayList<>();
        // Entries are split on semicolons; blank ones, such as those left by a trailing semicolon
        // or the empty default, are skipped.
        for (String user : p.getProperty("httpUser", "").split(";")) {
            user = user.trim();
            if (user.isEmpty()) {
                continue;
            }
            int first = user.indexOf(':');
            int last = user.lastIndexOf(':');
            // The name ends at the first colon and the roles start after the last one, so the
            // password may contain colons. For example, "admin:pw:1:ADMIN,OPS" gives name admin,
            // password pw:1 and roles [ADMIN, OPS]. Fewer than two colons throws.
            if (first < 0 || first == last) {
                throw new IllegalArgumentException("httpUser needs name:password:roles, got " + user);
            }
            // Role names are not trimmed; an empty role part, as in "a:b:", gives a list holding
            // one empty string.
            List<String> roles = new ArrayList<>(Arrays.asList(user.substring(last + 1).split(",")));
            users.add(Tuple.tuple(user.substring(0, first), user.substring(first + 1, last), roles));
        }
        // The list is built in full before this assignment, so a throw partway through parsing
        // keeps the previous httpUser list.
        httpUser = users;
    }

    public int getServerType() {
        return serverType;
    }

    public int getServerId() {
        return serverId;
    }

    public int getCenterServerPort() {
        return centerServerPort;
    }

    public int getLadderCenterServerPort() {
        return ladderCenterServerPort;
    }

    public int getSlgCenterServerPort() {
        return slgCenterServerPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String getConfigDataPah() {
        return configDataPah;
    }

    public String getGameDbConfigPath() {
        return gameDbConfigPath;
    }

    public String getGameLogDbConfigPath() {
        return gameLogDbConfigPath;
    }

    public String getSpringConfigFile() {
        return springConfigFile;
    }

    public boolean isDebug() {
        return debug;
    }
}

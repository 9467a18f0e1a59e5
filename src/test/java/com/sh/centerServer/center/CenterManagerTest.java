/*
 * Drives the cross-server match center end to end and checks its rules. Setup copies three config
 * models into a temp folder, writes a closed window for instance 1010, builds a type 4
 * ServerOption and initialises the context, LogService, CenterManager and one CenterServer. Jobs
 * tests register Peers, send requests with Peer.send, run match turns on CenterServer.driver and
 * read the frames the center wrote back; Rules tests call Group, Player and CenterManager methods
 * directly. Every server id a test creates is recorded in MINE, so cleanup can strip that test's
 * groups, players and per-server entries on the driver afterwards.
 */
package com.sh.centerServer.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpg.log.LogService;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.Peer;
import com.sh.centerServer.center.message.ReqBeginMatchMessage;
import com.sh.centerServer.center.message.ReqCancelMatchMessage;
import com.sh.centerServer.center.message.ReqCreateGameMessage;
import com.sh.centerServer.center.message.ReqGameCompleteMessage;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.center.message.ReqReloadConfigMessage;
import com.sh.centerServer.center.message.ReqSendPlayerMessage;
import com.sh.centerServer.center.message.ReqUpdateChickenDinnerMessage;
import com.sh.centerServer.center.message.ResBeginMatchMessage;
import com.sh.centerServer.center.message.ResCancelMatchMessage;
import com.sh.centerServer.center.message.ResMatchCompleteMessage;
import com.sh.centerServer.center.message.ResUpdate3v3ResultMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.common.config.ConfigDataManager;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.proto.CrossServer3v3Protos.CreateGameRequest;
import com.sh.game.proto.CrossServer3v3Protos.GameCompleteMsg;
import com.sh.game.proto.CrossServer3v3Protos.GroupIdInfo;
import com.sh.game.proto.CrossServer3v3Protos.MatchInfo;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;
import com.sh.game.proto.CrossServer3v3Protos.ReloadConfigReq;
import com.sh.game.proto.CrossServer3v3Protos.RoleInfo;
import com.sh.game.proto.CrossServer3v3Protos.UpdateResult;
import com.sh.game.proto.CrossServer3v3Protos.UserInfo;
import com.sh.game.share.message.ReqServerHeartbeatMessage;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;
import com.sh.world.executor.AbstractCommand;

import io.netty.channel.Channel;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The 3v3 center (type 4) through its own joining: peers on the project's codec, the real pool,
 * handlers, CenterManager and CenterServer.driver. Instance 1010's window comes from a data folder
 * of this test; it is closed except during a match turn.
 */
class CenterManagerTest {

    /**
     * Singleton shared with the center's handlers; changes that must keep their order with the
     * handlers are queued on the driver through run.
     */
    static final CenterManager CM = CenterManager.getInstance();
    /**
     * Counters start at 43100 and 43_000_000_000 and are incremented before each use, so every
     * server and role id in a run is new.
     */
    static final AtomicInteger SERVER_IDS = new AtomicInteger(43100);
    static final AtomicLong ROLE_IDS = new AtomicLong(43_000_000_000L);
    /**
     * Ids of servers this class registered or seeded; cleanup removes only entries tied to them
     * and leaves other data in the singleton as it is.
     */
    static final Set<Integer> MINE = new HashSet<>();
    static Path dir;
    static ServerOption oldOption;
    static CenterServer server;

    record Srv(Peer peer, int id) {}

    /**
     * a and b are the two game servers, map is the map server, ra and rb are the single role of a
     * and of b, and gameId comes from the ReqCreateGameMessage.
     */
    record Game(Srv a, Srv b, Srv map, long ra, long rb, long gameId) {}

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("center-3v3");
        // Copies these models from config/data, so the temp folder also holds them next to the
        // InstanceConfig and EventTableConfig that writeWindow writes.
        for (String model : List.of("SundryConfig", "OpenConfig", "SlgResourceConfig")) {
            Files.copy(Path.of("config/data", model + ".json"), dir.resolve(model + ".json"));
        }
        // Writes the closed window and reloads the folder before the context and CenterManager are
        // set up.
        window(false);
        Path option = dir.resolve("center-3v3.properties");
        // configDataPah names the temp folder as the data folder, and centerServerPort is 0.
        Files.writeString(option, "serverType=4\nserverId=43004\ncenterServerPort=0\ndebug=true\nconfigDataPah=" + dir
                + "\ngameLogDbConfigPath=config/db-log.properties\n");
        ServerOption o = new ServerOption();
        o.build(option.toString());
        // Kept so that stop can put the option back on the shared context.
        oldOption = ApplicationContext.getInstance().getOption();
        ApplicationContext.getInstance().init(o);
        LogService.init(o.getGameLogDbConfigPath(), 2, 2);
        CM.init(o);
        // Not opened; each Peer feeds this server through its own channel.
        server = new CenterServer(0);
    }

    @AfterEach
    void cleanup() {
        // Runs on the driver, so it cannot interleave with handler commands that are still queued.
        run(() -> {
            CM.getAllGroups().values().removeIf(g -> MINE.contains(g.getServerId()));
            CM.getAllPlayers().values().removeIf(p -> MINE.contains(p.getServerId()));
            CM.getChickenDinnerPlayers().cellSet().removeIf(c -> MINE.contains(c.getValue().getServerId()));
            // Must follow the allGroups removal: the values here are group ids, and a mapping is
            // dropped once its group is gone from allGroups.
            CM.getGameIdToGroups().values().removeIf(id -> !CM.getAllGroups().containsKey(id));
            for (Map<Integer, ?> m : List.of(CM.getNormalServers(), CM.getMapServers(), CM.getServerVersion(),
                    CM.getServerTime(), CM.getServerDay())) {
                // These maps are keyed by server id, so removing this test's ids from the key set
                // clears their entries.
                m.keySet().removeAll(MINE);
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // Restores the group-size statics and reloads config/data, undoing what the tests changed
        // in shared state.
        CenterManager.GROUP_SIZE_5V5 = 5;
        CenterManager.GROUP_SIZE_3V3 = 3;
        CenterManager.GROUP_SIZE_CHICKEN_DINNER = 100;
        ConfigDataManager.getInstance().reload("config/data");
        ApplicationContext.getInstance().init(oldOption);
    }

    /** Writes instance 1010's window (all day, or none) to the test data folder. */
    static void writeWindow(boolean open) throws Exception {
        // Instance 1010 takes its opening time from event 43010, which the next file defines.
        Files.writeString(dir.resolve("InstanceConfig.json"), "[{\"id\": 1010, \"openTime\": 43010}]");
        // Open writes a window from 00:00:00 to 24:00:00, and closed writes one from 00:00:00 to
        // 00:00:00, which has no length; the files take effect only after a reload.
        Files.writeString(dir.resolve("EventTableConfig.json"), "[{\"id\": 43010, \"day\": \"0123456\", "
                + "\"startTime\": \"00:00:00\", \"endTime\": \"" + (open ? "24:00:00" : "00:00:00") + "\"}]");
    }

    static void window(boolean open) throws Exception {
        writeWindow(open);
        ConfigDataManager.getInstance().reload(dir.toString());
    }

    /**
     * Queues r on the driver, then drains, so r runs in order with the handlers and its effects
     * are visible when run returns.
     */
    static void run(Runnable r) {
        CenterServer.driver.addCommand(new AbstractCommand() {
            @Override
            public void doAction() {
                r.run();
            }
        });
        Peer.drain();
    }

    /** One match turn with 1010 open, as CenterMatchTask queues it. */
    static void matchTurn() throws Exception {
        // CM is itself an AbstractCommand whose queued run is one match turn; the window is open
        // only around that turn and is closed again after the drain, so later begin calls do not
        // match unexpectedly.
        window(true);
        CenterServer.driver.addCommand(CM);
        Peer.drain();
        window(false);
    }

    static Srv register(int type, String version) {
        // The id goes into MINE before the message is sent, so cleanup covers it even if a later
        // assertion fails.
        int id = SERVER_IDS.incrementAndGet();
        MINE.add(id);
        Peer peer = new Peer(server);
        ReqRegisterServerMessage msg = new ReqRegisterServerMessage();
        msg.setRegisterServerRequest(RegisterServerRequest.newBuilder().setServerId(id).setServerType(type)
                .setDomain("127.0.0.1").setPort(id).setVersion(version).setOpenTime(System.currentTimeMillis()).build());
        // send drains the queues, so the server is known to CenterManager when register returns.
        peer.send(msg);
        return new Srv(peer, id);
    }

    /** Queues one team of count roles (nbValue nb, nb+1, ...) for map 1010; returns the role ids. */
    static long[] begin(Peer peer, int nb, int count) {
        // For example, begin(peer, 1000, 3) gives three new roles with nbValue 1000, 1001 and 1002
        // and score 10; all three carry the first role's id as teamId, and only that first role is
        // leader.
        long[] ids = new long[count];
        MatchInfo.Builder info = MatchInfo.newBuilder().setMapId(1010);
        for (int i = 0; i < count; i++) {
            ids[i] = ROLE_IDS.incrementAndGet();
            info.addPlayers(RoleInfo.newBuilder().setRoleId(ids[i]).setNbValue(nb + i).setScore(10)
                    .setTeamId(ids[0]).setIsLeader(i == 0));
        }
        ReqBeginMatchMessage msg = new ReqBeginMatchMessage();
        msg.setMatchInfo(info.build());
        // The ResBeginMatchMessage frames the center writes stay queued on the peer until received
        // or await takes them.
        peer.send(msg);
        return ids;
    }

    static void cancel(Peer peer, long roleId) {
        ReqCancelMatchMessage msg = new ReqCancelMatchMessage();
        msg.setGroupIdInfo(GroupIdInfo.newBuilder().setRoleId(roleId).build());
        peer.send(msg);
    }

    /**
     * Takes the next ResUpdate3v3ResultMessage within 10 s and checks that it is for roleId and
     * carries the expected win flag.
     */
    static ResUpdate3v3ResultMessage result(Srv s, long roleId, boolean win) {
        ResUpdate3v3ResultMessage res = s.peer.await(ResUpdate3v3ResultMessage.class, 10000);
        assertNotNull(res);
        assertEquals(roleId, res.getUpdateResult().getRoleId());
        assertEquals(win, res.getUpdateResult().getWin());
        return res;
    }

    /** Two game servers with compatible versions, one map server, one role each, one match turn. */
    static Game startGame() throws Exception {
        // 2.0.9 and 2.0.9_Task pass the version check in versionCompatibility, so the two game
        // servers and the map server can share a game.
        Srv a = register(1, "2.0.9");
        Srv b = register(1, "2.0.9_Task");
        Srv map = register(2, "2.0.9");
        long ra = begin(a.peer, 1000, 1)[0];
        long rb = begin(b.peer, 1050, 1)[0];
        matchTurn();
        // The map server is told to create a game listing both roles.
        ReqCreateGameMessage create = map.peer.await(ReqCreateGameMessage.class, 5000);
        assertNotNull(create);
        CreateGameRequest req = create.getCreateGameRequest();
        assertEquals(Set.of(ra, rb), Set.of(req.getPlayers(0).getRoleId(), req.getPlayers(1).getRoleId()));
        for (Srv s : List.of(a, b)) {
            // Each game server gets a match-complete message that names the map server and its own
            // role; its validateId is nonzero, and the Peer acknowledges it at once.
            ResMatchCompleteMessage done = s.peer.await(ResMatchCompleteMessage.class, 10000);
            assertNotNull(done);
            assertTrue(done.getValidateId() != 0);
            assertEquals(map.id, done.getRegisterServerRequest().getServerId());
            assertEquals(s == a ? ra : rb, done.getRegisterServerRequest().getRoleId());
            // Takes the ResBeginMatchMessage still queued from begin, confirming the role's entry
            // into matching.
            assertEquals(s == a ? ra : rb, s.peer.received(ResBeginMatchMessage.class).get(0).getGroupIdInfo().getRoleId());
        }
        return new Game(a, b, map, ra, rb, req.getGameId());
    }

    /**
     * Load rises by one for each matched player: a map server at 1 that receives a two-player game
     * is at 3 afterwards.
     */
    static int load(Srv map) {
        return CM.getMapServers().get(map.id).getLoadValue();
    }

    @Nested
    class Jobs {

        /**
         * A map server gets no serverTime entry, while a game server does; a heartbeat sent by a
         * registered peer comes back to that peer.
         */
        @Test
        void registerThenHeartbeatComesBack() {
            Srv game = register(1, "2.0.9");
            Srv map = register(2, "2.0.9");
            assertEquals(1, CM.getNormalServers().get(game.id).getServerType());
            assertTrue(CM.getMapServers().containsKey(map.id));
            assertEquals("2.0.9", CM.getServerVersion().get(game.id));
            assertTrue(CM.getServerTime().containsKey(game.id));
            assertFalse(CM.getServerTime().containsKey(map.id));
            game.peer.send(new ReqServerHeartbeatMessage());
            assertNotNull(game.peer.await(ReqServerHeartbeatMessage.class, 2000));
        }

        @Test
        void beginMatchQueuesRefusesStrangersAndPointsGamersToTheirMap() throws Exception {
            Game g = startGame();
            // Never registered, so its begin is answered with no ResBeginMatchMessage and adds no
            // player.
            Peer stranger = new Peer(server);
            long lost = begin(stranger, 1000, 1)[0];
            assertTrue(stranger.received(ResBeginMatchMessage.class).isEmpty());
            assertFalse(CM.getAllPlayers().containsKey(lost));

            long role = begin(g.a.peer, 1000, 1)[0];
            ResBeginMatchMessage res = g.a.peer.await(ResBeginMatchMessage.class, 2000);
            assertEquals(role, res.getGroupIdInfo().getRoleId());
            assertTrue(CM.getAllGroups().containsKey(res.getGroupIdInfo().getGroupId()));

            // A role already in a game asks to match again: instead of a new begin reply it gets a
            // fresh match-complete message pointing at its map server; startGame already took the
            // first one.
            MatchInfo again = MatchInfo.newBuilder().setMapId(1010).addPlayers(RoleInfo.newBuilder().setRoleId(g.ra)).build();
            ReqBeginMatchMessage msg = new ReqBeginMatchMessage();
            msg.setMatchInfo(again);
            g.a.peer.send(msg);
            assertTrue(g.a.peer.received(ResBeginMatchMessage.class).isEmpty());
            assertEquals(g.map.id, g.a.peer.await(ResMatchCompleteMessage.class, 2000).getRegisterServerRequest().getServerId());
        }

        @Test
        void cancelWithdrawsTheWholeTeamButNotAGroupInGame() throws Exception {
            Srv s = register(1, "2.0.9");
            // All three team members are queued; the begin replies are taken and discarded, so
            // only cancel replies remain to be read.
            long[] team = begin(s.peer, 1000, 3);
            s.peer.received(ResBeginMatchMessage.class);
            // Cancelling a single member, here the second, withdraws the whole team, and all three
            // get a cancel reply.
            cancel(s.peer, team[1]);
            Set<Long> cancelled = new HashSet<>();
            for (ResCancelMatchMessage m : s.peer.received(ResCancelMatchMessage.class)) {
                cancelled.add(m.getGroupIdInfo().getRoleId());
            }
            assertEquals(Set.of(team[0], team[1], team[2]), cancelled);
            assertFalse(CM.getAllPlayers().containsKey(team[0]));

            Game g = startGame();
            // This group already has a game, so no cancel reply is sent; the center repeats the
            // match-complete message and keeps the player.
            cancel(g.a.peer, g.ra);
            assertTrue(g.a.peer.received(ResCancelMatchMessage.class).isEmpty());
            assertEquals(g.map.id, g.a.peer.await(ResMatchCompleteMessage.class, 2000).getRegisterServerRequest().getServerId());
            assertTrue(CM.getAllPlayers().containsKey(g.ra));
        }

        @Test
        void matchTurnPairsTwoFullGroupsOnTheMapServer() throws Exception {
            Game g = startGame();
            // Two matched players raise the load from 0 to 2, and each group records the game id
            // and the map server.
            assertEquals(2, load(g.map));
            for (long role : new long[]{g.ra, g.rb}) {
                Group group = CM.getAllGroups().get(CM.getAllPlayers().get(role).getGroupId());
                assertEquals(g.gameId, group.getGameId());
                assertEquals(g.map.id, group.getMapServerId());
            }
        }

        @Test
        void userInfoIsForwardedToTheGamesMapServer() throws Exception {
            Game g = startGame();
            ReqSendPlayerMessage msg = new ReqSendPlayerMessage();
            msg.setUserInfo(UserInfo.newBuilder().setRoleId(g.ra).build());
            // The sender's validateId comes back in a ResValidateMessage, while the user info is
            // forwarded to the map server of the role's game.
            msg.setValidateId(43_000_001);
            g.a.peer.send(msg);
            assertEquals(g.ra, g.map.peer.await(ReqSendPlayerMessage.class, 2000).getUserInfo().getRoleId());
            assertEquals(43_000_001, g.a.peer.await(ResValidateMessage.class, 2000).getValidateId());
        }

        @Test
        void gameCompleteSendsResultsHomeAndWritesLogs() throws Exception {
            Game g = startGame();
            ReqGameCompleteMessage msg = new ReqGameCompleteMessage();
            msg.setGameCompleteMsg(GameCompleteMsg.newBuilder().setGameId(g.gameId).setWinSide(1)
                    .addResults(UpdateResult.newBuilder().setRoleId(g.ra).setWin(true).setScore(30))
                    .addResults(UpdateResult.newBuilder().setRoleId(g.rb).setWin(false)).build());
            msg.setValidateId(43_000_002);
            // The map server reports win side 1, with ra winning and score 30; each result goes to
            // that role's home server.
            g.map.peer.send(msg);
            assertEquals(43_000_002, g.map.peer.await(ResValidateMessage.class, 2000).getValidateId());
            assertEquals(30, result(g.a, g.ra, true).getUpdateResult().getScore());
            result(g.b, g.rb, false);
            // Load drops from 2 back to 0, and the players and the game's groups are removed.
            assertEquals(0, load(g.map));
            assertFalse(CM.getAllPlayers().containsKey(g.ra));
            assertTrue(CM.getAllGroups().values().stream().noneMatch(x -> x.getGameId() == g.gameId));

            String players = null;
            String game = null;
            // Polls the log database every 100 ms for up to 10 s, until both player rows and the
            // game row are there.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                players = logDb("SELECT GROUP_CONCAT(roleId ORDER BY roleId) FROM crossserver3v3playerlog WHERE gameId = ?", g.gameId);
                game = logDb("SELECT result FROM crossserver3v3gamelog WHERE gameId = ?", g.gameId);
                if (game != null && (g.ra + "," + g.rb).equals(players)) {
                    break;
                }
            }
            assertEquals(g.ra + "," + g.rb, players);
            // The result column holds JSON text that has an UpdateResultArray key and the map
            // server id.
            assertTrue(game.contains("\"UpdateResultArray\"") && game.contains("\"mapServerId\":" + g.map.id));
        }

        @Test
        void chickenDinnerLossParksThePlayerAndALaterWinIsSent() throws Exception {
            Game g = startGame();
            ReqUpdateChickenDinnerMessage loss = new ReqUpdateChickenDinnerMessage();
            loss.setUpdateResult(UpdateResult.newBuilder().setRoleId(g.ra).setTeamId(g.ra).setWin(false).build());
            // Here teamId equals roleId, so the parked entry is keyed (ra, ra); the loss is sent
            // home at once, and load falls from 2 to 1.
            g.map.peer.send(loss);
            result(g.a, g.ra, false);
            assertFalse(CM.getAllPlayers().containsKey(g.ra));
            assertTrue(CM.getChickenDinnerPlayers().contains(g.ra, g.ra));
            assertEquals(1, load(g.map));

            ReqUpdateChickenDinnerMessage win = new ReqUpdateChickenDinnerMessage();
            win.setUpdateResult(UpdateResult.newBuilder().setRoleId(g.ra).setTeamId(g.ra).setWin(true).setRank(1).build());
            // A later win with rank 1 is sent home with that rank, and the parked entry is
            // removed.
            g.map.peer.send(win);
            assertEquals(1, result(g.a, g.ra, true).getUpdateResult().getRank());
            assertFalse(CM.getChickenDinnerPlayers().contains(g.ra, g.ra));
        }

        @Test
        void reloadConfigReadsTheDataFolderAgain() throws Exception {
            // The window loaded at setup is closed.
            InstanceConfig i1010 = ConfigDataManager.getInstance().getById(InstanceConfig.class, 1010);
            assertFalse(InstanceManager.getInstance().isInstanceOpen(i1010));
            // Only rewrites the files; the reload message from a registered server makes the
            // center read the folder again, and window(false) then closes the window once more.
            writeWindow(true);
            ReqReloadConfigMessage msg = new ReqReloadConfigMessage();
            msg.setReloadConfigReq(ReloadConfigReq.getDefaultInstance());
            register(1, "2.0.9").peer.send(msg);
            i1010 = ConfigDataManager.getInstance().getById(InstanceConfig.class, 1010);
            assertTrue(InstanceManager.getInstance().isInstanceOpen(i1010));
            window(false);
        }

        @Test
        void disconnectsEndGamesOfAMapServerAndCancelQueuesOfAGameServer() throws Exception {
            Game g = startGame();
            long queued = begin(g.b.peer, 1000, 1)[0];
            // Closing the map server's channel ends its game: both roles get a loss result, and
            // the game's groups are removed.
            close(CM.getMapServers().get(g.map.id).getChannels().iterator().next());
            result(g.a, g.ra, false);
            result(g.b, g.rb, false);
            assertTrue(CM.getAllGroups().values().stream().noneMatch(x -> x.getGameId() == g.gameId));

            // Closing game server b's channel drops both its queued role and its in-game role,
            // while ra on server a stays.
            close(CM.getNormalServers().get(g.b.id).getChannels().iterator().next());
            assertFalse(CM.getAllPlayers().containsKey(queued));
            assertFalse(CM.getAllPlayers().containsKey(g.rb));
            assertTrue(CM.getAllPlayers().containsKey(g.ra));
        }

        @Test
        void matchingClosesWhenTheWindowEnds() throws Exception {
            // The first turn opens matching; the second runs after window(false) has closed 1010,
            // turns matching off, sends no create request within 500 ms, and leaves the group's
            // gameId at 0.
            matchTurn();
            assertTrue(CM.isOpen());
            Srv a = register(1, "2.0.9");
            Srv b = register(1, "2.0.9");
            Srv map = register(2, "2.0.9");
            long ra = begin(a.peer, 1000, 1)[0];
            begin(b.peer, 1000, 1);
            CenterServer.driver.addCommand(CM);
            Peer.drain();
            assertFalse(CM.isOpen());
            assertNull(map.peer.await(ReqCreateGameMessage.class, 500));
            assertEquals(0, CM.getAllGroups().get(CM.getAllPlayers().get(ra).getGroupId()).getGameId());
        }

        void close(Channel channel) {
            // Drains after the close so the disconnect handling on the client lane and the driver
            // has finished.
            channel.close();
            Peer.drain();
        }

        /** The first column of the first row of a query on the log DB, or null. */
        String logDb(String sql, long gameId) throws Exception {
            // Opens a new JDBC connection on each call, with url, username and password taken from
            // the same file LogService uses; GROUP_CONCAT over no rows still returns a single row
            // whose value is null.
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(Path.of("config/db-log.properties"))) {
                p.load(in);
            }
            try (Connection c = DriverManager.getConnection(p.getProperty("url"), p.getProperty("username"), p.getProperty("password"));
                 PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setLong(1, gameId);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        }
    }

    @Nested
    class Rules {

        Player player(long roleId, int score, int curWin, int nb) {
            Player p = new Player();
            p.setRoleId(roleId);
            p.setScore(score);
            p.setCurWin(curWin);
            p.setNbValue(nb);
            return p;
        }

        /**
         * One player per nbValue, each with score 0, curWin 0 and a new role id, on map 1010.
         */
        Group group(long startTime, int... nbs) {
            Group g = new Group(startTime);
            g.setMapId(1010);
            for (int nb : nbs) {
                g.addPlayer(player(ROLE_IDS.incrementAndGet(), 0, 0, nb));
            }
            return g;
        }

        @Test
        void streakAndMatchWindowOfAGroup() {
            long now = System.currentTimeMillis();
            Group g = new Group(now);
            // With scores 100 and 50, the pair's second value is 3; once the second player scores
            // 200 it is -1, and these assertions are what pin the rule.
            g.addPlayer(player(1, 100, 0b00111, 30000));
            Player second = player(2, 50, 0b11110, 20000);
            g.addPlayer(second);
            assertEquals(100, g.getScore().getFirst());
            assertEquals(3, g.getScore().getSecond());
            second.setScore(200);
            assertEquals(-1, g.getScore().getSecond());

            // With 30000 as the higher nbValue, the asserted lower bound now is 27000; the upper
            // bound is 39000, 42000 and 45000 after 20, 40 and 70 s, and after 120 s the lower
            // bound is 0. A one-player group at 40000 started 40 s ago reaches 52000, the same
            // +12000.
            assertEquals(27000, g.getMatchValue(now).getFirst());
            assertEquals(39000, g.getMatchValue(now + 20000).getSecond());
            assertEquals(42000, g.getMatchValue(now + 40000).getSecond());
            assertEquals(52000, group(now - 40000, 40000).getMatchValue(now).getSecond());
            assertEquals(45000, g.getMatchValue(now + 70000).getSecond());
            assertEquals(0, g.getMatchValue(now + 120000).getFirst());

            // The upper bound now is 33000, so a group at 33000 suits and one at 33001 does not;
            // an empty group suits nothing.
            assertTrue(g.isNBValueSuit(group(now, 33000)));
            assertFalse(g.isNBValueSuit(group(now, 33001)));
            assertFalse(group(now).isNBValueSuit(g));
        }

        @Test
        void singlesMergeIntoFullGroupsAndOnlySingleGroupsAreRedealt() throws Exception {
            long now = System.currentTimeMillis();
            Group early = group(now - 9000, 100);
            Group late = group(now, 200);
            late.setMultiPlayer(true);
            // The later group's player moves into the earlier one, which keeps its own startTime
            // and takes the multiPlayer flag.
            early.merge(late);
            assertEquals(2, early.size());
            assertEquals(0, late.size());
            assertEquals(now - 9000, early.getStartTime());
            assertTrue(early.isMultiPlayer());

            CenterManager.GROUP_SIZE_3V3 = 3;
            try {
                Srv s = register(1, "2.0.9");
                Srv map = register(2, "2.0.9");
                long[] singles = new long[6];
                for (int i = 0; i < 6; i++) {
                    // Six singles with nbValue 1000 to 1050 in steps of 10; the asserted sides are
                    // 1000, 1030 and 1040 against 1010, 1020 and 1050.
                    singles[i] = begin(s.peer, 1000 + 10 * i, 1)[0];
                }
                matchTurn();
                assertEquals(Set.of(Set.of(singles[0], singles[3], singles[4]), Set.of(singles[1], singles[2], singles[5])),
                        sides(map.peer.await(ReqCreateGameMessage.class, 5000)));

                long[] team = begin(s.peer, 1000, 3);
                // The three-member team stays whole on one side, and the three singles, with
                // nbValue 1001, 1003 and 1002, make up the other.
                long[] others = {begin(s.peer, 1001, 1)[0], begin(s.peer, 1003, 1)[0], begin(s.peer, 1002, 1)[0]};
                matchTurn();
                assertEquals(Set.of(Set.of(team[0], team[1], team[2]), Set.of(others[0], others[1], others[2])),
                        sides(map.peer.await(ReqCreateGameMessage.class, 5000)));
                // Twelve match-complete messages: six roles in each of the two games, all homed on
                // s.
                for (int i = 0; i < 12; i++) {
                    assertNotNull(s.peer.await(ResMatchCompleteMessage.class, 10000));
                }
            } finally {
                CenterManager.GROUP_SIZE_3V3 = 1;
            }
        }

        /**
         * Groups the create request's roles by group id and returns the set of those sets, so the
         * assertion does not depend on side order.
         */
        Set<Set<Long>> sides(ReqCreateGameMessage create) {
            Map<Long, Set<Long>> byGroup = new HashMap<>();
            for (GroupIdInfo p : create.getCreateGameRequest().getPlayersList()) {
                byGroup.computeIfAbsent(p.getGroupId(), k -> new HashSet<>()).add(p.getRoleId());
            }
            return new HashSet<>(byGroup.values());
        }

        @Test
        void versionCompatibility() throws Exception {
            // checkServerVersion is private and is called through reflection with two server ids.
            Method check = CenterManager.class.getDeclaredMethod("checkServerVersion", int.class, int.class);
            check.setAccessible(true);
            // Each case gives the version of a, the version of b, and the expected result; null
            // stores no version. For example, two missing versions pass, a single missing one
            // fails, and 3.0.0 against 3.0.1 fails.
            String[][] cases = {{null, null, "true"}, {"2.0.9", null, "false"}, {"9.9.9", "9.9.9", "true"},
                    {"2.0.9_Task", "2.0.9", "true"}, {"3.0.0_GFC_YUEYU", "3.0.0_GFC", "true"}, {"3.0.0", "3.0.1", "false"},
                    {"3.4.0_SSH", "3.4.0", "true"}, {"3.4.0", "3.4.0_SSH", "true"}, {"2.0.8.3_Task", "2.0.9", "false"}};
            for (String[] c : cases) {
                // New ids for each case, so versions stored by earlier cases do not affect later
                // ones.
                int a = SERVER_IDS.incrementAndGet();
                int b = SERVER_IDS.incrementAndGet();
                MINE.add(a);
                MINE.add(b);
                if (c[0] != null) {
                    CM.getServerVersion().put(a, c[0]);
                }
                if (c[1] != null) {
                    CM.getServerVersion().put(b, c[1]);
                }
                assertEquals(Boolean.valueOf(c[2]), check.invoke(CM, a, b), c[0] + " vs " + c[1]);
            }
        }

        @Test
        void serverDayRule() {
            long now = System.currentTimeMillis();
            long day = 24 * 3600 * 1000L;
            int fresh = SERVER_IDS.incrementAndGet();
            int day20 = SERVER_IDS.incrementAndGet();
            int old = SERVER_IDS.incrementAndGet();
            int older = SERVER_IDS.incrementAndGet();
            MINE.addAll(List.of(fresh, day20, old, older));
            CM.getServerTime().put(fresh, now);
            // A server that opened 19 days ago counts as day 20, and one that opened today counts
            // as day 1.
            CM.getServerTime().put(day20, now - 19 * day);
            CM.getServerTime().put(old, now - 30 * day);
            CM.getServerTime().put(older, now - 25 * day);
            CM.checkServerDay();
            assertEquals(1, CM.getServerDay().get(fresh));
            assertEquals(20, CM.getServerDay().get(day20));

            // Cases are ordered: day20 against fresh passes but fresh against day20 fails at now,
            // and passes with the third argument set 181000 ms earlier; old (30 days) against
            // older (25 days) passes.
            assertTrue(CM.checkServerTime(fresh, fresh, now));
            assertTrue(CM.checkServerTime(day20, fresh, now));
            assertFalse(CM.checkServerTime(fresh, day20, now));
            assertTrue(CM.checkServerTime(fresh, day20, now - 181000));
            assertTrue(CM.checkServerTime(old, older, now));
            assertFalse(CM.checkServerTime(old, fresh, now - 3600000));

            // An id with no serverTime entry passes as the first argument and fails as the second.
            int noOpenTime = SERVER_IDS.incrementAndGet();
            MINE.add(noOpenTime);
            assertTrue(CM.checkServerTime(noOpenTime, fresh, now));
            assertFalse(CM.checkServerTime(old, noOpenTime, now));
        }

        @Test
        void gameGoesToTheLeastLoadedCompatibleMapServer() throws Exception {
            Srv a = register(1, "2.0.9");
            Srv b = register(1, "2.0.9_Task");
            Srv other = register(2, "3.0.0");
            Srv busy = register(2, "2.0.9");
            Srv idle = register(2, "2.0.9_Task");
            // idle at load 1 is chosen over busy at 5, and other at 3.0.0 gets nothing; idle's
            // load becomes 1 + 2 = 3.
            CM.getMapServers().get(busy.id).setLoadValue(5);
            CM.getMapServers().get(idle.id).setLoadValue(1);
            begin(a.peer, 1000, 1);
            begin(b.peer, 1000, 1);
            matchTurn();
            assertNotNull(idle.peer.await(ReqCreateGameMessage.class, 5000));
            assertEquals(3, load(idle));
            assertTrue(other.peer.received(ReqCreateGameMessage.class).isEmpty());
            assertTrue(busy.peer.received(ReqCreateGameMessage.class).isEmpty());
            assertNotNull(a.peer.await(ResMatchCompleteMessage.class, 10000));
            assertNotNull(b.peer.await(ResMatchCompleteMessage.class, 10000));
        }
    }
}

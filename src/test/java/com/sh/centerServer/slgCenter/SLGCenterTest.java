/*
 * Runs one SLG center season end to end against a real database, with three Peer objects
 * registered as game and fight servers. Tests run in @Order and share one instance, so the live
 * SLGData_Center, the chosen victim union with its city and neutral neighbour, and the peers all
 * carry over from one test to the next. Orders 1 to 23 follow a season: start, registration, union
 * upload, season open, one round, attacks and results, merges, round close, shutdown and season
 * close. Orders 30 to 34 check rule methods on small hand-built maps, and some of them reuse the
 * cleared shared data. Helpers build protobuf requests, send them through a peer, and wait for the
 * matching reply or acknowledgement.
 */
package com.sh.centerServer.slgCenter;

import static com.sh.game.system.slg.SLGConstant.TERRITORY_STATE.*;
import static com.sh.game.system.slg.SLGConstant.TerritoryCanBeAttack.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.alibaba.fastjson.JSON;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.Peer;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.common.config.ConfigDataManager;
import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.factory.SystemDataPersistFactory;
import com.sh.game.entity.system.SLGData_Center;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;
import com.sh.game.proto.RankProtos.ArmyAttackRank;
import com.sh.game.proto.SLGProtos.*;
import com.sh.game.system.RpgException;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.system.slg.*;
import com.sh.game.system.slg.SLGConstant.*;
import com.sh.game.system.slg.message.*;
import com.sh.game.util.DruidDBPoolManager;
import com.sh.game.util.JdbcUtil;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;
import com.sh.world.executor.AbstractCommand;

import io.netty.channel.Channel;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import org.junit.jupiter.api.*;

/**
 * The SLG center's jobs in order of a season, each through Peer, the handlers, SLGManager_Center, the
 * Driver and MariaDB; then the rules they rest on. Event 1701 (the round) is written around now.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SLGCenterTest {

    /**
     * register() gives G1 and G2 type 1 and FIGHT type 2, and test 2 shows these end up among the
     * normal servers and the map servers respectively.
     */
    static final int G1 = 47100, G2 = 47110, FIGHT = 47201;
    /**
     * A and B are uploaded from G1 and C from G2 in test 3. D is only uploaded in test 8, after
     * the season opened, and E first appears inside the merge message of test 19.
     */
    static final long A = 4710001, B = 4710002, C = 4711001, D = 4711002, E = 4711003, R1 = 471000001, R2 = 471000002;
    /**
     * Milliseconds in one day, used to build the expected season open and close times.
     */
    static final long DAY = 86400000L;
    static final int CITY = TERRITORY_TYPE.TerritoryType_City.type;

    /**
     * Singleton shared by every test, so anything one ordered test leaves in it is what the next
     * test sees.
     */
    final SLGManager_Center m = SLGManager_Center.getInstance();
    /**
     * The option that was active before setUp; tearDown puts it back.
     */
    ServerOption old;
    /**
     * Temporary config directory; round() rewrites EventTableConfig.json here and reloads the
     * configuration from it.
     */
    Path dir;
    /**
     * Free port picked in setUp and written into slg.properties; test 1 checks the HTTP endpoint
     * on it.
     */
    int httpPort;
    /**
     * The center's periodic task, taken by reflection from the private static TASK field so that
     * tick() can run it on demand.
     */
    SLGTask task;
    CenterServer server;
    Peer g1, g2, fight;
    /**
     * The live data object the manager changes, set in test 1; assertions read it directly.
     * tearDown resets it only if test 1 got far enough to set it.
     */
    SLGData_Center data;
    /** a union, its city and the city's neutral outer neighbour */
    long victim, city, neighbour;

    @BeforeAll
    void setUp() throws Exception {
        old = ApplicationContext.getInstance().getOption();
        dir = Files.createTempDirectory("slg-data");
        // These two configs are copied unchanged; every config the expectations depend on is
        // written out below instead.
        for (String f : new String[]{"OpenConfig.json", "SlgResourceConfig.json"}) {
            Files.copy(Paths.get("config/data", f), dir.resolve(f));
        }
        // Instance 10061 carries openTime 1701, the event round() writes; test 11 expects flag
        // fights on map 10061.
        Files.writeString(dir.resolve("InstanceConfig.json"), "[{\"id\":10061,\"openTime\":1701}]");
        // Fixed sundry values the assertions rest on: 1134[0] in seconds, times 1000 plus two
        // days, is the open time asserted in test 1; 1134[1] limits a season to one round; 1138
        // sets the ring shares checked in test 31.
        Files.writeString(dir.resolve("SundryConfig.json"), """
                [{"id":1134,"effects":[1285761600,1]},{"id":1137,"effects":[3,4]},{"id":1138,"effects":[34,33,33]},
                 {"id":1144,"effects":[4]},{"id":1145,"effects":[20,20,20]},{"id":1149,"effects":[3,2,1]},
                 {"id":1153,"effects":[8]},{"id":1165,"effects":[1]}]""");
        // Port 0 asks the OS for a free port; the socket is closed again so the center's HTTP
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            httpPort = s.getLocalPort();
        }
        Path file = dir.resolve("slg.properties");
        // serverId 47007 matches the key the JDBC pool is registered under below. httpUser defines
        // one account, so the unauthenticated request in test 1 must get 401.
        Files.writeString(file, "serverType=7\nserverId=47007\nhttpPort=" + httpPort + "\nconfigDataPah=" + dir
                + "\nspringConfigFile=config/spring-http.xml\nhttpUser=admin:{noop}admin:ADMIN\n");
        ServerOption option = new ServerOption();
        option.build(file.toString());
        ApplicationContext.getInstance().init(option);
        // Starts with a round 30 to 60 minutes ahead, so event 1701 is still closed when test 4
        // opens the season.
        round(30, 60);
        JdbcTemplate db = new JdbcTemplate(new DruidConnectionPool("config/db-game.properties"));
        DruidDBPoolManager.add(47007, db);
        // Drops any stored center data so m.init in test 1 has to create it; test 1 asserts the
        // map starts empty.
        db.update("DELETE FROM system_data WHERE className = ?", SLGData_Center.class.getName());
        db.update("TRUNCATE TABLE rank_slg_union");
        db.update("TRUNCATE TABLE rank_slg_personal");
        // One leftover union row, so test 1 can show that the rank is built from the table. After
        // the season opens, test 4 counts exactly 3 rows, so this row is gone by then.
        db.update("INSERT INTO rank_slg_union(unionId, unionName, serverId) VALUES (?, ?, ?)", 4719999L, "旧", G1);
        CacheManager.getInstance().init();
        CacheManager.getInstance().registerPersistTask(new SystemDataPersistFactory());
        // TASK is private and static, so it is read by reflection with a null target.
        java.lang.reflect.Field f = SLGManager_Center.class.getDeclaredField("TASK");
        f.setAccessible(true);
        task = (SLGTask) f.get(null);
        server = new CenterServer(0);
        // The peers are not yet known to the center; test 2 registers them with their roles.
        g1 = new Peer(server);
        g2 = new Peer(server);
        fight = new Peer(server);
    }

    @AfterAll
    void tearDown() throws Exception {
        if (data != null) { // leave a fresh season behind for the next start
            data.clearData(0);
            data.setSeasonCount(1);
            data.setLastCheckSendSingleRewardsTime(0);
            new SystemDataPersistFactory().persist(data);
            JdbcUtil.update("TRUNCATE TABLE rank_slg_union");
            JdbcUtil.update("TRUNCATE TABLE rank_slg_personal");
        }
        ConfigDataManager.getInstance().reload("config/data");
        ApplicationContext.getInstance().init(old);
    }

    @Test
    @Order(1)
    void startCreatesDataStartsTaskAndHttpComputesSeasonAndBuildsRank() throws Exception {
        // The queue is captured before init so that only the task init schedules is picked out
        // below.
        BlockingQueue<Runnable> queue = ((ScheduledThreadPoolExecutor) ScheduleUtil.EVENT_DISPATCHER_EXECUTOR).getQueue();
        Set<Runnable> before = new HashSet<>(queue);
        m.init(ApplicationContext.getInstance().getOption());
        // Keeps the new entries whose delay is still over 15 s. Cancelling the one found means
        // tick() is the only thing that runs the task, so the tests control its timing.
        List<Runnable> started = queue.stream().filter(r -> !before.contains(r) && ((ScheduledFuture<?>) r).getDelay(TimeUnit.SECONDS) > 15).toList();
        assertEquals(1, started.size()); // SLGTask every 5 s after 20 s; this test runs the task itself
        ((ScheduledFuture<?>) started.get(0)).cancel(false);
        data = SystemDataManager.getInstance().getSystemData(SLGData_Center.class);
        assertTrue(data.getTerritories().isEmpty());
        // No season has closed yet, so the open time comes from sundry 1134[0]; test 34 traces the
        // same value.
        assertEquals(1285761600000L + 2 * DAY, m.getSeasonOpenTime()); // a Wednesday close opens on Friday
        // This constant is the close time while no round has ended, as test 34 shows for an
        // underway round.
        assertEquals(32503651200000L, m.getSeasonCloseTime());
        assertEquals("旧", m.getSlgRankInfoCenterToGame().getUnionRankAllAreaShow(0).getUnionName());
        URI uri = URI.create("http://127.0.0.1:" + httpPort + "/");
        // The 401 shows the HTTP server is listening and rejects a request without credentials.
        assertEquals(401, HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
    }

    @Test
    @Order(2)
    void registerTakesGameAndFightServersAndRefusesOtherTypes() {
        register(g1, G1, 1);
        register(g2, G2, 1);
        register(fight, FIGHT, 2);
        // A server of type 3 is sent but lands in neither map, as the two asserts below show.
        register(new Peer(server), 47301, 3);
        assertEquals(Set.of(G1, G2), m.getNormalServers().keySet());
        assertEquals(Set.of(FIGHT), m.getMapServers().keySet());
    }

    @Test
    @Order(3)
    void unionsAreStoredAndAcknowledged() {
        // Pairs of id and name; every union is sent with nbValue 1000 and openServerDay 30.
        unions(g1, G1, 901, A, "甲", B, "乙");
        unions(g2, G2, 902, C, "丙");
        acked(g1, 901);
        acked(g2, 902);
        assertEquals(Set.of(A, B, C), data.getUnionData().keySet());
        // The set of game servers that sent unions; test 32 shows the map size grows with it.
        assertEquals(Set.of(G1, G2), data.getServerIdSet());
    }

    @Test
    @Order(4)
    void seasonOpenEmptiesRanksCreatesMapWithCitiesAndSendsOpenAndRank() {
        // This stray personal row must be gone after the season opens (asserted below).
        JdbcUtil.update("INSERT INTO rank_slg_personal(roleId) VALUES (?)", 471009999L);
        tick();
        assertTrue(data.isSeasonOpen());
        // The opening tick builds a 6 by 6 grid, so 36 territories.
        assertEquals(6, data.getMaxX());
        assertEquals(36, data.getTerritories().size());
        for (long u : new long[]{A, B, C}) {
            // Each starting union gets one city in the outer area and is not stray.
            Territory c = territory(union(u).getCurOccupyTerritories().get(0));
            assertEquals(List.of(CITY, SLG_AREA.OUTER.areaType, u), List.of(c.getType(), c.getArea(), c.getBelongUnionId()));
            assertFalse(union(u).isStray());
            // Looks for a neutral outer cell at Manhattan distance 1 from the city. The first
            // union with such a cell becomes victim, and later tests reuse its city and that
            // neighbour. If no union has one, victim stays 0.
            Territory n = data.getTerritories().values().stream().filter(t -> t.isNeutralityType()
                    && t.getArea() == SLG_AREA.OUTER.areaType
                    && Math.abs(t.getX() - c.getX()) + Math.abs(t.getY() - c.getY()) == 1).findFirst().orElse(null);
            if (victim == 0 && n != null) {
                victim = u;
                city = c.getId();
                neighbour = n.getId();
            }
        }
        assertEquals(0, count("rank_slg_personal"));
        // One union row each for A, B and C.
        assertEquals(3, count("rank_slg_union"));
        got(g1, SeasonOpenMessage_CenterToGame.class);
        got(g2, SeasonOpenMessage_CenterToGame.class);
        // The rank push carries all three unions.
        assertEquals(3, got(g2, SLGRankInfoMessage_CenterToGame.class).getSLGRankInfo_CenterToGame().getUnionRankAllAreaShowCount());
    }

    @Test
    @Order(5)
    void mapGraphGoesToTheAskingServerWithSeasonInfo() {
        SLGMapGraphMessage_GameToCenter req = new SLGMapGraphMessage_GameToCenter();
        req.setSLGMapGraph_GameToCenter(SLGMapGraph_GameToCenter.newBuilder().setServerId(G2).build());
        g2.send(req);
        SLGMapGraph map = got(g2, SLGMapGraphMessage_CenterToGame.class).getSLGMapGraph();
        // Same grid as test 4, and still the first season.
        assertEquals(List.of(36, 6, 1), List.of(map.getTerritoryCount(), map.getMaxX(), map.getSeasonInfo().getSeasonCount()));
        assertEquals(m.getSeasonOpenTime(), map.getSeasonInfo().getSeasonOpenTime());
    }

    @Test
    @Order(6)
    void roundOpensWhenEvent1701Opens() throws Exception {
        // Window opened 5 minutes ago and ends in 30, so this tick sees event 1701 open.
        round(-5, 30);
        tick();
        assertTrue(data.isSingleOpen());
        assertEquals(List.of(1, SINGLE_STATE.UNDERWAY.state), List.of(data.getSingleRounds(), data.getSingleState()));
        SingleOpen_CenterToGame open = got(g1, SingleOpenMessage_CenterToGame.class).getSingleOpen_CenterToGame();
        // The round's end time sent to game servers is today's end of event 1701 as
        // InstanceManager computes it.
        assertEquals(InstanceManager.getInstance().getEventTimeToday(1701)[1], open.getEndTime());
        assertEquals(1, open.getSeasonInfo().getSlgSingleRound());
        got(g2, SingleOpenMessage_CenterToGame.class);
    }

    @Test
    @Order(7)
    void personalRankRowIsInsertedOnce() {
        // Same role sent twice with different names; the SELECT below finds the first name, so the
        // second report neither adds a row nor renames.
        personal(g2, R1, "张三", "丁", D, 903);
        personal(g2, R1, "李四", "丁", D, 904);
        personal(g1, R2, "赵六", "乙", B, 905);
        // acked skips acknowledgements with other ids while it waits for 903.
        acked(g2, 903);
        assertEquals("张三", JdbcUtil.query("SELECT roleName FROM rank_slg_personal WHERE roleId = ?", rs -> rs.getString(1), R1));
        // Two rows: R1 and R2.
        assertEquals(2, count("rank_slg_personal"));
    }

    @Test
    @Order(8)
    void attackRefusalsComeBackAndAnAllowedAttackCreatesTheFight() {
        // D has not been uploaded as a union yet, so the center refuses its attack with this text.
        attack(g2, D, neighbour);
        assertEquals("您的军团不能发起进攻", att(g2).getMsg());
        attack(peer(victim), victim, city);
        // A union attacking its own city gets the OWNER refusal.
        assertEquals(OWNER.msg, att(peer(victim)).getMsg());

        unions(g2, G2, 906, C, "丙", D, "丁"); // late union: stray, may take an outer neutral cell anywhere
        // A second fight server exists only to show that the attacks below still go to FIGHT.
        Peer fight2 = new Peer(server);
        register(fight2, FIGHT + 1, 2);
        // The channel of G2, so attackTerritory can be called directly as if G2 had sent it.
        Channel c = m.getNormalServers().get(G2).getChannels().iterator().next();
        synchronized (fight) { // the fight server's replies wait until both attacks are in
            CenterServer.driver.addCommand(new AbstractCommand() {
                @Override
                public void doAction() {
                    // Both calls run inside one driver command, so the second sees the fight the
                    // first created and joins it instead of starting another.
                    m.attackTerritory(c, D, R1, neighbour);
                    m.attackTerritory(c, D, R1, neighbour);
                }
            });
            Peer.drain();
        }
        CreateFightInstance_CenterToFight f = got(fight, CreateFightInstanceMessage_CenterToFight.class).getCreateFightInstance_CenterToFight();
        // beAttackUnionId is 0 because the cell is neutral; 501101 is the map id the cells carry.
        assertEquals(List.of(neighbour, 0L, 501101L), List.of(f.getTerritoryId(), f.getBeAttackUnionId(), (long) f.getMapId()));
        AttackTerritory_CenterToGame a = att(g2);
        // Fight type 1 is the attacker's side.
        assertEquals(List.of(1, FIGHT), List.of(a.getFightType(), a.getFightServerInfo().getServerId()));
        assertEquals(FIGHT, att(g2).getFightServerInfo().getServerId()); // the second attack joins the same fight
        // The join also produces a CreateFightInstance message on FIGHT.
        got(fight, CreateFightInstanceMessage_CenterToFight.class);
        assertTrue(fight2.received(CreateFightInstanceMessage_CenterToFight.class).isEmpty());
        // Two attacks on one cell raise the load of FIGHT by only one.
        assertEquals(1, m.getMapServers().get(FIGHT).getLoadValue());
        // Removing fight2 leaves FIGHT as the only fight server for test 11.
        m.getMapServers().remove(FIGHT + 1);
        // g1 is not part of the fight but still receives the partial map push with the cell marked
        // under attack.
        seen(g1, i -> i.getId() == neighbour && i.getStatus() == ALREADY_ATTACK.state);
    }

    @Test
    @Order(9)
    void gatherResultGivesTheCellToTheWinnerOnce() {
        NeutralInstanceGameCompleteMessage_FightToCenter msg = new NeutralInstanceGameCompleteMessage_FightToCenter();
        msg.setNeutralInstance_GameComplete_FightToCenter(NeutralInstance_GameComplete_FightToCenter.newBuilder().setTerritoryId(neighbour)
                .addUnionResult(NeutralInstance_UnionResult.newBuilder().setUnionId(D).setWin(true))
                .addPersonalAchievement(NeutralInstance_PersonalAchievement.newBuilder().setRoleId(R1).setScore(40)).build());
        // D wins the neutral cell and R1 scores 40.
        ask(fight, msg, 907);
        Territory t = territory(neighbour);
        // The stray D's first land becomes its city and is set to PRUNE (resting).
        assertEquals(List.of(D, (long) CITY, (long) PRUNE.state), List.of(t.getBelongUnionId(), (long) t.getType(), (long) t.getStatus()));
        assertFalse(union(D).isStray());
        NeutralInstance_GameComplete_CenterToGame r = got(g2, NeutralInstanceGameCompleteMessage_CenterToGame.class).getNeutralInstance_GameComplete_CenterToGame();
        assertEquals(List.of((long) GAME_COMPLETE_TYPE_CENTER_TO_GAME.GATHER.type, D), List.of((long) r.getType(), r.getWinUnionId()));
        // The same result is sent again; the score staying at 40 shows it is applied only once.
        fight.send(msg);
        assertEquals(40, score(R1));
    }

    @Test
    @Order(10)
    void restExpiryFreesTheCellDuringTheRound() throws Exception {
        // Lets more than a second pass before the next tick checks the rest set in test 9.
        Thread.sleep(1100);
        // With the last update time cleared, this tick runs the timed update that turns PRUNE back
        // to CAN_ATTACK.
        m.setSLGTaskUpdateTime(0);
        tick();
        assertEquals(CAN_ATTACK.state, territory(neighbour).getStatus());
        seen(g1, i -> i.getId() == neighbour && i.getStatus() == CAN_ATTACK.state);
    }

    @Test
    @Order(11)
    void flagAttackTellsAttackerAndDefender() {
        // D can reach the victim's city now because D's city, the former neighbour, is adjacent to
        // it.
        attack(g2, D, city);
        CreateFightInstance_CenterToFight f = got(fight, CreateFightInstanceMessage_CenterToFight.class).getCreateFightInstance_CenterToFight();
        // The defender is the victim, and the fight runs on map 10061, the instance tied to event
        // 1701.
        assertEquals(List.of(victim, 10061L), List.of(f.getBeAttackUnionId(), (long) f.getMapId()));
        assertEquals(1, att(g2).getFightType());
        // The defender's server is told too, with fight type 2.
        assertEquals(2, att(peer(victim)).getFightType());
        seen(g1, i -> i.getId() == city && i.getStatus() == ALREADY_ATTACK.state);
    }

    @Test
    @Order(12)
    void flagResultMovesTheCityAndLeavesTheLoserStray() {
        FlagInstanceGameCompleteMessage_FightToCenter msg = new FlagInstanceGameCompleteMessage_FightToCenter();
        msg.setFlagInstance_GameComplete_FightToCenter(FlagInstance_GameComplete_FightToCenter.newBuilder().setTerritoryId(city)
                .addUnionResult(FlagInstance_UnionResult.newBuilder().setUnionId(D).setWin(true))
                .addUnionResult(FlagInstance_UnionResult.newBuilder().setUnionId(victim).setWin(false))
                .addPersonalAchievement(FlagInstance_PersonalAchievement.newBuilder().setRoleId(R1).setScore(10)).build());
        // D wins and the victim loses; R1 scores 10 more.
        ask(fight, msg, 908);
        Territory t = territory(city);
        // D already has a city, so the captured cell becomes an ordinary Union territory, and the
        // victim, left with no land, turns stray.
        assertEquals(List.of(D, (long) TERRITORY_TYPE.Union.type), List.of(t.getBelongUnionId(), (long) t.getType()));
        assertTrue(union(victim).isStray());
        NeutralInstance_GameComplete_CenterToGame r = got(peer(victim), NeutralInstanceGameCompleteMessage_CenterToGame.class).getNeutralInstance_GameComplete_CenterToGame();
        assertEquals(List.of((long) GAME_COMPLETE_TYPE_CENTER_TO_GAME.FLAG.type, D, victim, victim),
                List.of((long) r.getType(), r.getWinUnionId(), r.getFailUnionId(), r.getOldOwnerUnionId()));
        // Scores add up: 40 from test 9 plus 10 is 50.
        assertEquals(50, score(R1));
        // The victim's territory count in the union rank falls to 0.
        assertEquals(0, (int) JdbcUtil.query("SELECT territoryCount FROM rank_slg_union WHERE unionId = ?", rs -> rs.getInt(1), victim));
    }

    @Test
    @Order(13)
    void abandonOfTheCityPromotesAnotherTerritory() {
        // The victim no longer owns its old city, so it is refused with NOT_OWNER.
        abandon(peer(victim), victim, city, 909);
        assertEquals(TerritoryAbandon.NOT_OWNER.msg, got(peer(victim), ReqAbandonMessage_CenterToGame.class).getAbandonCenterToGame().getMsg());
        // D gives up its city, the former neighbour.
        abandon(g2, D, neighbour, 910);
        assertEquals(TerritoryAbandon.OK.msg, got(g2, ReqAbandonMessage_CenterToGame.class).getAbandonCenterToGame().getMsg());
        acked(g2, 910);
        // The abandoned cell goes back to neutral on map 501101.
        assertEquals(List.of(0L, 501101L), List.of(territory(neighbour).getBelongUnionId(), (long) territory(neighbour).getMapId()));
        // D's remaining territory, the captured city, is promoted to CITY.
        assertEquals(CITY, territory(city).getType());
        assertEquals(List.of(city), union(D).getCurOccupyTerritories());
    }

    @Test
    @Order(14)
    void unionRankGoesToTheAskingServer() {
        // Called for its effect on g1's queued rank messages, so the got below takes the answer to
        // this request and not an earlier push.
        g1.received(SLGRankInfoMessage_CenterToGame.class);
        SLGUnionRankMessage_GameToCenter req = new SLGUnionRankMessage_GameToCenter();
        req.setSLGUnionRank_GameToCenter(SLGUnionRank_GameToCenter.newBuilder().setServerId(G1).build());
        g1.send(req);
        SLGRankInfo_CenterToGame rank = got(g1, SLGRankInfoMessage_CenterToGame.class).getSLGRankInfo_CenterToGame();
        assertEquals(3, rank.getUnionRankAllAreaShowCount());
        assertEquals(2, rank.getExtraUnionInfoAllAreaShowCount()); // A and B live on G1
    }

    @Test
    @Order(15)
    void nameChangesRenameUnionTerritoriesAndRanks() {
        // A union rename reaches the territory name, a partial map push to g1, and the union name
        // in the personal rank.
        rename(g2, SLG_MODIFY_NAME.UNION_CHANGE_NAME.modifyType, D, "丁丁", 0);
        assertEquals("丁丁", territory(city).getName());
        seen(g1, i -> i.getId() == city && "丁丁".equals(i.getName()));
        assertEquals("丁丁", JdbcUtil.query("SELECT unionName FROM rank_slg_personal WHERE roleId = ?", rs -> rs.getString(1), R1));
        rename(g2, SLG_MODIFY_NAME.ROLE_CHANGE_NAME.modifyType, R1, "王五", 0);
        // Rejoin under C; the row then carries the new role name together with C's name and id.
        rename(g2, SLG_MODIFY_NAME.JOIN_UNION_AGAIN.modifyType, R1, "丙", C);
        assertEquals("王五/丙/" + C, JdbcUtil.query("SELECT CONCAT(roleName, '/', unionName, '/', unionId) FROM rank_slg_personal WHERE roleId = ?",
                rs -> rs.getString(1), R1));
    }

    @Test
    @Order(16)
    void unionMergeKeepsTheLargerLandAndDropsTheSource() {
        // Both lands are copied before the merge, because the merge changes the live lists.
        List<Long> landA = new ArrayList<>(union(A).getCurOccupyTerritories()), landB = new ArrayList<>(union(B).getCurOccupyTerritories());
        SLGCombineUnionMessage_GameToCenter msg = new SLGCombineUnionMessage_GameToCenter();
        msg.setUnionCombineGameToCenter(UnionCombineGameToCenter.newBuilder().setServerId(G1).setTargetUnionId(A).setSourceUnionId(B)
                .setTargetIsJoin(true).setSourceIsJoin(true).setTargetName("甲").setSourceName("乙").build());
        ask(g1, msg, 911);
        assertFalse(data.getUnionData().containsKey(B));
        assertNull(SLGUtil.selectSLGRankByUnionId(B));
        // The larger land wins. If B held more cells, they move to A and A's list becomes B's;
        // otherwise B's cells become neutral (belong 0) and A keeps its own. With one cell each,
        // B's cell is freed.
        boolean moved = landB.size() > landA.size();
        for (long t : landB) {
            assertEquals(moved ? A : 0, territory(t).getBelongUnionId());
        }
        assertEquals(moved ? landB : landA, union(A).getCurOccupyTerritories());
        // R2, a member of B, is now ranked under A.
        assertEquals(A, (long) JdbcUtil.query("SELECT unionId FROM rank_slg_personal WHERE roleId = ?", rs -> rs.getLong(1), R2));
    }

    @Test
    @Order(17)
    void serverMergeMovesUnionRanksAndTerritories() {
        SLGCombineServerMessage_GameToCenter msg = new SLGCombineServerMessage_GameToCenter();
        // A is reported as now living on G2 under the name 甲三.
        msg.setCombineServer(CombineServer.newBuilder().setNowServerId(G2)
                .addUnionInfo(CombineServerUnionInfo.newBuilder().setUnionId(A).setUnionName("甲三")).build());
        ask(g2, msg, 912);
        assertEquals(G2, union(A).getServerId());
        assertEquals("甲三/" + G2, JdbcUtil.query("SELECT CONCAT(unionName, '/', serverId) FROM rank_slg_union WHERE unionId = ?", rs -> rs.getString(1), A));
        for (long t : union(A).getCurOccupyTerritories()) {
            // Each territory of A follows it to G2 and takes the new name.
            assertEquals(List.of(G2, "甲三"), List.of(territory(t).getServerId(), territory(t).getName()));
        }
    }

    @Test
    @Order(18)
    void disbandFreesTheUnionsLand() {
        List<Long> land = new ArrayList<>(union(C).getCurOccupyTerritories());
        SLGDisbandUnionMessage_GameToCenter msg = new SLGDisbandUnionMessage_GameToCenter();
        msg.setDisbandUnionMessage(DisbandUnionMessage.newBuilder().setUnionId(C).build());
        // C disbands; it leaves the union data and all its cells become neutral.
        ask(g2, msg, 913);
        assertFalse(data.getUnionData().containsKey(C));
        for (long t : land) {
            assertTrue(territory(t).isNeutralityType());
        }
    }

    @Test
    @Order(19)
    void unionMergeIntoAUnionThatDidNotJoinMovesTheSourcesLand() {
        List<Long> land = new ArrayList<>(union(A).getCurOccupyTerritories());
        SLGCombineUnionMessage_GameToCenter msg = new SLGCombineUnionMessage_GameToCenter();
        // E never joined, so its union data travel inside the merge message.
        msg.setUnionCombineGameToCenter(UnionCombineGameToCenter.newBuilder().setServerId(G2).setTargetUnionId(E).setSourceUnionId(A)
                .setTargetIsJoin(false).setSourceIsJoin(true).setTargetName("戊").setSourceName("甲三")
                .setUnionInfo(CombineUnionTargetUnion.newBuilder().setOpenServerDay(30)
                        .setUnionsData(UnionToCenter_GameToCenter.newBuilder().setUnionId(E).setUnionName("戊").setNbValue(1000))).build());
        ask(g2, msg, 914);
        assertFalse(data.getUnionData().containsKey(A));
        // The source's land moves to E whole, in the same order.
        assertEquals(land, union(E).getCurOccupyTerritories());
        assertFalse(union(E).isStray());
        for (long t : land) {
            assertEquals(E, territory(t).getBelongUnionId());
        }
    }

    @Test
    @Order(20)
    void roundCloseThenRankSyncThenRewards() throws Exception {
        // A window that ended 8 minutes ago; round() reports whether that window lies on today.
        boolean today = round(-40, -8);
        tick();
        assertFalse(data.isSingleOpen());
        assertEquals(SINGLE_STATE.end.state, data.getSingleState());
        // With one round per season, the round end is recorded here, and test 22 needs it to close
        // the season.
        assertTrue(data.getRecordSingleTime() > 0); // 1134[1] = 1 round per season
        got(g1, SingleCloseMessage_CenterToGame.class);
        got(g2, SingleCloseMessage_CenterToGame.class);
        g1.received(SLGRankInfoMessage_CenterToGame.class);
        // If the window fell on yesterday, the follow-up steps tied to today's round cannot be
        // checked, so the rest of the test is skipped.
        assumeTrue(today, "the rank sync and rewards follow a round that ended today");
        tick(); // 3..14 min after the round: rank rebuilt and sent to group 0 (G1, G2)
        got(g1, SLGRankInfoMessage_CenterToGame.class);
        // Moves the window so the round ended 20 minutes ago, in the reward stretch.
        assumeTrue(round(-50, -20), "the rewards follow a round that ended today");
        tick(); // 15..25 min after: rewards, every territory attackable again
        got(g1, SingleRewardMessage_CenterToGame.class);
        got(g2, SingleRewardMessage_CenterToGame.class);
        assertTrue(data.getTerritories().values().stream().allMatch(t -> t.getStatus() == CAN_ATTACK.state));
    }

    @Test
    @Order(21)
    void stopStoresTheMapForTheNextStart() {
        // Writes the data to system_data as JSON; the query below reads that row back.
        m.beforeShutdown();
        String json = JdbcUtil.query("SELECT data FROM system_data WHERE className = ?", rs -> rs.getString(1), SLGData_Center.class.getName());
        SLGData_Center stored = JSON.parseObject(json, SLGData_Center.class);
        assertEquals(data.getTerritories().keySet(), stored.getTerritories().keySet());
        // Ownership survives on each territory, even though the union's own list is stored empty.
        assertEquals(D, stored.getTerritories().get(city).getBelongUnionId());
        assertTrue(stored.getUnionData().get(D).getCurOccupyTerritories().isEmpty()); // rebuilt by init
    }

    @Test
    @Order(22)
    void seasonCloseClearsTheSeason() {
        // Pretends the last round ended a day ago. By the rule in test 34, the close time is
        // midnight after that day, so it has already passed.
        data.setRecordSingleTime(System.currentTimeMillis() - DAY);
        // Forces this tick to recompute the season times instead of using the cached ones.
        m.setLastComputeSeasonTime(0);
        tick();
        got(g1, SeasonCloseMessage_CenterToGame.class);
        got(g2, SeasonCloseMessage_CenterToGame.class);
        assertFalse(data.isSeasonOpen());
        assertTrue(data.getTerritories().isEmpty() && data.getUnionData().isEmpty() && data.getServerIdSet().isEmpty());
        // Closing bumps the season counter to 2.
        assertEquals(2, data.getSeasonCount());
    }

    @Test
    @Order(23)
    void aServerThatNeverAnswersIsNotCountedAsNotified() throws Exception {
        int dead = 47199;
        // A registered server with no channel, so every send to it fails.
        m.getNormalServers().put(dead, new Server(dead, 1, "127.0.0.1", 1)); // registered, no channel left
        try {
            SLGUtil.sendSeasonOpenMessage();
            SLGUtil.sendSeasonCloseMessage();
            SLGUtil.sendSingleOpenMessage();
            SLGUtil.sendSingleCloseMessage();
            SLGUtil.sendSeasonCloseMessageByServerId(dead);
            Thread.sleep(27000); // 5 tries of 5 s each
            SLGManager_Center.SendData sent = m.getSendData();
            for (Set<Integer> done : List.of(sent.getSeasonOpenSendSuccess(), sent.getSeasonCloseSuccess(), sent.getSingleOpenSuccess(),
                    sent.getSingleCloseSuccess())) {
                // After the retries, each success set holds only the two live servers, never the
                // dead one.
                assertEquals(Set.of(G1, G2), done);
            }
        } finally {
            m.getNormalServers().remove(dead);
        }
    }

    // ---------------- rules ----------------

    @Test
    @Order(30)
    void canAttackTerritoryRefusals() {
        // A bare 10 by 10 map, independent of the shared season data.
        SLGData_Center d = new SLGData_Center();
        d.setMaxX(10);
        d.setMaxY(10);
        // own at (9,0) and next at (9,1) are adjacent, far is 5 cells from own, mid lies in area
        // 2, and in sits at (5,5).
        Territory own = cell(d, 9, 0, 3), next = cell(d, 9, 1, 3), far = cell(d, 9, 5, 3), mid = cell(d, 8, 1, 2), in = cell(d, 5, 5, 3);
        // u becomes a normal union holding own as its city; s keeps its default status and the
        // check treats it as stray.
        SLGUnionData u = new SLGUnionData(), s = new SLGUnionData();
        u.setUnionId(4719001);
        u.setUnionStatus(UNION_STATE.NORMAL.unionState);
        // An id missing from the map must not break the checks on u.
        u.getCurOccupyTerritories().add(-1L); // a territory no longer on the map
        u.getCurOccupyTerritories().add(own.getId());
        own.distributeTerritory(CITY, 10061, G1, u.getUnionId(), "u");
        s.setUnionId(4719002);
        // Manager-wide attack registers; the finally block removes the entries added here so no
        // other test sees them.
        Map<Long, List<Long>> byUnion = m.getUnionAttackCount(), byCell = m.getTerritoryAttackCount();
        try {
            assertEquals(OK, SLGUtil.canAttackTerritory(d, next, u));
            assertEquals(OWNER, SLGUtil.canAttackTerritory(d, own, u));
            // far is 5 steps from own, too far for a settled union.
            assertEquals(Distance_Prevent, SLGUtil.canAttackTerritory(d, far, u));
            // mid lies in area 2, and the existing comment ties its opening to the round count
            // against 1137[0].
            assertEquals(Area_NOT_OPEN, SLGUtil.canAttackTerritory(d, mid, u)); // rounds < 1137[0]
            // The stray may take an outer neutral cell no matter how far away it is.
            assertEquals(OK, SLGUtil.canAttackTerritory(d, far, s));
            assertEquals(Stray_Prevent, SLGUtil.canAttackTerritory(d, in, s));
            assertEquals(Stray_Prevent, SLGUtil.canAttackTerritory(d, own, s));
            // Four unions already on next fill it.
            byCell.put(next.getId(), List.of(1L, 2L, 3L, 4L));
            assertEquals(Full_AttackUnion, SLGUtil.canAttackTerritory(d, next, u));
            // s is already attacking far. Attacking far again gives Neutrality; another cell gives
            // the stray attack limit.
            byUnion.put(s.getUnionId(), List.of(far.getId()));
            assertEquals(Neutrality, SLGUtil.canAttackTerritory(d, far, s));
            assertEquals(STRAY_ATT_COUNT_LIMIT, SLGUtil.canAttackTerritory(d, next, s));
            // next now belongs to another union; while it is under attack it cannot be hit, and
            // while resting it gives PRUNING.
            next.distributeTerritory(TERRITORY_TYPE.Union.type, 10061, G2, 4719003, "w");
            next.setStatus(ALREADY_ATTACK.state);
            assertEquals(Be_Attacking, SLGUtil.canAttackTerritory(d, next, u));
            next.setStatus(PRUNE.state);
            assertEquals(PRUNING, SLGUtil.canAttackTerritory(d, next, u));
            // u's list grows to 9 entries (the stale id, own and 1 to 7), enough to hit the
            // territory count limit.
            for (long i = 1; i < 8; i++) {
                u.getCurOccupyTerritories().add(i);
            }
            assertEquals(Territory_Count_Limit, SLGUtil.canAttackTerritory(d, next, u));
        } finally {
            byCell.remove(next.getId());
            byUnion.remove(s.getUnionId());
        }
    }

    @Test
    @Order(31)
    void areaRingsAreSquareBandsAroundTheCentre() {
        Map<Integer, Set<SLGPoint>> area = SLGUtil.createArea(3, 3); // 1138 = 34,33,33 % of the centre
        // Rings of 4, 12 and 20 cells add up to a 6 by 6 map: ring 1 is the centre 2 by 2, and
        // each further ring is the band around the one before.
        assertEquals(List.of(4, 12, 20), List.of(area.get(1).size(), area.get(2).size(), area.get(3).size()));
        // With the 6 by 6 side shown here, the centre block spans coordinates 2 and 3.
        assertEquals(Set.of(new SLGPoint(2, 2), new SLGPoint(2, 3), new SLGPoint(3, 2), new SLGPoint(3, 3)), area.get(1));
    }

    @Test
    @Order(32)
    void mapSideGrowsWithTheServers() {
        for (int i = 0; i < 10; i++) {
            // Runs on the shared data, emptied by test 22, so only these ten servers count.
            data.getServerIdSet().add(47400 + i);
        }
        m.createSLGMap(); // 10 servers x 4 cells: sqrt(40) -> 7 -> even 8
        assertEquals(8, data.getMaxX());
        assertEquals(64, data.getTerritories().size());
        // 48 of the 64 cells are outer, leaving 16 for the inner rings.
        assertEquals(48, data.getTerritories().values().stream().filter(t -> t.getArea() == 3).count());
    }

    @Test
    @Order(33)
    void canAbandonRefusals() {
        Territory t = new Territory();
        // An unowned area-3 cell that can be attacked.
        t.initUnionTerritory(3, 501101, CAN_ATTACK.state, 0, 0);
        SLGUnionData u = new SLGUnionData();
        u.setUnionId(4719201);
        SLGData_Center d = new SLGData_Center();
        // The checks come in order: missing data, missing union, missing territory, not owner, a
        // union that is not normal, under attack, then OK.
        assertEquals(TerritoryAbandon.FAIL, SLGUtil.canAbandon(null, t, u));
        assertEquals(TerritoryAbandon.NOT_EXTST_UNION, SLGUtil.canAbandon(d, t, null));
        assertEquals(TerritoryAbandon.NOT_EXIST_TERRITORY, SLGUtil.canAbandon(d, null, u));
        assertEquals(TerritoryAbandon.NOT_OWNER, SLGUtil.canAbandon(d, t, u));
        t.distributeTerritory(CITY, 10061, G1, u.getUnionId(), "u");
        assertEquals(TerritoryAbandon.STRAY, SLGUtil.canAbandon(d, t, u));
        u.setUnionStatus(UNION_STATE.NORMAL.unionState);
        t.setStatus(ALREADY_ATTACK.state);
        assertEquals(TerritoryAbandon.SOON_OPEN, SLGUtil.canAbandon(d, t, u));
        t.setStatus(PRUNE.state);
        assertEquals(TerritoryAbandon.OK, SLGUtil.canAbandon(d, t, u));
    }

    @Test
    @Order(34)
    void seasonTimeFollowsTheCloseWeekdayAndTheLastRound() {
        // Local midnight of a Wednesday, so the weekday rule does not depend on the machine's time
        // zone.
        long wed = ZonedDateTime.of(2026, 12, 16, 0, 0, 0, 0, ZoneId.systemDefault()).toInstant().toEpochMilli();
        data.setLastSeasonCloseTime(wed);
        assertEquals(wed + 2 * DAY, SLGUtil.getSLGSeasonOpenTime());
        data.setLastSeasonCloseTime(wed + 3 * DAY);
        // A Saturday close gives wed + 6 days, the following Tuesday.
        assertEquals(wed + 6 * DAY, SLGUtil.getSLGSeasonOpenTime());
        data.setLastSeasonCloseTime(wed + DAY);
        // A Thursday close is not accepted and throws.
        assertThrows(RpgException.class, SLGUtil::getSLGSeasonOpenTime);
        data.setLastSeasonCloseTime(0); // never closed: seeded from sundry 1134[0], in seconds
        assertEquals(1285761600000L + 2 * DAY, SLGUtil.getSLGSeasonOpenTime());
        data.setSingleRounds(1);
        data.setSingleState(SINGLE_STATE.end.state);
        data.setRecordSingleTime(wed + 20 * 3600000L);
        // After the last round ended at 20:00 on Wednesday, the season closes at the next
        // midnight.
        assertEquals(wed + DAY, SLGUtil.getSLGSeasonCloseTime());
        data.setSingleState(SINGLE_STATE.UNDERWAY.state);
        // While a round is still underway, the far-off close time applies.
        assertEquals(32503651200000L, SLGUtil.getSLGSeasonCloseTime());
    }

    // ---------------- helpers ----------------

    /**
     * Writes the round window from..to minutes around now, cut to today; one that starts tomorrow is on tomorrow's day,
     * one that ended before midnight on yesterday's. Returns whether it is on today.
     */
    boolean round(int from, int to) throws Exception {
        // Times are seconds of today's day; the end is capped at 23:59:59. Example: at 10:00 with
        // (-5, 30) the start is 35700 and the end 37800, written as 09:55 to 10:30 on today.
        int now = LocalTime.now().toSecondOfDay(), start = now + from * 60, end = Math.min(now + to * 60, 86399);
        // shift moves the day: -1 when the whole window ended before midnight, otherwise start /
        // 86400. Integer division truncates toward zero, so a negative start with a non-negative
        // end stays on today and is clipped to 00:00 below. back adds one day so a window from
        // yesterday gets valid clock times.
        int shift = end < 0 ? -1 : start / 86400, back = end < 0 ? 86400 : 0;
        // getValue runs 1 to 7 for Monday to Sunday; adding 7 before the modulo keeps a shift of
        // -1 from going negative, and Sunday comes out as 0. Example: at 00:05 with (-40, -8) the
        // end is -180, so shift is -1 and the window is 23:25 to 23:57 on yesterday.
        int day = (LocalDate.now().getDayOfWeek().getValue() + 7 + shift) % 7;
        Files.writeString(dir.resolve("EventTableConfig.json"), String.format("[{\"id\":1701,\"day\":\"%d\",\"startTime\":\"%s\",\"endTime\":\"%s\"}]",
                day, LocalTime.ofSecondOfDay(Math.max(start + back, 0) % 86400), LocalTime.ofSecondOfDay(end + back)));
        ConfigDataManager.getInstance().reload(dir.toString());
        return shift == 0;
    }

    void tick() {
        // Runs the task on the driver, where the center handles messages, and then drains the
        // peers.
        CenterServer.driver.addCommand(task);
        Peer.drain();
    }

    static <T extends AbstractMessage> T got(Peer p, Class<T> c) {
        // Waits up to 10 s, and fails with the class name if nothing comes.
        T t = p.await(c, 10000);
        assertNotNull(t, c.getSimpleName());
        return t;
    }

    /** Reads partial map pushes until one carries a territory that matches. */
    static void seen(Peer p, Predicate<TerritoryInfo> ok) {
        // Takes partial map pushes one by one and drops those that don't match; if none arrives
        // within 10 s, it fails.
        for (PartTerritoryChangeMessage_CenterToGame msg; (msg = p.await(PartTerritoryChangeMessage_CenterToGame.class, 10000)) != null; ) {
            if (msg.getSLGMapInfoChange().getTerritoryList().stream().anyMatch(ok)) {
                return;
            }
        }
        throw new AssertionError("no partial map with that territory");
    }

    /** Sends msg with that validateId and waits for its acknowledgement. */
    static void ask(Peer p, AbstractMessage msg, int validateId) {
        msg.setValidateId(validateId);
        p.send(msg);
        acked(p, validateId);
    }

    static void acked(Peer p, int validateId) {
        // Acknowledgements with other ids are dropped while waiting.
        for (ResValidateMessage r; (r = p.await(ResValidateMessage.class, 10000)) != null; ) {
            if (r.getValidateId() == validateId) {
                return;
            }
        }
        throw new AssertionError("no ResValidateMessage " + validateId);
    }

    static AttackTerritory_CenterToGame att(Peer p) {
        return got(p, AttackTerritoryMessage_CenterToGame.class).getAttackTerritory_CenterToGame();
    }

    Peer peer(long unionId) {
        // Only G1 and G2 are told apart; any other server id maps to g2.
        return union(unionId).getServerId() == G1 ? g1 : g2;
    }

    SLGUnionData union(long id) {
        return data.getUnionData().get(id);
    }

    Territory territory(long id) {
        return data.getTerritories().get(id);
    }

    static Territory cell(SLGData_Center d, int x, int y, int area) {
        Territory t = new Territory();
        // Every cell is made attackable on map 501101 and put into d under its own id.
        t.initUnionTerritory(area, 501101, CAN_ATTACK.state, x, y);
        d.getTerritories().put(t.getId(), t);
        return t;
    }

    static int count(String table) {
        // The table name is joined into the SQL directly; only fixed names are passed in.
        return JdbcUtil.query("SELECT COUNT(*) FROM " + table, rs -> rs.getInt(1));
    }

    static int score(long roleId) {
        return JdbcUtil.query("SELECT score FROM rank_slg_personal WHERE roleId = ?", rs -> rs.getInt(1), roleId);
    }

    static void register(Peer p, int id, int type) {
        // Domain and port are placeholders; nothing waits for a reply, so test 2 reads the result
        // from the manager.
        ReqRegisterServerMessage msg = new ReqRegisterServerMessage();
        msg.setRegisterServerRequest(RegisterServerRequest.newBuilder().setServerId(id).setServerType(type).setDomain("127.0.0.1").setPort(1).build());
        p.send(msg);
    }

    /** pairs of union id and name */
    static void unions(Peer p, int serverId, int validateId, Object... idAndName) {
        SendUnionToCenter_GameToCenter.Builder b = SendUnionToCenter_GameToCenter.newBuilder().setServerId(serverId).setOpenServerDay(30);
        // Arguments alternate a Long id and a String name; an odd count throws at idAndName[i +
        // 1].
        for (int i = 0; i < idAndName.length; i += 2) {
            b.addUnionsData(UnionToCenter_GameToCenter.newBuilder().setUnionId((Long) idAndName[i]).setUnionName((String) idAndName[i + 1]).setNbValue(1000));
        }
        SendUnionToCenterMessage_GameToCenter msg = new SendUnionToCenterMessage_GameToCenter();
        msg.setSendUnionToCenter_GameToCenter(b.build());
        msg.setValidateId(validateId);
        p.send(msg);
    }

    static void personal(Peer p, long roleId, String name, String unionName, long unionId, int validateId) {
        PersonalInfoRankMessage_GameToCenter msg = new PersonalInfoRankMessage_GameToCenter();
        msg.setArmyAttackRank(ArmyAttackRank.newBuilder().setRoleId(roleId).setRoleName(name).setCareer(1).setUnionName(unionName)
                .setServerId(unionId == D ? G2 : G1).setUnionId(unionId).setLevel(80).build());
        msg.setValidateId(validateId);
        p.send(msg);
    }

    static void attack(Peer p, long unionId, long territoryId) {
        AttackTerritoryMessage_GameToCenter msg = new AttackTerritoryMessage_GameToCenter();
        // Always sent as role R1 and without a validate id, so no acknowledgement follows.
        msg.setAttackTerritory_GameToCenter(AttackTerritory_GameToCenter.newBuilder().setAttackUnionId(unionId)
                .setAttackRoleId(R1).setBeAttackedTerritoryId(territoryId).build());
        p.send(msg);
    }

    static void abandon(Peer p, long unionId, long territoryId, int validateId) {
        ReqAbandonMessage_GameToCenter msg = new ReqAbandonMessage_GameToCenter();
        // Also sent as role R1.
        msg.setAbandonGameToCenter(AbandonGameToCenter.newBuilder().setRoleId(R1).setUnionId(unionId).setTerritoryId(territoryId).build());
        msg.setValidateId(validateId);
        p.send(msg);
    }

    static void rename(Peer p, int type, long id, String newName, long unionId) {
        SLGNameChangeMessage_GameToCenter msg = new SLGNameChangeMessage_GameToCenter();
        // Always sent from G2 with an empty old name.
        msg.setNameChangeGameToCenter(NameChangeGameToCenter.newBuilder().setType(type).setId(id).setServerId(G2)
                .setNewName(newName).setOldName("").setUnionId(unionId).build());
        p.send(msg);
    }
}

/*
 * Runs cross-server matchmaking from one shared instance: it records registered servers with their
 * versions and opening days, gathers match requests into player groups, pairs those groups into
 * games on a map server, and settles results. registerServer tags each channel with its server id,
 * and beginMatch needs that tag before it will build or extend a Group. doAction decides whether
 * matching is open and calls doMatch, which merges partial groups until they are full, pairs full
 * groups and hands each pair to createGame. allPlayers (by role id), allGroups (by group id) and
 * gameIdToGroups (game id to group ids) are shared by every path; a Player's group id is the link
 * into allGroups. gameComplete, cancelMatch, channelInactive and beforeShutdown remove players and
 * groups from these maps, and the map-server load goes down when groups or players are settled.
 */
package com.sh.centerServer.center;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Table;
import com.rpg.log.LogService;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.center.message.ReqCreateGameMessage;
import com.sh.centerServer.center.message.ReqSendPlayerMessage;
import com.sh.centerServer.center.message.ResBeginMatchMessage;
import com.sh.centerServer.center.message.ResCancelMatchMessage;
import com.sh.centerServer.center.message.ResMatchCompleteMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.common.config.ConfigDataManager;
import com.sh.commons.tuple.ThreeTuple;
import com.sh.commons.tuple.Tuple;
import com.sh.commons.tuple.TwoTuple;
import com.sh.communication.util.AttributeUtil;
import com.sh.game.config.model.InstanceConfig;
import com.sh.game.log.CrossServer3V3GameLog;
import com.sh.game.log.CrossServer3V3PlayerLog;
import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.system.instance.InstanceManager;
import com.sh.game.system.player.RoleManager;
import com.sh.game.util.IDUtil;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.TimeUtil;
import com.sh.game.util.Utils;
import com.sh.game.world.ServerOption;
import com.sh.game.world.SessionAttributeKey;
import com.sh.world.executor.AbstractCommand;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single instance serves every caller through getInstance; all match state lives in the instance
 * maps below, so any path that removes a player from allPlayers must also keep allGroups and
 * gameIdToGroups consistent with it.
 */
public class CenterManager extends AbstractCommand {
    private static final Logger log = LoggerFactory.getLogger(CenterManager.class);
    //每组队伍的人数
    public static int GROUP_SIZE_5V5 = 5;
    /**
     * These sizes are not final because init lowers both team sizes to 1, and the larger size to
     * 2, when the server option is in debug mode.
     */
    public static int GROUP_SIZE_3V3 = 3;
    //吃鸡组队模式，每组人数最多
    public static int GROUP_SIZE_CHICKEN_DINNER = 100;
    //吃鸡组队模式，匹配时，两组满人的设置上限
    public static final int GROUP_SIZE_CHICKEN_DINNER_HALF = 60;

    //5分钟之后，必须组队吃鸡
    public static final long CHICKEN_DINNER_LONG_TIME = 5 * 60 * 1000L;

    //只取最近5个能吃鸡的分段登陆服匹配吃鸡
    public static final int RECENT = 5;

    //每次匹配周期
    public static final int TIME_PER_TURN = 5 * 1000;

    /**
     * Built eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static final CenterManager INSTANCE = new CenterManager();

    /**
     * normalServers holds servers registered with any type other than 2, and mapServers holds type
     * 2; both are keyed by server id, so a server that registers again reuses its Server entry.
     */
    private Map<Integer, Server> normalServers = new ConcurrentHashMap<>();
    private Map<Integer, Server> mapServers = new ConcurrentHashMap<>();
    /**
     * The last version string each server reported. A server that never sent one has no entry
     * here, and checkServerVersion treats two such servers as compatible but one such server as
     * incompatible with any server that has a version.
     */
    private Map<Integer, String> serverVersion = new ConcurrentHashMap<>();
    //key:serverId value:开服时间
    private Map<Integer, Long> serverTime = new ConcurrentHashMap<>();
    //key:serverId value:开服天数，与开服时间同步改变
    private Map<Integer, Integer> serverDay = new ConcurrentHashMap<>();
    //所有组
    private Map<Long, Group> allGroups = new ConcurrentHashMap<>();
    //所有玩家
    private Map<Long, Player> allPlayers = new ConcurrentHashMap<>();
    //游戏ID和组是一对多关系
    private Multimap<Long, Long> gameIdToGroups = HashMultimap.create();
    //吃鸡队伍
    private Table<Long, Long, Player> chickenDinnerPlayers = HashBasedTable.create();

    /**
     * Maps a reported version string to the family it is compared under, filled in init. For
     * example "2.0.9_Task" maps to "2.0.9", so a server reporting "2.0.9_Task" can be matched with
     * one reporting "2.0.9".
     */
    private Map<String, String> versionToVersion = new ConcurrentHashMap<>();

    //上次检测吃鸡玩家的时间
    private long lastCheckTime = System.currentTimeMillis();

    /**
     * Written by doAction and read again inside the delayed clearing task it schedules; volatile
     * makes the latest value visible to that task.
     */
    private volatile boolean open;

    /**
     * Returns the shared instance; no other instance can be created.
     */
    public static CenterManager getInstance() {
        return INSTANCE;
    }

    private CenterManager() {}

    /**
     * Must run before matching starts: it adjusts the group sizes for debug mode, fills the
     * version aliases, and starts the periodic match task.
     */
    public void init(ServerOption option) {
        if (option.isDebug()) {
            GROUP_SIZE_5V5 = 1;
            GROUP_SIZE_3V3 = 1;

            GROUP_SIZE_CHICKEN_DINNER = 2;
        }

        versionToVersion.put("2.0.8", "2.0.8");
        versionToVersion.put("2.0.8.1", "2.0.8.1");
        versionToVersion.put("2.0.8.1_GFC", "2.0.8.1_GFC");
        versionToVersion.put("2.0.8.2", "2.0.8.2");
        versionToVersion.put("2.0.8.2_GFC", "2.0.8.2_GFC");
        versionToVersion.put("2.0.8.3", "2.0.8.3");
        versionToVersion.put("2.0.8.3_GFC", "2.0.8.3_GFC");
        versionToVersion.put("2.0.8.3_Task", "2.0.8.3");
        versionToVersion.put("2.0.9", "2.0.9");
        versionToVersion.put("2.0.9_Task", "2.0.9");
        versionToVersion.put("2.0.9_GFC", "2.0.9_GFC");
        versionToVersion.put("2.0.9_0522_FanTi", "2.0.9_0522_FanTi");
        versionToVersion.put("3.0.0", "3.0.0");
        versionToVersion.put("3.0.0_GFC", "3.0.0_GFC");
        versionToVersion.put("3.0.0_GFC_YUEYU", "3.0.0_GFC");
        versionToVersion.put("3.0.0_ios", "3.0.0_ios");
        versionToVersion.put("3.0.0_ios_GFC", "3.0.0_ios_GFC");
        versionToVersion.put("3.0.1", "3.0.1");
        versionToVersion.put("3.0.1_GFC", "3.0.1_GFC");
        versionToVersion.put("3.0.1_GFC_YUEYU", "3.0.1_GFC");
        versionToVersion.put("3.1.0", "3.1.0");
        versionToVersion.put("3.1.0_GFC", "3.1.0_GFC");
        versionToVersion.put("3.1.0_GFC_YUEYU", "3.1.0_GFC");
        versionToVersion.put("3.4.0_SSH", "3.4.0");
        // The task is built with this manager and first runs 10000 ms after init, then every
        // TIME_PER_TURN (5000 ms) at a fixed rate on the event dispatcher executor.
        ScheduleUtil.EVENT_DISPATCHER_EXECUTOR.scheduleAtFixedRate(new CenterMatchTask(CenterServer.driver, this),
                10000, TIME_PER_TURN, TimeUnit.MILLISECONDS);
    }

    /**
     * Binds a connecting server's channel to its server id. The Server object is created only on
     * the first registration for that id and type; later registrations add the new channel and
     * overwrite domain and port, and the version and opening time are refreshed only when the
     * request carries them.
     */
    public void registerServer(CrossServer3v3Protos.RegisterServerRequest request, Channel channel) {
        Map<Integer, Server> map;
        //2为地图服
        if (request.getServerType() == 2) {
            map = mapServers;
        } else {
            map = normalServers;
        }

        int serverId = request.getServerId();
        String host = request.getDomain();
        // Lookup happens only in the map chosen by type, so the same id registered with type 2 and
        // with another type yields two separate Server entries.
        Server server = map.get(serverId);
        if (server == null) {
            server = new Server(serverId, request.getServerType(), request.getDomain(), request.getPort());
            map.put(serverId, server);
        }

        if (request.hasVersion()) {
            String version = request.getVersion();
            serverVersion.put(serverId, version);
            log.info("afterRegisterServer serverId:{}  ,version:{}, serverType:{}", serverId, version, request.getServerType());
        } else {
            log.info("afterRegisterServer serverId:{} ,serverType:{},未更新", serverId, request.getServerType());
        }

        //1为游戏服，记录开服时间
        if (request.hasOpenTime() && request.getServerType() == 1) {
            long time = request.getOpenTime();
            serverTime.put(serverId, time);
            log.info("registerGameServerTime serverId:{} , time:{}", serverId, time);
        }

        // Channels accumulate on the Server, so it stays usable while any of its channels is
        // connected; channelInactive removes them one at a time.
        server.getChannels().add(channel);
        server.setDomain(host);
        server.setPort(request.getPort());

        // beginMatch reads this attribute back to learn which server a request came from and
        // rejects any channel that lacks it.
        AttributeUtil.set(channel, SessionAttributeKey.SERVERID, serverId);
        log.info("Server {} registered, serverType={}, host:port={}:{} channel={}", serverId, server.getServerType(), server.getDomain(), server.getPort(), channel);

        //一战到底排行榜
        if (com.sh.game.world.ApplicationContext.getInstance().isLadderCenterServer()) {
            // 将之前注册过的游戏服的数据发送给新上线的登录服
            LadderCenterManager.getInstance().afterRegisterServer(server,channel);
        }
    }

    /**
     * Builds one group from the roles in the request, or folds them into a group a role already
     * belongs to. Each role that is not already in a game gets a begin-match reply on the
     * requesting channel.
     */
    public void beginMatch(CrossServer3v3Protos.MatchInfo info, Channel channel) {
        if (!open) {
            log.error("不在开放时间, info={}, channel={}", info, channel);
        }

        Integer serverId = AttributeUtil.get(channel, SessionAttributeKey.SERVERID);
        if (serverId == null) {
            log.error("Begin match before channel registered, channel={}", channel);
            return;
        }

        // The group's start time is now; doMatch uses it for the match range and for the
        // waiting-time relief in checkServerTime.
        long now = System.currentTimeMillis();
        Group curGroup = new Group(now);
        curGroup.setGroupId(IDUtil.getNewId());
        curGroup.setMapId(info.getMapId());
        curGroup.setServerId(serverId);
        // Each role is either new, and added to the current group and to allPlayers, or already
        // known. A known role whose group has a map server gets its match-complete message again
        // and is skipped. Otherwise the current group is merged into the role's existing group,
        // and later roles in the same request join that existing group.
        for (CrossServer3v3Protos.RoleInfo roleInfo : info.getPlayersList()) {
            long roleId = roleInfo.getRoleId();
            Player player = allPlayers.get(roleId);
            if (player == null) {
                player = new Player();
                player.setRoleId(roleId);
                player.setScore(roleInfo.getScore());
                player.setCurWin(roleInfo.getCurWin());
                player.setNbValue(roleInfo.getNbValue());
                player.setServerId(serverId);
                player.setTeamId(roleInfo.getTeamId());
                player.setLeader(roleInfo.getIsLeader());
                player.setStartTime(now);
                curGroup.addPlayer(player);
                //role->player object->group object
                allPlayers.put(player.getRoleId(), player);
                log.info("Role {} begin Match, mapId={}", player, info.getMapId());
            } else {
                log.info("Role begin match twice, roleId={}", roleId);
                Group group = allGroups.get(player.getGroupId());
                if (group != null) {
                    // createGame sets a group's map server id, so finding that server here means
                    // the game for this group has already been created.
                    Server server = mapServers.get(group.getMapServerId());
                    if (server != null) {
                        //已经在游戏中
                        log.info("Begin Match already in game, player={}, server={}, group={}", player, server, group);
                        ResMatchCompleteMessage resMatchComplete = new ResMatchCompleteMessage();
                        resMatchComplete.setRegisterServerRequest(server.toServerInfo().setRoleId(player.getRoleId()).build());
                        player.sendMessage(resMatchComplete);
                        continue;
                    }

                    // curGroup is replaced by the older group, so the put at the end stores the
                    // older group under its own id and the fresh group id is never stored.
                    if (group.getGroupId() != curGroup.getGroupId()) {
                        group.merge(curGroup);
                        curGroup = group;
                    }
                }
            }

            // The reply goes on the request channel rather than through the Player, and is sent
            // for new roles and merged roles alike.
            ResBeginMatchMessage message = new ResBeginMatchMessage();
            message.setGroupIdInfo(player.toGroupIdInfo());
            channel.writeAndFlush(message);
        }
        // Empty when the request listed no roles, or when every role was already in a game;
        // nothing is stored in that case.
        if (curGroup.getPlayers().isEmpty()) {
            return;
        }
        // The flag records whether the group started with more than one player; doMatch reshuffles
        // players only between two full groups that both have this flag false.
        if (curGroup.getPlayers().size() > 1) {
            curGroup.setMultiPlayer(true);
        } else {
            curGroup.setMultiPlayer(false);
        }
        //该组队
        allGroups.put(curGroup.getGroupId(), curGroup);
    }

    /**
     * Variant without a reply channel, used by channelInactive and beforeShutdown; for an unknown
     * role it only logs.
     */
    public void cancelMatch(CrossServer3v3Protos.GroupIdInfo info) {
        cancelMatch(info, null);
    }

    /**
     * Outcomes in order: an unknown role is answered on the channel if one is given; a role with
     * no group gets a cancel reply and is dropped; a group already in a game resends the
     * match-complete message and cancels nothing; otherwise every member of the requester's team
     * leaves the group.
     */
    public void cancelMatch(CrossServer3v3Protos.GroupIdInfo info, Channel channel) {
        Player player = allPlayers.get(info.getRoleId());
        if (player == null) {
            log.error("Cancel match Player == null, roleId={}", info.getRoleId());
            if (channel != null) {
                ResCancelMatchMessage resCancelMatch = new ResCancelMatchMessage();
                resCancelMatch.setGroupIdInfo(info);
                channel.writeAndFlush(resCancelMatch);
            }
            return;
        }

        //该角色不在组中
        Group group = allGroups.get(player.getGroupId());
        if (group == null) {
            log.info("Group null cancel match, player={}", player);
            ResCancelMatchMessage resCancelMatch = new ResCancelMatchMessage();
            resCancelMatch.setGroupIdInfo(info);
            player.sendMessage(resCancelMatch);
            allPlayers.remove(player.getRoleId());
            return;
        }

        //组队中的某个角色已经进入战斗
        if (group.getGameId() != 0) {
            Server server = mapServers.get(group.getMapServerId());
            log.info("Group {} cancel match failed, player={}, server={}", group, player, server);
            if (server != null) {
                ResMatchCompleteMessage resMatchComplete = new ResMatchCompleteMessage();
                resMatchComplete.setRegisterServerRequest(server.toServerInfo().setRoleId(player.getRoleId()).build());
                player.sendMessage(resMatchComplete);
            }
            return;
        }

        // Matches are by team id, not by role: in a group holding teams 7, 7 and 9, a cancel from
        // a team 7 member removes both team 7 players, sends each a cancel reply, and leaves the
        // team 9 player waiting.
        Iterator<Player> iterator = group.getPlayers().values().iterator();
        while (iterator.hasNext()) {
            Player p = iterator.next();
            if (p.getTeamId() != player.getTeamId()) {
                continue;
            }

            ResCancelMatchMessage resCancelMatch = new ResCancelMatchMessage();
            resCancelMatch.setGroupIdInfo(p.toGroupIdInfo());
            p.sendMessage(resCancelMatch);
            allPlayers.remove(p.getRoleId());
            iterator.remove();
        }
        // The group record is deleted only when no player remains, so the rest of the group keeps
        // matching.
        if (group.getPlayers().isEmpty()) {
            allGroups.remove(group.getGroupId());
        }
        log.info("Group {} cancel match success, player={}, leftPlayers={}", group, player, group.getPlayers().keySet());
    }

    /**
     * Passes a player's user info to the map server running its game. It only forwards when the
     * player, its group, a non-zero game id and an active map server are all present; each missing
     * step is logged and the info is dropped.
     */
    public void forwardUserInfo(CrossServer3v3Protos.UserInfo info) {
        Player player = allPlayers.get(info.getRoleId());
        if (player == null) {
            log.info("Forward user info player = null, roleId={}", info.getRoleId());
            return;
        }
        Group group = allGroups.get(player.getGroupId());
        if (group == null) {
            log.info("Forward user info group = null, player={}", player);
            return;
        }
        if (group.getGameId() == 0) {
            log.info("Forward user info not in game, player={}, group={}", player, group);
            return;
        }
        Server server = mapServers.get(group.getMapServerId());
        if (server == null || !server.isActive()) {
            log.info("Forward user server not active, player={}, group={}, server={}", player, group, server);
            return;
        }
        ReqSendPlayerMessage reqSendPlayer = new ReqSendPlayerMessage();
        reqSendPlayer.setUserInfo(info);
        server.sendMessage(reqSendPlayer);
        log.info("Forward user success, player={}, server={}", player, server);

    }

    /**
     * Starts one game for one or two groups. It keeps the active map servers whose version is
     * compatible with group1's server, takes the least one by Server's natural ordering, gives
     * both groups one new game id, links them in gameIdToGroups, and sends the create request. It
     * then schedules the match-complete notices and raises the server load by the number of
     * players. It returns false only when no map server qualifies.
     */
    private boolean createGame(Group group1, Group group2) {
        //挑选地图服
        //检查通道是否可用
        log.info("Create game servers.size={}", mapServers.size());
        List<Server> servers = new ArrayList<>(mapServers.size());
        log.info("Create game servers.mapServers={}", mapServers);
        for (Server server : mapServers.values()) {
            if (server.isActive()) {
                //只使用版本兼容的地图服
                if(!checkServerVersion(group1.getServerId(), server.getServerId())) {
                    log.info("错误");
                    continue;
                }

                servers.add(server);
            }
        }
        if (servers.isEmpty()) {
            log.error("匹地图服务器都不可用");
            return false;
        }
        // Server must be Comparable for this natural ordering; the list is not empty at this
        // point, so min returns one of the qualifying servers.
        Server server = Ordering.natural().min(servers);
        long gameId = IDUtil.getNewId();
        // The load added is the total player count, for example 3 + 3 = 6 for two groups of three.
        int value = group1.size();
        group1.setGameId(gameId);
        if (group2 != null) {
            group2.setGameId(gameId);
            value += group2.size();
        }
        if (server != null && server.isActive()) {
            group1.setMapServerId(server.getServerId());
            gameIdToGroups.put(gameId, group1.getGroupId());
            CrossServer3v3Protos.CreateGameRequest.Builder builder = CrossServer3v3Protos.CreateGameRequest.newBuilder()
                    .setGameId(gameId)
                    .setMapId(group1.getMapId());
            for (Player player : group1.getPlayers().values()) {
                builder.addPlayers(player.toGroupIdInfo());
            }
            if (group2 != null) {
                group2.setMapServerId(server.getServerId());
                gameIdToGroups.put(gameId, group2.getGroupId());
                for (Player player : group2.getPlayers().values()) {
                    builder.addPlayers(player.toGroupIdInfo());
                }
            }
            ReqCreateGameMessage createGame = new ReqCreateGameMessage();
            createGame.setCreateGameRequest(builder.build());
            server.submitMessageAsync(createGame, 5);
            // One builder is shared by all notices; setRoleId is called before each build, so
            // every built message carries its own role id while the builder is reused.
            CrossServer3v3Protos.RegisterServerRequest.Builder serverInfo = server.toServerInfo();
            // The match-complete notices go out 2000 ms after the create request is submitted, to
            // the players the groups hold when the task runs.
            ScheduleUtil.schedule(new Runnable() {
                @Override
                public void run() {
                    for (Player player : group1.getPlayers().values()) {
                        ResMatchCompleteMessage resMatchComplete = new ResMatchCompleteMessage();
                        resMatchComplete.setRegisterServerRequest(serverInfo.setRoleId(player.getRoleId()).build());
                        player.sendSyncMessage(resMatchComplete, 5);
                    }
                    if (group2 != null) {
                        for (Player player : group2.getPlayers().values()) {
                            ResMatchCompleteMessage resMatchComplete = new ResMatchCompleteMessage();
                            resMatchComplete.setRegisterServerRequest(serverInfo.setRoleId(player.getRoleId()).build());
                            player.sendSyncMessage(resMatchComplete, 5);
                        }
                    }
                    log.info("Match complete send, group1={}, group2={}, players1={}, players2={}", group1, group2, group1.getPlayers().keySet(), group2 == null ? "" : group2.getPlayers().keySet());
                }
            }, 2000 , TimeUnit.MILLISECONDS);

            int loadValue = server.updateLoadValue(value);
            log.info("Create game, gameId={}, group1={}, group2={}, mapId={}, loadValue+={}, loadValue={}", gameId, group1, group2, group1.getMapId(), value, loadValue);

            //打印下等待时长
            long now = System.currentTimeMillis();
            log.info("Group wait time, groupId={}, waitTime={}, turn={}, mapId={}",
                    group1.getGroupId(), now - group1.getStartTime(), group1.getTurn(now), group1.getMapId());
            if (group2 != null) {
                log.info("Group wait time, groupId={}, waitTime={}, turn={}, mapId={}",
                        group2.getGroupId(), now - group2.getStartTime(), group2.getTurn(now), group2.getMapId());
            }
        } else {
            log.error("匹地图服务器都不可用");
            return false;
        }
        return true;
    }

    /**
     * Settles a whole game by id: each linked group is removed from allGroups, its size is taken
     * off its map server's load, and it is stamped with the end time. Each player result then
     * removes that player from allPlayers and updates it. One game log is written, combining the
     * first group's result object, every group's string and every player's result.
     */
    public void gameComplete(long gameId, long winSide, List<CrossServer3v3Protos.UpdateResult> results) {
        Collection<Long> groupIds = gameIdToGroups.get(gameId);
        log.info("Game complete, gameId={}, groups={}, winSide={}", gameId, groupIds, winSide);
        long now = System.currentTimeMillis();
        JSONObject resultObj = null;
        JSONArray array = new JSONArray();
        // When no groups are linked to the game id, resultObj stays null; the player results are
        // still applied, but only an error is logged instead of the game log.
        for (Long groupId : groupIds) {
            Group group = allGroups.remove(groupId);
            if (group == null) {
                log.error("Game complete, group=null, groupId={}, gameId={}", groupId, gameId);
                continue;
            }
            Server server = mapServers.get(group.getMapServerId());
            if (server == null) {
                log.error("Game complete server not find, serverId={}, gameId={}, groupId={}, mapId={}", group.getMapServerId(), gameId, groupId, group.getMapId());
            } else {
                int value = group.size();
                int loadValue = server.updateLoadValue(-value);
                log.info("Game complete serverId={}, loadValue-={}, gameId={}, groupId={}, loadValue={}, mapId={}", server.getServerId(), value, gameId, groupId, loadValue, group.getMapId());
            }

            group.setGameEndTime(now);

            if (resultObj == null) {
                resultObj = group.toResultString();
            }
            array.add(group.toGroupString());
        }

        JSONArray UpdateResultArray = new JSONArray();

        for (CrossServer3v3Protos.UpdateResult result : results) {
            // Removing the player lets it begin a new match. A result for a role that is not
            // present is logged and left out of UpdateResultArray.
            Player player = allPlayers.remove(result.getRoleId());
            if (player != null) {
                player.update(result);
                UpdateResultArray.add(toUpResultJson(result, player));
                LogService.submit(new CrossServer3V3PlayerLog(result.getRoleId(), gameId));
            } else {
                log.error("Game complete player not find, roleId={}, gameId={}, mapId={}", result.getRoleId(), gameId, result.getMapId());
            }
        }

        if (resultObj != null) {
            resultObj.put("GroupInfo", array);
            resultObj.put("UpdateResultArray", UpdateResultArray);
            LogService.submit(new CrossServer3V3GameLog(gameId, resultObj.toJSONString()));
        }else
            log.error("gameComplete() resultObj=null");
    }

    /**
     * Copies the result fields into one JSON object for the game log; hasPlayer records whether a
     * Player object was passed in.
     */
    private JSONObject toUpResultJson(CrossServer3v3Protos.UpdateResult result, Player player){
        JSONObject updateResultJson = new JSONObject();
        updateResultJson.put("roleId", result.getRoleId());   //玩家的roleId
        updateResultJson.put("win", result.getWin());    //是否胜利
        updateResultJson.put("score", result.getScore());  //获得积分
        updateResultJson.put("glory", result.getGlory());  //获得荣誉
        updateResultJson.put("isMVP", result.getIsMVP());
        updateResultJson.put("rank", result.getRank());
        updateResultJson.put("gate", result.getGate());
        updateResultJson.put("isPassive", result.getIsPassive());
        updateResultJson.put("killGuard", result.getKillGuardCount());
        updateResultJson.put("isSurrender", result.getIsSurrender());
        updateResultJson.put("figure",result.getFigure());
        if (player != null){
            updateResultJson.put("hasPlayer", true);
        }else{
            updateResultJson.put("hasPlayer", false);
        }
        return updateResultJson;
    }

    /**
     * Per-player settlement. A losing result takes the player out of allPlayers and out of its
     * group, drops a now-empty group from allGroups and gameIdToGroups, updates the player, parks
     * it in chickenDinnerPlayers, and takes one from its current map server's load. A winning
     * result settles only a player parked there earlier.
     */
    public void gameComplete(CrossServer3v3Protos.UpdateResult result) {
        //游戏胜利判断
        //吃鸡模式的失败玩家，等待超时或者下一次胜利之后，结算
        if (!result.getWin()) {
            Player player = allPlayers.remove(result.getRoleId());
            if (player == null) {
                log.error("Game complete player not find, roleId={}, teamId={}, mapId={}, win=false", result.getRoleId(), result.getTeamId(), result.getMapId());
                return;
            }
            Group group = allGroups.get(player.getGroupId());
            if (group != null) {
                group.getPlayers().remove(player.getRoleId());
                if (group.getPlayers().isEmpty()) {
                    allGroups.remove(group.getGroupId());
                    gameIdToGroups.remove(group.getGameId(), group.getGroupId());
                }
            } else {
                log.error("Game complete group not find, groupId={}, roleId={}, teamId={}, mapId={}", player.getGroupId(), player.getRoleId(), player.getTeamId(), result.getMapId());
            }

            player.update(result);
            // The table is keyed by role id and team id, so a later winning result must carry the
            // same team id or it is logged as not found.
            chickenDinnerPlayers.put(player.getRoleId(), player.getTeamId(), player);

            Server server = mapServers.get(player.getCurMapServerId());
            if (server != null) {
                int loadValue = server.updateLoadValue(-1);
                log.info("Chicken dinner complete serverId={}, loadValue-=1, gameId={}, roleId={}, groupId={}, loadValue={}, mapId={}",
                        server.getServerId(), group == null ? "null" : group.getGameId(), player.getRoleId(), player.getGroupId(), loadValue, result.getMapId());
            } else {
                log.error("Chicken dinner complete, server not find, serverId={}, gameId={}, roleId={}, groupId={}, mapId={}",
                        player.getCurMapServerId(), group == null ? "null" : group.getGameId(), player.getRoleId(), player.getGroupId(), result.getMapId());
            }
        } else {
            Player player = chickenDinnerPlayers.remove(result.getRoleId(), result.getTeamId());
            if (player == null) {
                log.error("Game complete player not find, roleId={}, teamId={}, mapId={}, win=true", result.getRoleId(), result.getTeamId(), result.getMapId());
                return;
            }
            player.update(result);
        }
    }

    /**
     * One match pass for a single map id, in two phases. First, each partial group absorbs
     * compatible partial groups, nearest in nb value first, until it is full. Then each full group
     * is paired with the compatible full group nearest in nb value, and the pair is passed to
     * createGame.
     */
    private void doMatch(int mapId) {
        List<Group> fullGroups = new ArrayList<>();
        List<Group> pendingGroups = new ArrayList<>();

        //更新开服天数
        checkServerDay();

        // Groups for other maps, and groups that already have a game id, are left out of both
        // lists.
        for (Group group : allGroups.values()) {
            if (group.getMapId() != mapId || group.getGameId() != 0) {
                continue;
            }
            if (group.isFull()) {
                fullGroups.add(group);
            } else {
                pendingGroups.add(group);
            }
        }

        long now = System.currentTimeMillis();
        for (int i = 0; i < pendingGroups.size(); i ++) {
            Group group = pendingGroups.get(i);
            int nbValue = group.getNbValue();
            // The match range comes from the group at the current time and is inclusive at both
            // ends; a candidate outside it is still accepted when isNBValueSuit holds.
            TwoTuple<Integer, Integer> range = group.getMatchValue(now);
            List<Group> otherGroups = new ArrayList<>();

            //多组遍历
            for (Group other : pendingGroups) {
                int otherNBValue = other.getNbValue();

                //check conditions
                if (other != group
                        && checkServerVersion(group.getServerId(), other.getServerId())
                        && checkServerTime(group.getServerId(), other.getServerId(), group.getStartTime())
                        && group.checkCanMerge(other)
                        && ( (otherNBValue >= range.getFirst() && otherNBValue <= range.getSecond()) || group.isNBValueSuit(other))) {
                    otherGroups.add(other);
                }
            }

            // Candidates are sorted so that those whose nb value is nearest this group's nb value
            // are merged first.
            NearestNbValueGroupComparator comparator = new NearestNbValueGroupComparator(nbValue);
            Collections.sort(otherGroups, comparator);

            for (Iterator<Group> iterator = otherGroups.iterator(); iterator.hasNext(); ) {
                Group other = iterator.next();
                // checkCanMerge is checked again because the group has grown with each merge
                // earlier in this loop.
                if (group.checkCanMerge(other)) {
                    group.merge(other);
                    iterator.remove();
                    // Removing an element at or before i shifts the current group left by one, so
                    // i is decremented to keep pointing at it. For example, with i = 3 and the
                    // merged group at index 1, the current group moves to index 2, i becomes 2,
                    // and the next outer step visits the element that followed it.
                    int index = pendingGroups.indexOf(other);
                    pendingGroups.remove(other);
                    allGroups.remove(other.getGroupId());
                    if (index <= i) {
                        i --;
                    }
                }
                // Once full, the group moves to fullGroups and leaves the pending list; i is
                // decremented so the outer i++ lands on the element that slid into its slot.
                if (group.isFull()) {
                    fullGroups.add(group);
                    pendingGroups.remove(group);
                    i --;
                    log.info("Group merge Full, group={}, players={}, mapId={}", group, group.getPlayers().keySet(), mapId);
                    break;
                }
            }
        }

        // Full groups are paired without checkCanMerge, using only the version, opening-day and nb
        // conditions.
        for (int i = 0; i < fullGroups.size(); i ++) {
            Group group1 = fullGroups.get(i);
            int nbValue = group1.getNbValue();
            TwoTuple<Integer, Integer> range = group1.getMatchValue(now);
            List<Group> otherGroups = new ArrayList<>();

            for (Group other : fullGroups) {
                int value = other.getNbValue();
                if (other != group1
                        && checkServerVersion(group1.getServerId(), other.getServerId())
                        && checkServerTime(group1.getServerId(), other.getServerId(), group1.getStartTime())
                        && ((value >= range.getFirst() && value <= range.getSecond()) || group1.isNBValueSuit(other))) {
                    otherGroups.add(other);
                }
            }

            if (otherGroups.isEmpty()) {
                continue;
            }
            NearestNbValueGroupComparator comparator = new NearestNbValueGroupComparator(nbValue);
            // Picks the candidate with the nb value nearest group1's.
            Group group2 = comparator.min(otherGroups);
            int index = fullGroups.indexOf(group2);
            fullGroups.remove(group1);
            fullGroups.remove(group2);
            // Both groups leave the list, so i is corrected for two removals. With [a, b, c, d], i
            // = 2 (c) and group2 = a at index 0, the list becomes [b, d] and i becomes 0, so the
            // next step visits d. With i = 0 (a) and group2 = c at index 2, i becomes -1, so the
            // next step visits b.
            i = i > index ? i - 2 : i - 1;
            // When neither group is flagged multi-player, all their players are pooled, sorted by
            // NBValueComparator and dealt again. In sorted order p1 to p6, group1 gets p1, p4 and
            // p5 and group2 gets p2, p3 and p6. The two groups then swap sides with a 50 percent
            // chance.
            if (!group1.isMultiPlayer() && !group2.isMultiPlayer()) {
                //1.NB值排序
                NBValueComparator nbValueComparator = new NBValueComparator();
                Map<Long, Player> group1Player = group1.getPlayers();
                Map<Long, Player> group2Player = group2.getPlayers();
                // group2's players are copied into group1's map and both maps are emptied, so the
                // deal below is the only thing that fills either group.
                group1Player.putAll(group2Player);
                List<Player> allPlayers = new ArrayList<>(group1Player.values());
                group1Player.clear();
                group2Player.clear();

                Collections.sort(allPlayers, nbValueComparator);

                int pos = 0;
                for (Player player : allPlayers) {
                    pos++;
                    if (pos == 1 || pos == 4 || pos == 5) {
                        group1.addPlayer(player);
                    } else if(pos == 2 || pos == 3|| pos == 6) {
                        group2.addPlayer(player);
                    }
                }

                if (Utils.isLuck(50)) {
                    Group temp = group1;
                    group1 = group2;
                    group2 = temp;
                }

            }
            // If createGame returns false at its empty-server check, no game id has been set, so
            // both groups stay in allGroups and are considered again on the next pass.
            if (createGame(group1, group2)) {
                group1.setMatchEndTime(now);
                group2.setMatchEndTime(now);
                log.info("CreateGame success, baseGroup={}, pendGroup={}, mapId={}", group1, group2, mapId);
            } else {
                log.error("CreateGame fail, baseGroup={}, pendGroup={}, mapId={}", group1, group2, mapId);
            }
        }
        log.info("After match fullGroups={}, mapId={}", fullGroups.size(), mapId);
    }

    /**
     * Compatibility rules in order: both versions unknown is compatible; only one unknown is not;
     * equal strings are compatible. If both are aliased, the aliases must match; if only one is
     * aliased, the other's raw string must equal that alias. Example: "3.4.0_SSH" against "3.4.0"
     * aliases only the first, to "3.4.0", and "3.4.0" equals it, so they match.
     */
    private boolean checkServerVersion(int thisId, int otherId) {
        String version1 =  getServerVersion().get(thisId);
        String version2 =  getServerVersion().get(otherId);

        if (null == version1 && null == version2)    //都为null？
            return true;

        if(null == version2 || null == version1)    //有为null？
            return false;

        //版本相同
        if (version1.equals(version2))
            return true;

        String v1 =  getVersionToVersion().get(version1);
        String v2 =  getVersionToVersion().get(version2);

        if(null != v1 && null != v2){
            return v1.equals(v2);

        }else if(null == v1 && null == v2)
            return version1.equals(version2);

        else if(null == v2)
            return version2.equals(v1);
        else
            return v2.equals(version1);

    }

    //更新开服天数
    public void checkServerDay(){
        // Each day count is the interval from getLogicIntervalDays plus one, so an interval of 0
        // gives day 1. doMatch runs this before filtering, so the counts are fresh for each pass.
        long time = System.currentTimeMillis();
        for(Map.Entry<Integer, Long> entry: getServerTime().entrySet()){
            getServerDay().put(entry.getKey(), TimeUtil.getLogicIntervalDays(time,entry.getValue()) + 1);
        }
    }

    //检测是否符合匹配条件(只允许一段时间内互匹)
    public boolean checkServerTime(int thisId, int otherId, long time){
        // Servers on day 20 or less match only servers below day 20, until this group has waited
        // longer than the configured number of seconds; after that they match anyone. Servers
        // above day 20 match only servers above day 20, with no time relief. Example: day 20
        // against day 20 is refused until the wait has passed. A server with no opening time counts
        // as day 0.
        Integer day1 =  getServerDay().getOrDefault(thisId, 0);
        Integer day2 =  getServerDay().getOrDefault(otherId, 0);

        if (day1 <= 20){
            //等待超过该秒数后不再限制匹配对象
            int setTime = RoleManager.getMoYuSundryConfigEffect(1591,
                    0, 180);
            // doMatch passes the group's start time, so cha1 is how long this group has waited.
            // The relief applies only to thisId's side, so the check is asymmetric: a day-25 group
            // never accepts a day-10 group, while the day-10 group may accept the day-25 group
            // once it has waited long enough.
            long cha1 = System.currentTimeMillis()- time;   //查询参加跨服匹配的人,匹配中在等待的时间
            long cha2 = setTime * 1000L;

            if (cha1 > cha2){   //等待的时间太长
                return true;

            }else{  //检测匹配的对象是否也是以前的服务器
                return day2 < 20;
            }

        }else{
            //检测另一个需要匹配的服的开服天数
            return day2 > 20;
        }
    }

    /**
     * Handles the loss of one channel. A map server left with no active channel has every group
     * assigned to it removed from allGroups, and its players are given a losing result. A non-map
     * server left inactive has each of its players cancelled. An id found in neither map is
     * ignored.
     */
    public void channelInactive(int serverId, Channel channel) {
        if (mapServers.containsKey(serverId)) {
            Server server = mapServers.get(serverId);
            server.channelDisconnect(channel);
            if (!server.isActive()) {
                log.error("地图服{}下线", server);
                // One builder is reused, with the role id set before each build, so each player
                // receives its own losing result.
                CrossServer3v3Protos.UpdateResult.Builder updateResult = CrossServer3v3Protos.UpdateResult.newBuilder().setWin(false);
                for (Iterator<Group> iterator = allGroups.values().iterator(); iterator.hasNext(); ) {
                    Group group = iterator.next();
                    if (group.getMapServerId() != serverId) {
                        continue;
                    }
                    // Removing through the iterator of the values view deletes the group's entry
                    // from allGroups.
                    iterator.remove();
                    log.error("Group {}, 提前通知结果", group);
                    for (Player player : group.getPlayers().values()) {
                        player.update(updateResult.setRoleId(player.getRoleId()).build());
                    }
                }
            }
        } else {
            Server server = normalServers.get(serverId);
            if (server == null) {
                return;
            }
            server.channelDisconnect(channel);
            if (!server.isActive()) {
                log.info("游戏服{}下线", server);
                // cancelMatch removes entries from allPlayers during this loop; ConcurrentHashMap
                // iterators are weakly consistent and do not throw on that.
                for (Player player : allPlayers.values()) {
                    if (player.getServerId() != serverId) {
                        continue;
                    }
                    cancelMatch(player.toGroupIdInfo());
                }
            }
        }
    }

    /**
     * Acts only while matching is open: players in groups that already have a game receive a
     * losing result, then every tracked player goes through cancelMatch. For in-game groups,
     * cancelMatch resends match-complete rather than removing anyone.
     */
    public void beforeShutdown() {
        log.info("Before shutdown");
        if (open) {
            CrossServer3v3Protos.UpdateResult.Builder updateResult = CrossServer3v3Protos.UpdateResult.newBuilder().setWin(false);
            for (Group group : allGroups.values()) {
                if (group.getGameId() != 0) {
                    for (Player player : group.getPlayers().values()) {
                        player.update(updateResult.setRoleId(player.getRoleId()).build());
                    }
                }
            }
            for (Player player : allPlayers.values()) {
                cancelMatch(player.toGroupIdInfo());
            }
        }
    }

    /**
     * The first flag comes from instance config 1006, and the second and third both come from
     * config 1010.
     */
    private ThreeTuple<Boolean, Boolean, Boolean> checkTime() {
        InstanceConfig instanceConfig5v5 = ConfigDataManager.getInstance().getById(InstanceConfig.class, 1006);
        InstanceConfig instanceConfig3v3 = ConfigDataManager.getInstance().getById(InstanceConfig.class, 1010);
        boolean open3v3 = InstanceManager.getInstance().isInstanceOpen(instanceConfig3v3);
        return Tuple.tuple(InstanceManager.getInstance().isInstanceOpen(instanceConfig5v5),open3v3,open3v3);
    }

    /**
     * Sets the load of every map server to zero; the delayed clearing task in doAction calls this
     * after it empties the match maps.
     */
    public void clearMapLoad() {
        for (Server server : mapServers.values()) {
            server.setLoadValue(0);
        }
    }

    /**
     * Matching is open when any of the three flags is true. On a change from open to closed, a
     * clearing task is scheduled 20 minutes later and does nothing if matching has reopened by
     * then. While open, a match pass for map 1010 runs only when the second flag is true.
     */
    public void doAction() {
        ThreeTuple<Boolean, Boolean, Boolean> t = checkTime();
        boolean currentIsOpen = t.getFirst()  || t.getSecond() || t.getThird();

        if (open != currentIsOpen) {
            open = currentIsOpen;
            if (!open) {
                log.info("Closing match...");
                ScheduleUtil.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (open) {
                            return;
                        }
                        // Empties every match collection and map load at once, so players still
                        // waiting lose their entries without any cancel reply.
                        allGroups.clear();
                        allPlayers.clear();
                        gameIdToGroups.clear();
                        chickenDinnerPlayers.clear();
                        clearMapLoad();
                        log.info("AllGroups cleared");
                    }
                }, 20L , TimeUnit.MINUTES);
            }
        }
        if (open) {
            if(t.getSecond())
                doMatch(1010);
        }
    }

    /**
     * These getters return the live collections, not copies, so callers that change them change
     * the manager's state.
     */
    public Map<Integer, Server> getNormalServers() {
        return normalServers;
    }

    public Map<Integer, Server> getMapServers() {
        return mapServers;
    }

    public Map<Integer, String> getServerVersion() {
        return serverVersion;
    }

    public Map<Integer, Long> getServerTime() {
        return serverTime;
    }

    public Map<Integer, Integer> getServerDay() {
        return serverDay;
    }

    public Map<Long, Group> getAllGroups() {
        return allGroups;
    }

    public Map<Long, Player> getAllPlayers() {
        return allPlayers;
    }

    public Multimap<Long, Long> getGameIdToGroups() {
        return gameIdToGroups;
    }

    public Table<Long, Long, Player> getChickenDinnerPlayers() {
        return chickenDinnerPlayers;
    }

    /**
     * The live alias map that checkServerVersion reads.
     */
    public Map<String, String> getVersionToVersion() { return versionToVersion; }

    /**
     * Holds the time set when the instance was built.
     */
    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Reflects the value doAction last computed.
     */
    public boolean isOpen() {
        return open;
    }
}

/*
 * Keeps the center server's cross-server ladder state in one eagerly built singleton and routes
 * ladder messages to their processor classes. The state is the teams waiting to be matched with
 * their entry times, the game id to team id links, the matched team pairs and the champion pairs.
 * Handlers and the scheduled matching task reach this state through the accessors, which return
 * the live collections rather than copies. init starts the HTTP service and schedules
 * CenterMatchTask with the shared LadderCenterTask. afterRegisterServer and
 * broadcastTopTeamToServers push team status and top-team data, built with the current status, to
 * game servers.
 */
package com.sh.centerServer.ladderCenter;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.CenterMatchTask;
import com.sh.centerServer.center.Server;
import com.sh.centerServer.http.HttpServer;
import com.sh.centerServer.ladderCenter.processors.BetCenterProcessor_GameToCenter;
import com.sh.centerServer.ladderCenter.processors.DrawTop16CenterProcessor_GameToCenter_CenterSelf;
import com.sh.centerServer.ladderCenter.processors.LadderGameCompleteProcessor_FightToCenter;
import com.sh.centerServer.ladderCenter.processors.RegisterTeamCenterProcessor_GameToCenter;
import com.sh.centerServer.ladderCenter.processors.StartMatchingCenterProcessor_GameToCenter;
import com.sh.centerServer.ladderCenter.processors.StopMatchingCenterProcessor_GameToCenter;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterTask;
import com.sh.commons.tuple.TwoTuple;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderLocalManager;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.message.TopTeamsInfoMessage_CenterToGame;
import com.sh.game.system.crossServerLadder.message.UpdateLadderTeamStatusMessage_CenterToGame;
import com.sh.game.util.ScheduleUtil;
import com.sh.game.util.Utils;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import io.netty.channel.Channel;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LadderCenterManager {

	private final static Logger log = LoggerFactory.getLogger(LadderCenterManager.class);

	/**
	 * Period of the matching task in milliseconds, so with 5 * 1000 the task runs every 5000 ms
	 * after its first start.
	 */
	private final static int INTERVAL = 5 * 1000;

	private static final LadderCenterManager INSTANCE = new LadderCenterManager();

	public static LadderCenterManager getInstance() {
		return INSTANCE;
	}

	private LadderCenterManager() {
	}

	/**
	 * The same task instance is handed to every CenterMatchTask run scheduled in init.
	 */
	private LadderCenterTask ladderCenterTask = new LadderCenterTask();

	/**
	 * Stays -1 until setStatus is called, and is passed to toTopTeamsInfo whenever top-team data
	 * is built.
	 */
	private int status = -1;

	/**
	 * 跨服天梯活动状态
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 正在寻找匹配的队伍<TeamId, EnterTimes>
	 */
	private ConcurrentMap<Long, Long> matchingTeams = new ConcurrentHashMap<>();

	/**
	 * gameId与teamId映射
	 */
	private SetMultimap<Long, Long> gameIdToTeamIds = Multimaps.synchronizedSetMultimap(HashMultimap.create());

	/**
	 * 存放成功匹配的队伍<TeamId, MatchedTeamID>
	 */
	private Multimap<Long, Long> matchedTeams = HashMultimap.create();

	/**
	 * 记录冠军队伍
	 */
	private List<TwoTuple<LadderTeam, LadderTeam>> championTeams = new CopyOnWriteArrayList<>();

	/**
	 * Returns the live list, so a caller's adds or clears change the manager's state; being
	 * copy-on-write, it can be iterated while another thread adds a pair.
	 */
	public List<TwoTuple<LadderTeam, LadderTeam>> getChampionTeams() {
		return championTeams;
	}

	/**
	 * Returns the live multimap that clearMatchedTeams empties, so entries callers put here are
	 * the ones that clear removes.
	 */
	public Multimap<Long, Long> getMatchedTeams() {
		return matchedTeams;
	}

	/**
	 * 初始化方法
	 */
	public void init(ServerOption option) throws Exception {

		// 启动web端服务
		HttpServer.start(option.getSpringConfigFile());

		// 匹配任务类每隔五秒执行一次
		ScheduleUtil.EVENT_DISPATCHER_EXECUTOR.scheduleAtFixedRate(new CenterMatchTask(CenterServer.driver, ladderCenterTask), 20 * 1000, INTERVAL, TimeUnit.MILLISECONDS);

		// Runs only after the HTTP service has started and the match task is scheduled, with its
		// first run 20000 ms after init and then every INTERVAL; if HttpServer.start throws, init
		// stops before this line.
		LadderLocalManager.getInstance().initScheduleTask();
	}

	/**
	 * 关服调用
	 */
	public void beforeShutdown() {
		log.info("Before shutdown");
		// Persists cached data before the process stops; nothing else in the manager is saved
		// here.
		CacheManager.getInstance().store();
	}

	/**
	 * 服务器注册回调
	 */
	public void afterRegisterServer(Server server, Channel channel) {
		// 向连接的服务器发送队伍状态和前16名数据
		if (server.getServerType() == 1) {
			// Only servers of type 1 get data; a registration of any other type sends nothing.
			SystemCrossServerLadderData_LadderCenter data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);

			if (data == null) {
				// The logged type is this center's own server type from ApplicationContext, not
				// the type of the server that registered.
				log.error("LadderData == null, serverType={}", ApplicationContext.getInstance().getServerType());
				return;
			}

			// 发送当前存在服务器的队伍状态信息
			for (LadderTeam team : data.getAllTeams().values()) {
				// Picks only teams owned by the registering server and writes one status message
				// per team straight to its channel.
				if (team.getServerId() == server.getServerId()) {
					UpdateLadderTeamStatusMessage_CenterToGame res = new UpdateLadderTeamStatusMessage_CenterToGame();
					res.setUpdateLadderTeamStatusInfo(team.toTeamStatusInfo());
					channel.writeAndFlush(res);
				}

			}

			// The top-team message is sent even when no team matched the server, after all the
			// status messages.
			TopTeamsInfoMessage_CenterToGame res = new TopTeamsInfoMessage_CenterToGame();
			res.setTopTeamsInfo(data.toTopTeamsInfo(status));
			channel.writeAndFlush(res);
		}

	}

	/**
	 * 向所有服务器广播前16名信息
	 * 
	 * @param data
	 */
	public void broadcastTopTeamToServers(SystemCrossServerLadderData_LadderCenter data) {
		// Reads status through the singleton, which is this same instance, so the value equals the
		// field.
		int status = getInstance().getStatus();
		TopTeamsInfoMessage_CenterToGame res = new TopTeamsInfoMessage_CenterToGame();
		res.setTopTeamsInfo(data.toTopTeamsInfo(status));
		// Every normal server gets the same message object built once above.
		for (Server server : CenterManager.getInstance().getNormalServers().values()) {
			server.sendMessage(res);
		}
	}

	/**
	 * 添加队伍到匹配列表中
	 * 
	 * @param teamId
	 */
	public void addMatchingTeam(long teamId) {
		// putIfAbsent keeps the first entry time, so a team added at t=1000 and added again at
		// t=6000 still records 1000.
		matchingTeams.putIfAbsent(teamId, System.currentTimeMillis());
	}

	/**
	 * 删除匹配中的队伍
	 * 
	 * @param teamId
	 */
	public void removeMatchingTeam(long teamId) {
		// Logs the caller's stack on each removal so the code path that dropped a team from
		// matching can be traced.
		log.info("removeMatchingTeam stack={}", Utils.getStackTrace());
		matchingTeams.remove(teamId);
	}

	/**
	 * 清除等待匹配的队伍信息
	 */
	public void clearMatchingTeams() {
		matchingTeams.clear();
	}

	/**
	 * 清理匹配成功的队伍
	 */
	public void clearMatchedTeams() {
		matchedTeams.clear();
	}

	/**
	 * 清理比赛id与队伍ID的映射
	 */
	public void clearGameIdToTeamIds() {
		gameIdToTeamIds.clear();
	}

	public void addGameToTeam(long gameId, long teamId) {
		// Logs the caller's stack for each link so the code path that created it can be traced.
		log.info("addGameToTeam gameId={} teamId={} stack={}", gameId, teamId, Utils.getStackTrace());
		// As a set multimap, adding the same gameId and teamId pair twice keeps one entry.
		gameIdToTeamIds.put(gameId, teamId);
	}

	public void removeGameToTeam(long gameId, long teamId) {
		// Removes only this pair; other teams linked to the same gameId stay.
		gameIdToTeamIds.remove(gameId, teamId);
	}

	public void clearChampionTeam() {
		championTeams.clear();
	}

	public void addChampionTeam(TwoTuple<LadderTeam, LadderTeam> pairs) {
		championTeams.add(pairs);
	}

	public ConcurrentMap<Long, Long> selectMatchingTeams() {
		// Hands out the live map, not a copy; since it is a ConcurrentHashMap, the match task can
		// iterate it while teams are added or removed.
		return matchingTeams;
	}

	/**
	 * 发送异步消息到指定服
	 * 
	 * @param msg
	 */
	public void sendAsyncMsgToServer(int serverId, AbstractMessage msg) {
		// An unknown serverId raises RpgException, which is caught here, so the message is dropped
		// with only a printed stack trace and the caller is not told.
		try {
			Server server = CenterManager.getInstance().getNormalServers().get(serverId);
			if (server == null) {
				throw new RpgException("数据错误");
			}
			server.sendMessage(msg);
		} catch (RpgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送同步消息到指定服
	 * 
	 * @param msg
	 */
	public void sendSyncMsgToServer(int serverId, final AbstractMessage msg, int retry) {
		// The server lookup runs on the calling thread, and a missing server is handled like the
		// async case.
		try {
			Server server = CenterManager.getInstance().getNormalServers().get(serverId);
			if (server == null) {
				throw new RpgException("数据错误");
			}
			// 异步发送消息, 不能阻塞线程.
			ScheduleUtil.cachedThreadPool.submit(() -> {
				server.sendSyncMessage(msg, retry);
			});
		} catch (RpgException e) {
			e.printStackTrace();
		}
	}

	public void registerTeam_GameToCenter(LadderProtos.ServerLadderTeamsInfo info, Channel channel) {
		// The channel is passed so the processor can reply to the server that registered.
		RegisterTeamCenterProcessor_GameToCenter.process(info, channel);
	}

	public void startMatching_GameToCenter(LadderProtos.BattlefieTeamInfo teamInfo, Channel channel) {
		StartMatchingCenterProcessor_GameToCenter.process(teamInfo, channel);
	}

	public void stopMatching_GameToCenter(long teamId, Channel channel) {
		StopMatchingCenterProcessor_GameToCenter.process(teamId, channel);
	}

	public void drawTop16(long teamId, boolean sendMsg) {
		try {
			// Any exception from the processor is printed and swallowed, so callers never see a
			// failed draw.
			DrawTop16CenterProcessor_GameToCenter_CenterSelf.process(teamId, sendMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateResultProcessor_FightToCenter(LadderProtos.LadderBattleResult ladderBattleResult) {
		// A new processor instance is built for each battle result.
		new LadderGameCompleteProcessor_FightToCenter(ladderBattleResult).process();
	}

	public void bet_GameToCenter(long teamId, int value) {
		// value carries the bet amount read from the request.
		BetCenterProcessor_GameToCenter.process(teamId, value);
	}
}

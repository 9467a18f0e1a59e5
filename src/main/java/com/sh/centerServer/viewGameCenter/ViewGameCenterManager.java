/*
 * Keeps, as a singleton, the shared registry of roles currently watching a ladder game, mapping
 * each roleId to the (serverId, teamId) recorded when its watch started. The two entry points hand
 * each request to the start or stop processor, and those processors add and remove entries through
 * the put and remove methods here. The map is a ConcurrentHashMap, so each single get, put or
 * remove is atomic without extra locking.
 */
package com.sh.centerServer.viewGameCenter;

import com.sh.centerServer.viewGameCenter.processors.ViewGameStartProcessor_GameToCenter;
import com.sh.centerServer.viewGameCenter.processors.ViewGameStopProcessor_ViewToCenter;
import com.sh.commons.tuple.TwoTuple;

import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewGameCenterManager {
	private static final Logger log = LoggerFactory.getLogger(ViewGameCenterManager.class);
	private static final ViewGameCenterManager INSTANCE = new ViewGameCenterManager();

	public static ViewGameCenterManager getInstance() {
		return INSTANCE;
	}

	private ViewGameCenterManager() {
	}

	/**
	 * Key=roleId, value=(serverId,teamId)
	 */
	private ConcurrentMap<Long, TwoTuple<Integer, Long>> audiencesMap = new ConcurrentHashMap<>();

	 
	/*------------------------------------------------------------消息处理------------------------------------------*/			
	/**
	 * 观战消息处理入口, 游戏服请求开始观战
	 * 开始观战
	 * <p>
	 * @param roleId
	 * @param teamId
	 * @param groupId
	 * @param channel
	 */
	public void startViewGame_GameToCenter(long roleId, long teamId, long groupId, Channel channel) {
		// A new processor is built for every request; its constructor can throw before process()
		// runs, and that exception goes back to the caller.
		new ViewGameStartProcessor_GameToCenter(roleId, teamId,  groupId, channel).process();
	}
	
	/**
	 * 观战消息处理入口, 观战者请求停止观战
	 * <p>
	 * @param roleId
	 * @param channel
	 */
	public void stopViewGame_ViewToCenter(long roleId, Channel channel) {
		ViewGameStopProcessor_ViewToCenter.process(roleId, channel);
	}
	
 
	
	/**--------------------------------------------------------getter&&setter----------------------------------------*/
	
	public ConcurrentMap<Long, TwoTuple<Integer, Long>> getCopyAudiencesMap() {
		// Returns a snapshot, so changes to the returned map leave the registry untouched.
		return new ConcurrentHashMap<>(audiencesMap);
	}

	public TwoTuple<Integer, Long> selectAudiencesMap(long roleId) {
		return audiencesMap.get(roleId);
	}

	public TwoTuple<Integer, Long> putAudiencesMap(long roleId, TwoTuple<Integer, Long> info) {
		// A second start for the same role replaces the earlier (serverId, teamId), which is returned.
		return audiencesMap.put(roleId, info);
	}

	public TwoTuple<Integer, Long> removeAudiencesMap(long roleId) {
		// Returns null when the role has no entry; the stop processor relies on that null to avoid
		// lowering a map server's load a second time.
		return audiencesMap.remove(roleId);
	}

	public void clearAudiencesMap() {
		// Drops every entry without lowering any map server's load.
		audiencesMap.clear();
	}

}

/*
 * Sets up, once per JVM, a ladder center context shared by the ladder tests: a temporary data
 * folder, type 6 options, the game DB pool and log service, the cache persist task and one
 * CenterServer. Tests call start() and stop() in finally. In between they drive the center through
 * run() and tick(), which queue work on CenterServer.driver and wait with Peer.drain(), and
 * through Peers that register servers and await messages. stop() resets the ladder state, stores
 * the cache, and restores the config folder and the option.
 */
package com.sh.game.system.crossServerLadder;

import com.rpg.log.LogService;
import com.sh.centerServer.CenterServer;
import com.sh.centerServer.Peer;
import com.sh.centerServer.center.CenterManager;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.centerServer.ladderCenter.tasks.LadderCenterTask;
import com.sh.centerServer.viewGameCenter.ViewGameCenterManager;
import com.sh.common.config.ConfigDataManager;
import com.sh.common.jdbc.DruidConnectionPool;
import com.sh.common.jdbc.JdbcTemplate;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.cache.CacheManager;
import com.sh.game.entity.factory.SystemDataPersistFactory;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.CrossServer3v3Protos.RegisterServerRequest;
import com.sh.game.proto.LadderProtos.BattlefieTeamInfo;
import com.sh.game.proto.LadderProtos.LadderTeamMemberInfo;
import com.sh.game.util.DruidDBPoolManager;
import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;
import com.sh.world.executor.AbstractCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Assumptions;

/**
 * Ladder center (type 6) context for the ladder tests: own server ids 46100+, own data folder whose
 * ladder windows are written around now.
 */
public final class LadderTestSupport {

	/**
	 * Next id handed out by register(int); the first is 46101.
	 */
	public static final AtomicInteger IDS = new AtomicInteger(46100);
	/**
	 * Ids registered here; fresh() removes only these from the center's server maps.
	 */
	static final Set<Integer> MINE = new HashSet<>();
	static Path dir;
	static ServerOption option;
	/**
	 * Option in place before start(); stop() puts it back.
	 */
	static ServerOption old;
	public static CenterServer server;

	public record Srv(Peer peer, int id) {
	}

	/**
	 * The heavy setup runs only while server is null; every call installs the ladder option again
	 * and remembers the one before it.
	 */
	public static synchronized CenterServer start() throws Exception {
		if (server == null) {
			dir = Files.createTempDirectory("ladder-data");
			Path file = dir.resolve("ladder.properties");
			Files.writeString(file, "serverType=6\nserverId=46006\nconfigDataPah=" + dir
					+ "\ngameDbConfigPath=config/db-game.properties\ngameLogDbConfigPath=config/db-log.properties\n");
			option = new ServerOption();
			option.build(file.toString());
			// The pool is registered under 46006, the id written in the options file.
			DruidDBPoolManager.add(46006, new JdbcTemplate(new DruidConnectionPool(option.getGameDbConfigPath())));
			LogService.init(option.getGameLogDbConfigPath(), 2, 2);
			CacheManager.getInstance().init();
			CacheManager.getInstance().registerPersistTask(new SystemDataPersistFactory());
			server = new CenterServer(0);
		}
		old = ApplicationContext.getInstance().getOption();
		ApplicationContext.getInstance().init(option);
		return server;
	}

	public static void stop() throws Exception {
		// Resets first, so store() writes the emptied ladder data.
		fresh();
		CacheManager.getInstance().store();
		ConfigDataManager.getInstance().reload("config/data");
		ApplicationContext.getInstance().init(old);
	}

	public static SystemCrossServerLadderData_LadderCenter data() {
		return SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
	}

	/** Empty ladder data and center state; this test's servers unregistered. */
	public static SystemCrossServerLadderData_LadderCenter fresh() {
		run(() -> {
			// All of this runs as one command on the center's driver.
			data().reset();
			LadderCenterManager lcm = LadderCenterManager.getInstance();
			lcm.clearMatchingTeams();
			lcm.clearMatchedTeams();
			lcm.clearChampionTeam();
			ViewGameCenterManager.getInstance().clearAudiencesMap();
			// Only this context's ids are dropped; other registrations stay.
			CenterManager.getInstance().getNormalServers().keySet().removeAll(MINE);
			CenterManager.getInstance().getMapServers().keySet().removeAll(MINE);
		});
		return data();
	}

	/**
	 * Queues r on the driver and waits with Peer.drain(); fresh() reads data() right after,
	 * expecting r to have run.
	 */
	public static void run(Runnable r) {
		CenterServer.driver.addCommand(new AbstractCommand() {
			@Override
			public void doAction() {
				r.run();
			}
		});
		Peer.drain();
	}

	public static Srv register(Peer peer, int id, int type) {
		// The id is recorded before sending so fresh() can remove it; the port is set to the id as
		// well.
		MINE.add(id);
		ReqRegisterServerMessage msg = new ReqRegisterServerMessage();
		msg.setRegisterServerRequest(RegisterServerRequest.newBuilder().setServerId(id).setServerType(type)
				.setDomain("127.0.0.1").setPort(id).build());
		peer.send(msg);
		return new Srv(peer, id);
	}

	public static Srv register(int type) {
		// A new Peer to the shared server, with the next id from IDS.
		return register(new Peer(server), IDS.incrementAndGet(), type);
	}

	/** A team of three fighters, nbValue nb each. */
	public static BattlefieTeamInfo team(long id, int serverId, int nb) {
		BattlefieTeamInfo.Builder b = BattlefieTeamInfo.newBuilder().setId(id).setTeamName("t" + id)
				.setServerId(serverId).setLeaderId(id * 10).setNbValue(3 * nb);
		for (int i = 0; i < 3; i++) {
			b.addMembers(LadderTeamMemberInfo.newBuilder().setRoleId(id * 10 + i).setNbValue(nb).setFight(true));
		}
		return b.build();
	}

	/** Loads ladder windows that put now in the given status (an odd one began 200 s ago) and runs the schedule's computation. */
	public static void windows(int status) throws Exception {
		long now = System.currentTimeMillis();
		// Skipped when the span from 1,300,000 ms before now to 1,800,000 ms after crosses a date
		// change, because windows are written as times of day.
		Assumptions.assumeTrue(String.format("%tF", now - 1_300_000).equals(String.format("%tF", now + 1_800_000)));
		StringBuilder rows = new StringBuilder("[");
		// Odd k from 1 to 17 gives nine windows, ids 2001 to 2017. Windows below status began
		// 1,200,000 ms ago plus k minutes and last 30 s. The window equal to status began 200 s
		// ago and ends in 10 minutes. Later ones start 10 minutes plus k minutes ahead, the last
		// at now + 1,620,000.
		for (int k = 1; k <= 17; k += 2) {
			long start = k < status ? now - 1_200_000 + k * 60_000L : k == status ? now - 200_000 : now + 600_000 + k * 60_000L;
			long end = k == status ? now + 600_000 : start + 30_000;
			rows.append(k > 1 ? "," : "").append("{\"id\":").append(2000 + k).append(",\"day\":\"0123456\",\"startTime\":\"")
					.append(String.format("%tT", start)).append("\",\"endTime\":\"").append(String.format("%tT", end)).append("\"}");
		}
		Files.writeString(dir.resolve("EventTableConfig.json"), rows + "]");
		Files.writeString(dir.resolve("SundryConfig.json"), "[{\"id\":40364,\"effects\":[100]},{\"id\":40342,\"effects\":[0,100000]}]");
		// Both files are written before the reload, so the reload sees them together.
		ConfigDataManager.getInstance().reload(dir.toString());
		// Computes the local phase from the reloaded windows.
		LadderLocalManager.getInstance().updatePhase();
	}

	/** windows(status), then a new center task's first tick syncs the center to it. */
	public static LadderCenterTask phase(int status) throws Exception {
		windows(status);
		LadderCenterTask task = new LadderCenterTask();
		// Setting -1 makes the center's status differ from the one the windows give, so the tick
		// below syncs it.
		run(() -> LadderCenterManager.getInstance().setStatus(-1));
		tick(task);
		return task;
	}

	public static void tick(LadderCenterTask task) {
		// Runs the task once on the driver and waits for it.
		CenterServer.driver.addCommand(task);
		Peer.drain();
	}

	/** The next n messages of class c, waiting up to 10 s for each. */
	public static <T extends AbstractMessage> List<T> awaitAll(Peer peer, Class<T> c, int n) {
		List<T> list = new ArrayList<>();
		// Stops early when await returns null after 10 s, so the list may hold fewer than n.
		for (T m; list.size() < n && (m = peer.await(c, 10000)) != null; ) {
			list.add(m);
		}
		return list;
	}
}

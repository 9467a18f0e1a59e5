/*
 * Registers every team that a game server reports into the center's ladder data. The static
 * process builds an instance and immediately runs doProcess. The constructor checks the input and
 * the ladder data, and doProcess adds or updates each team in list order.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.sh.communication.util.AttributeUtil;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.world.SessionAttributeKey;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterTeamCenterProcessor_GameToCenter {
	private static final Logger log = LoggerFactory.getLogger(RegisterTeamCenterProcessor_GameToCenter.class);
	private LadderProtos.ServerLadderTeamsInfo info;
	private SystemCrossServerLadderData_LadderCenter data;

	private Integer serverId;

	private RegisterTeamCenterProcessor_GameToCenter(LadderProtos.ServerLadderTeamsInfo info, Channel channel) {
		log.info("中心服注册队伍");
		// Read before the null check so the error message can name the sending server; the final
		// log uses it too.
		this.serverId = AttributeUtil.get(channel, SessionAttributeKey.SERVERID);

		if (info == null) {
			throw new RpgException("Register Teams, info == null, serverId=" + serverId + ", channel" + channel);
		}

		data = SystemDataManager.getInstance()
				.getSystemData(SystemCrossServerLadderData_LadderCenter.class);
		if (data == null) {
			throw new RpgException("SystemCrossServerLadderData_LadderCenter 数据错误");
		}

		this.info = info;
	}

	public static void process(LadderProtos.ServerLadderTeamsInfo info, Channel channel) {
		new RegisterTeamCenterProcessor_GameToCenter(info, channel).doProcess();
	}

	private void doProcess() {

		// An empty list changes nothing, and only a team count of 0 is logged.
		for (LadderProtos.BattlefieTeamInfo teamInfo : info.getTeamsList()) {
			data.addOrUpdateLadderTeam(teamInfo);
			log.info("中心服注册队伍, teamId={}, teamName={}, serverId={}, leaderId={}",
					teamInfo.getId(), teamInfo.getTeamName(), teamInfo.getServerId(), teamInfo.getLeaderId());
		}
		log.info("中心服注册队伍, serverId={}, teams.size={}", serverId, info.getTeamsCount());
	}
}

/*
 * Draws a bracket slot in 1..16 for a top-16 team while the center status is 10. The constructor
 * checks the status and the data, that the team exists and has not failed, and that its rank is 16
 * or better. It then finds the team's current key in the roll order and refuses a key of 16 or
 * below as already drawn. doProcess picks a position, either a preset special one or a random free
 * slot that is not reserved, and moves the team from its old key to that slot. When sendMsg is
 * set, it also broadcasts the top teams and notifies the team's game server.
 */
package com.sh.centerServer.ladderCenter.processors;

import com.sh.centerServer.ladderCenter.LadderCenterManager;
import com.sh.game.entity.system.SystemCrossServerLadderData_LadderCenter;
import com.sh.game.entity.system.SystemDataManager;
import com.sh.game.proto.LadderProtos;
import com.sh.game.system.RpgException;
import com.sh.game.system.crossServerLadder.LadderTeam;
import com.sh.game.system.crossServerLadder.message.LadderAfterDrawMessage_CenterToGame;
import com.sh.game.util.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentNavigableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawTop16CenterProcessor_GameToCenter_CenterSelf {
    private static final Logger log = LoggerFactory.getLogger(DrawTop16CenterProcessor_GameToCenter_CenterSelf.class);
    private long teamId;
    private boolean sendMsg;
    private SystemCrossServerLadderData_LadderCenter data;
    private ConcurrentNavigableMap<Integer, Long> order;
    private LadderTeam team;
    private int key;

    private DrawTop16CenterProcessor_GameToCenter_CenterSelf(long teamId, boolean sendMsg) {
        // The value -1 stands for a team not yet found in the roll order and is checked after the
        // scan.
        this.key = -1;
        log.error("中心服务器16强抽签 teamId={} Stack={}", teamId, Utils.getStackTrace());
        this.teamId = teamId;
        this.sendMsg = sendMsg;
        int status = LadderCenterManager.getInstance().getStatus();
        if (status != 10) {
            throw new RpgException("不是16强阶段");
        } else {
            this.data = SystemDataManager.getInstance().getSystemData(SystemCrossServerLadderData_LadderCenter.class);
            if (this.data == null) {
                throw new RpgException("数据错误");
            } else {
                this.team = this.data.getAllTeams().get(teamId);
                if (this.team == null) {
                    throw new RpgException("没队伍");
                } else if (this.team.isFailed()) {
                    throw new RpgException("没资格");
                } else {
                    // Rank is one plus the number of teams ordered before this one in the rank
                    // set; for example, eight teams ahead gives rank 9.
                    int rank = this.data.getLadderRank().headSet(this.team).size() + 1;
                    if (rank > 16) {
                        throw new RpgException("没资格");
                    } else {
                        this.order = this.data.selectTop16RollOrder();

                        for (Map.Entry<Integer, Long> entry : this.order.entrySet()) {
                            // The boxed Long is unboxed for the comparison with the primitive
                            // teamId, so the values are compared numerically.
                            if (entry.getValue() == teamId) {
                                this.key = entry.getKey();
                                // Keys 1..16 are drawn slots, while a larger key means the team
                                // has not drawn yet and may proceed.
                                if (this.key <= 16) {
                                    throw new RpgException("已经抽签");
                                }
                                break;
                            }
                        }

                        // A team absent from the roll order is treated as a data error.
                        if (this.key < 0) {
                            throw new RpgException("数据错误");
                        }
                    }
                }
            }
        }
    }

    public static void process(long teamId, boolean sendMsg) {
        new DrawTop16CenterProcessor_GameToCenter_CenterSelf(teamId, sendMsg).doProcess();
    }

    private void doProcess() {
        Integer pos = this.chooseSuitPosition();
        if (pos == null) {
            log.error("中心服务器16强抽签 没有合适的pos");
        } else {
            log.info("中心服务器16强抽签  success, teamName={}, team={}, pos={}", this.team.getName(), this.team, pos);
            // The old key is removed before the team is added under pos, so the team holds only
            // one entry.
            this.data.removeTop16RollOrder(this.key);
            this.data.addTop16RollOrder(pos, this.teamId);
            if (this.sendMsg) {
                this.broadcastTopTeamsToServers();
                this.sendAfterDrawToGame(pos);
            }

        }
    }

    private Integer chooseSuitPosition() {
        Map<Long, Integer> specialRollMap = this.data.getSpecialRollMap();
        // A team with a special roll entry gets its preset position directly, and the free-slot
        // filtering below applies only to other teams.
        if (specialRollMap.containsKey(this.teamId)) {
            return specialRollMap.get(this.teamId);
        } else {
            Set<Integer> set = new HashSet<>(16);

            for (int i = 0; i < 16; ++i) {
                set.add(i + 1);
            }

            // Keys above 16 do not affect the set. For example, with 10 slots taken and 2 special
            // positions reserved, 4 candidates remain.
            set.removeAll(this.order.keySet());
            set.removeAll(this.data.getSpecialPos());
            return Utils.randomChoose(set);
        }
    }

    private void broadcastTopTeamsToServers() {
        LadderCenterManager.getInstance().broadcastTopTeamToServers(this.data);
    }

    private void sendAfterDrawToGame(int pos) {
        log.info("返回抽签消息 客户端播放特效使用 队伍名字：{} ,pos:{}", this.team.getName(), pos);
        LadderAfterDrawMessage_CenterToGame msg = new LadderAfterDrawMessage_CenterToGame();
        // The leader id is sent as the team ladder id together with the chosen pos.
        LadderProtos.LadderAfterDrawInfo.Builder builder = LadderProtos.LadderAfterDrawInfo.newBuilder().setTeamLadderId(this.team.getLeaderId()).setPos(pos);
        msg.setLadderAfterDrawInfo(builder.build());
        LadderCenterManager.getInstance().sendAsyncMsgToServer(this.team.getServerId(), msg);
    }
}

/*
 * Holds one queued role's matchmaking data and delivers messages to that role's home game server.
 * Group fills in groupId and curMapServerId and reads score, curWin and nbValue for matching.
 * Messages are routed by serverId through CenterManager's normal-server table: sendMessage is a
 * one-shot send, while sendSyncMessage waits for the server to become active and then defers to
 * Server.sendSyncMessage for the reply. update logs a fight result and pushes it to the home
 * server on a background thread.
 */
package com.sh.centerServer.center;

import com.sh.centerServer.center.message.ResUpdate3v3ResultMessage;
import com.sh.communication.msg.AbstractMessage;
import com.sh.game.proto.CrossServer3v3Protos;
import com.sh.game.util.ScheduleUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Player {

    private static final Logger log = LoggerFactory.getLogger(Player.class);

    private long roleId;

    /**
     * Home game server; every send looks up this id, not curMapServerId.
     */
    private int serverId;

    private int curMapServerId;

    private long groupId;

    private int score;

    /**
     * Bit flags read by Group.getScore, where bit 0 decides the streak sign and up to five bits
     * are read.
     */
    private int curWin;

    private int nbValue;

    private long teamId; // 队伍id

    private boolean leader;

    private long startTime;

    /**
     * Returns right after logging, while the send runs on the shared cached thread pool with 5
     * retries; its reply or failure is not reported back to the caller.
     */
    public void update(CrossServer3v3Protos.UpdateResult result) {
        log.info("Update result, role={}, win={}, glory={}, score={}, gate={}, figure={}, killGuard={}, isMVP={}, isPassive={}, isSurrender={}, rank={}, mapId={}",
                this.toString(), result.getWin(), result.getGlory(), result.getScore(), result.getGate(),
                result.getFigure(), result.getKillGuardCount(),
                result.getIsMVP(), result.getIsPassive(), result.getIsSurrender(), result.getRank(),
                result.getMapId());

        ScheduleUtil.cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ResUpdate3v3ResultMessage res = new ResUpdate3v3ResultMessage();
                res.setUpdateResult(result);
                // Blocks only the pool thread: up to 5 waits for the server to come up, then up to
                // 5 timed attempts inside Server.sendSyncMessage.
                sendSyncMessage(res, 5);
            }
        });
    }

    public CrossServer3v3Protos.GroupIdInfo toGroupIdInfo() {
        return CrossServer3v3Protos.GroupIdInfo.newBuilder().setGroupId(this.groupId).setRoleId(roleId)
                .setTeamId(teamId).setIsLeader(leader).build();
    }


    /**
     * Fails fast with false when the home server is unknown or has no active channel; otherwise
     * returns whether Server.sendMessage found a channel to write to.
     */
    public boolean sendMessage(AbstractMessage msg) {
        Server server = CenterManager.getInstance().getNormalServers().get(serverId);
        if (server == null || !server.isActive()) {
            log.error("Player send msg server is not active, role={}, msgId={}, server={}", this.toString(),
                    msg.getId(), server);
            return false;
        }
        return server.sendMessage(msg);
    }

    // 重试次数内服务器都不可用则返回null
    public AbstractMessage sendSyncMessage(AbstractMessage msg, int retry) {
        // Each failed check sleeps 5 s, so with retry 5 this waits about 25 s before returning
        // null. An interrupt returns null at once and keeps the thread's interrupt status.
        for (int i = 0; i < retry; i++) {
            // Looked up afresh on each pass, so a server that reconnects during the wait is picked
            // up.
            Server server = CenterManager.getInstance().getNormalServers().get(serverId);
            if (server == null || !server.isActive()) {
                log.info("Player Send sync msg server not active, t={}, msgId={}, role={}", i, msg.getId(),
                        this.toString());
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    log.error("SendSyncMessage", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                log.info("sendSyncMessage{}", i);
                // Hands off once and returns that result, which is null if the server gave no
                // reply within its own attempts; the same retry count is reused there, and the
                // server is not looked up again afterwards.
                return server.sendSyncMessage(msg, retry);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Player{" +
                "roleId=" + roleId +
                ", serverId=" + serverId +
                ", curMapServerId=" + curMapServerId +
                ", groupId=" + groupId +
                ", score=" + score +
                ", curWin=" + curWin +
                ", nbValue=" + nbValue +
                ", teamId=" + teamId +
                ", leader=" + leader +
                ", startTime=" + startTime +
                '}';
    }

    public long getRoleId() {
        return this.roleId;
    }

    public int getServerId() {
        return this.serverId;
    }

    public int getCurMapServerId() {
        return this.curMapServerId;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public int getScore() {
        return this.score;
    }

    public int getCurWin() {
        return this.curWin;
    }

    public int getNbValue() {
        return this.nbValue;
    }

    public long getTeamId() {
        return this.teamId;
    }

    public boolean isLeader() {
        return this.leader;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setCurMapServerId(int curMapServerId) {
        this.curMapServerId = curMapServerId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCurWin(int curWin) {
        this.curWin = curWin;
    }

    public void setNbValue(int nbValue) {
        this.nbValue = nbValue;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}

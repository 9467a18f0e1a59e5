/*
 * Maps numeric message ids to a message class and a handler class, serving as both the MessagePool
 * for decoding and the HandlerPool for dispatch in CenterServer. The constructor fills both maps
 * once through register; after that, getMessage and getHandler only read them and create a new
 * instance reflectively on each call. An id registered with a null handler class can still be
 * decoded, but getHandler returns null for it. CenterServer therefore acts on such a message only
 * when it completes a pending future.
 */
package com.sh.centerServer.center;

import com.sh.centerServer.center.handler.ReqBeginMatchHandler;
import com.sh.centerServer.center.handler.ReqCancelMatchHandler;
import com.sh.centerServer.center.handler.ReqGameCompleteHandler;
import com.sh.centerServer.center.handler.ReqRegisterServerHandler;
import com.sh.centerServer.center.handler.ReqReloadConfigHandler;
import com.sh.centerServer.center.handler.ReqSendPlayerHandler;
import com.sh.centerServer.center.handler.ReqServerHeartbeatHandler;
import com.sh.centerServer.center.handler.ReqUpdateChickenDinnerHandler;
import com.sh.centerServer.center.message.ReqBeginMatchMessage;
import com.sh.centerServer.center.message.ReqCancelMatchMessage;
import com.sh.centerServer.center.message.ReqCreateGameMessage;
import com.sh.centerServer.center.message.ReqGameCompleteMessage;
import com.sh.centerServer.center.message.ReqRegisterServerMessage;
import com.sh.centerServer.center.message.ReqReloadConfigMessage;
import com.sh.centerServer.center.message.ReqSendPlayerMessage;
import com.sh.centerServer.center.message.ReqUpdateChickenDinnerMessage;
import com.sh.centerServer.center.message.ResUpdate3v3ResultMessage;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.centerServer.ladderCenter.handler.LadderBattleCompleteInfoHandler_FightToCenter;
import com.sh.centerServer.ladderCenter.handler.LadderBeginMatchHandler_GameToCenter;
import com.sh.centerServer.ladderCenter.handler.LadderCancelMatchHandler_GameToCenter;
import com.sh.centerServer.ladderCenter.handler.LadderDrawTop16Handler_GameToCenter;
import com.sh.centerServer.ladderCenter.handler.RegisterLadderTeamsHandler_GameToCenter;
import com.sh.centerServer.ladderCenter.handler.RoleTeamBetHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.AttackTerritoryHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.FlagInstanceGameCompleteHandler_FightToCenter;
import com.sh.centerServer.slgCenter.handler.NeutralInstanceGameCompleteHandler_FightToCenter;
import com.sh.centerServer.slgCenter.handler.PersonalInfoRankHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.ReqAbandonHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGCombineServerHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGCombineUnionHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGDisbandUnionHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGMapGraphHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGNameChangeHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SLGUnionRankHandler_GameToCenter;
import com.sh.centerServer.slgCenter.handler.SendUnionToCenterHandler_GameToCenter;
import com.sh.centerServer.viewGameCenter.handler.StartViewGameHandler_GameToCenter;
import com.sh.centerServer.viewGameCenter.handler.StopViewGameHandler_ViewToCenter;
import com.sh.communication.msg.AbstractMessage;
import com.sh.communication.msg.MessagePool;
import com.sh.game.share.message.ReqServerHeartbeatMessage;
import com.sh.game.system.crossServerLadder.handler.LadderRegisterTeamAgainHandler_GameToCenter;
import com.sh.game.system.crossServerLadder.message.LadderBattleCompleteInfoMessage_FightToCenter;
import com.sh.game.system.crossServerLadder.message.LadderBeginMatchMessage_GameToCenter;
import com.sh.game.system.crossServerLadder.message.LadderCancelMatchMessage_GameToCenter;
import com.sh.game.system.crossServerLadder.message.LadderRegisterTeamAgainMessage_GameToCenter;
import com.sh.game.system.crossServerLadder.message.LadderTop16RoleRollMessage_GameToCenter;
import com.sh.game.system.crossServerLadder.message.RegisterLadderTeamsMessage_GameToCenter;
import com.sh.game.system.crossServerLadder.message.RoleTeamBetMessage_GameToCenter;
import com.sh.game.system.slg.message.AttackTerritoryMessage_GameToCenter;
import com.sh.game.system.slg.message.FlagInstanceGameCompleteMessage_FightToCenter;
import com.sh.game.system.slg.message.NeutralInstanceGameCompleteMessage_FightToCenter;
import com.sh.game.system.slg.message.PersonalInfoRankMessage_GameToCenter;
import com.sh.game.system.slg.message.ReqAbandonMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGCombineServerMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGCombineUnionMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGDisbandUnionMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGMapGraphMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGNameChangeMessage_GameToCenter;
import com.sh.game.system.slg.message.SLGUnionRankMessage_GameToCenter;
import com.sh.game.system.slg.message.SendUnionToCenterMessage_GameToCenter;
import com.sh.game.system.viewGame.message.StartViewGameMessage_GameToCenter;
import com.sh.game.system.viewGame.message.StopViewGameMessage_ViewToCenter;
import com.sh.world.AbstractHandler;
import com.sh.world.HandlerPool;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CenterMsgAndHandlerPool implements MessagePool, HandlerPool {

    private static final Logger log = LoggerFactory.getLogger(CenterMsgAndHandlerPool.class);

    /**
     * Written only from the constructor through register; every later access is a lookup.
     */
    private Map<Integer, Class<? extends AbstractMessage>> msgMap = new HashMap<>();

    /**
     * Values may be null for decode-only ids; get then returns null just as for an unknown id, so
     * callers cannot tell the two cases apart.
     */
    private Map<Integer, Class<? extends AbstractHandler>> handlerMap = new HashMap<>();


    /**
     * The same full table is built whatever the server type, so a type 4 center server also
     * decodes ladder and SLG ids. Order matters only for duplicate ids: a later register for the
     * same id replaces both classes of the earlier one.
     */
    public CenterMsgAndHandlerPool() {
        // Heartbeat, server registration and send-player are the three ids CenterServer routes to
        // the cross-server executor instead of the driver.
        register(ReqServerHeartbeatMessage.ID, ReqServerHeartbeatMessage.class, ReqServerHeartbeatHandler.class);
        register(ReqRegisterServerMessage.ID, ReqRegisterServerMessage.class, ReqRegisterServerHandler.class);
        register(ReqBeginMatchMessage.ID, ReqBeginMatchMessage.class, ReqBeginMatchHandler.class);
        register(ReqCancelMatchMessage.ID, ReqCancelMatchMessage.class, ReqCancelMatchHandler.class);
        register(ReqSendPlayerMessage.ID, ReqSendPlayerMessage.class, ReqSendPlayerHandler.class);
        register(ReqGameCompleteMessage.ID, ReqGameCompleteMessage.class, ReqGameCompleteHandler.class);
        register(ReqUpdateChickenDinnerMessage.ID, ReqUpdateChickenDinnerMessage.class, ReqUpdateChickenDinnerHandler.class);
        // These three ids decode but have no handler; one that arrives without a matching future
        // in CenterServer is discarded.
        register(ResValidateMessage.ID, ResValidateMessage.class, null);
        register(ReqCreateGameMessage.ID, ReqCreateGameMessage.class, null);
        register(ResUpdate3v3ResultMessage.ID, ResUpdate3v3ResultMessage.class, null);
        register(ReqReloadConfigMessage.ID, ReqReloadConfigMessage.class, ReqReloadConfigHandler.class) ;

        // Ladder messages from game and fight servers; the register-team-again handler comes from
        // the game system package but is registered the same way as the rest.
        register(LadderBeginMatchMessage_GameToCenter.ID, LadderBeginMatchMessage_GameToCenter.class, LadderBeginMatchHandler_GameToCenter.class);
        register(LadderCancelMatchMessage_GameToCenter.ID, LadderCancelMatchMessage_GameToCenter.class, LadderCancelMatchHandler_GameToCenter.class) ;
        register(LadderTop16RoleRollMessage_GameToCenter.ID, LadderTop16RoleRollMessage_GameToCenter.class, LadderDrawTop16Handler_GameToCenter.class) ;
        register(RegisterLadderTeamsMessage_GameToCenter.ID, RegisterLadderTeamsMessage_GameToCenter.class, RegisterLadderTeamsHandler_GameToCenter.class) ;
        register(LadderBattleCompleteInfoMessage_FightToCenter.ID, LadderBattleCompleteInfoMessage_FightToCenter.class, LadderBattleCompleteInfoHandler_FightToCenter.class) ;
        register(RoleTeamBetMessage_GameToCenter.ID, RoleTeamBetMessage_GameToCenter.class,RoleTeamBetHandler_GameToCenter.class) ;
        register(LadderRegisterTeamAgainMessage_GameToCenter.ID, LadderRegisterTeamAgainMessage_GameToCenter.class, LadderRegisterTeamAgainHandler_GameToCenter.class);

        // View-game start and stop, followed by the SLG messages from game and fight servers.
        register(StartViewGameMessage_GameToCenter.ID, StartViewGameMessage_GameToCenter.class, StartViewGameHandler_GameToCenter.class);
        register(StopViewGameMessage_ViewToCenter.ID, StopViewGameMessage_ViewToCenter.class, StopViewGameHandler_ViewToCenter.class);
        register(SendUnionToCenterMessage_GameToCenter.ID, SendUnionToCenterMessage_GameToCenter.class, SendUnionToCenterHandler_GameToCenter.class);
        register(SLGMapGraphMessage_GameToCenter.ID, SLGMapGraphMessage_GameToCenter.class, SLGMapGraphHandler_GameToCenter.class);
        register(AttackTerritoryMessage_GameToCenter.ID, AttackTerritoryMessage_GameToCenter.class, AttackTerritoryHandler_GameToCenter.class);
        register(PersonalInfoRankMessage_GameToCenter.ID, PersonalInfoRankMessage_GameToCenter.class, PersonalInfoRankHandler_GameToCenter.class);
        register(SLGUnionRankMessage_GameToCenter.ID, SLGUnionRankMessage_GameToCenter.class, SLGUnionRankHandler_GameToCenter.class);
        register(NeutralInstanceGameCompleteMessage_FightToCenter.ID, NeutralInstanceGameCompleteMessage_FightToCenter.class, NeutralInstanceGameCompleteHandler_FightToCenter.class);
        register(FlagInstanceGameCompleteMessage_FightToCenter.ID, FlagInstanceGameCompleteMessage_FightToCenter.class, FlagInstanceGameCompleteHandler_FightToCenter.class);

        // Remaining SLG ids; like every entry here, each has both a message and a handler class.
        register(ReqAbandonMessage_GameToCenter.ID, ReqAbandonMessage_GameToCenter.class, ReqAbandonHandler_GameToCenter.class);
        register(SLGNameChangeMessage_GameToCenter.ID, SLGNameChangeMessage_GameToCenter.class, SLGNameChangeHandler_GameToCenter.class);
        register(SLGCombineUnionMessage_GameToCenter.ID, SLGCombineUnionMessage_GameToCenter.class, SLGCombineUnionHandler_GameToCenter.class);
        register(SLGCombineServerMessage_GameToCenter.ID, SLGCombineServerMessage_GameToCenter.class, SLGCombineServerHandler_GameToCenter.class);
        register(SLGDisbandUnionMessage_GameToCenter.ID, SLGDisbandUnionMessage_GameToCenter.class, SLGDisbandUnionHandler_GameToCenter.class);

    }

    /**
     * Puts both classes under one id, so a decoded message and its handler are always found by the
     * same key; it does not check for null message classes or ids already present.
     */
    private void register(
            int id,
            Class<? extends AbstractMessage> msgClass,
            Class<? extends AbstractHandler> handlerClazz) {
        msgMap.put(id, msgClass);
        handlerMap.put(id, handlerClazz);
    }


    @Override
    public AbstractMessage getMessage(int id) {
        // Returns null for an unknown id without trying any reflection.
        Class<? extends AbstractMessage> clazz = msgMap.get(id);
        if (clazz == null) {
            return null;
        }
        try {
            // Creates a new message object per call, so decoded fields are never shared between
            // frames. The class needs an accessible no-argument constructor, and any exception
            // that constructor throws is passed on by newInstance, not caught here.
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection access or instantiation failures are logged and reported as null, the
            // same as an unknown id.
            log.error("", e);
        }
        return null;
    }

    @Override
    public AbstractHandler getHandler(int id) {
        // A null here covers both unknown ids and decode-only ids registered with a null handler.
        Class<? extends AbstractHandler> clazz = handlerMap.get(id);
        if (clazz == null) {
            return null;
        }
        try {
            // A fresh handler per call is needed because CenterServer sets the message and channel
            // on it before queueing; with a shared instance, a later message would overwrite one
            // still waiting in the queue.
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("", e);
        }
        return null;
    }
}

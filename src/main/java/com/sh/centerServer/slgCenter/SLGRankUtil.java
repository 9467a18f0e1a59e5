/*
 * Rebuilds the SLG season rankings on the center server from the rank_slg_personal and
 * rank_slg_union tables, then pushes them to game servers. buildSLGRankInfo queries the tables and
 * numbers rows from 1 in query order. It writes the top entries into a shared protobuf builder
 * held by SLGManager_Center, and files a small record per row under that row's server id in
 * manager-held maps. buildRankInfoToServer joins the shared lists with one server's own records in
 * a fresh builder, which sendSLGRankToGameServer sends to one server or to each id in a set.
 * Sending before a rebuild delivers empty or previous data; clearRank empties both tables at
 * season start.
 */
package com.sh.centerServer.slgCenter;

import com.sh.game.entity.rowmapper.SLGPersonalRowMapper;
import com.sh.game.entity.rowmapper.SLGRankRowMapper;
import com.sh.game.proto.SLGProtos;
import com.sh.game.proto.SLGProtos.SLGRankInfo_CenterToGame;
import com.sh.game.proto.SLGProtos.SLGRankPersonalInfo;
import com.sh.game.proto.SLGProtos.SLGRankUnionInfo;
import com.sh.game.proto.SLGProtos.SlgPersonalRankInfo;
import com.sh.game.proto.SLGProtos.SlgUnionRankInfo;
import com.sh.game.system.slg.SLGConstant;
import com.sh.game.system.slg.SLGConstant.AREA_RANK_TYPE;
import com.sh.game.system.slg.message.SLGRankInfoMessage_CenterToGame;
import com.sh.game.util.JdbcUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SLG 排行榜工具类
 */
public class SLGRankUtil {

    private static final Logger log = LoggerFactory.getLogger(SLGRankUtil.class);
    /**
     * Resolved once at class load; its builder and its four union maps and personal map are the
     * state shared between the rebuild path and the send path.
     */
    private static final SLGManager_Center MANAGER = SLGManager_Center.getInstance();

    /**
     * Cutoff for the personal list broadcast to every server; rows past it still get a per-server
     * record, so the 101st row is left out of the shared list but its server still learns rank
     * 101.
     */
    private static final int RANK_SHOW_LIMIT_PERSONAL = 100;
    /**
     * Same cutoff for each of the four union lists, applied separately per list.
     */
    private static final int RANK_SHOW_LIMIT_UNION    = 50;

    /**
     * 赛季开启时清空排行榜
     */
    public static void clearRank() {
        // Both truncations run whatever the first one returns; the flags are only logged and
        // nothing acts on them.
        boolean tpOK = truncatePersonRank();
        boolean tuOK = truncateUnionRank();
        log.info("赛季开启 清理排行榜数据 truncatePersonRank:{}------truncateUnionRank:{}", tpOK, tuOK);
    }

    /**
     * 清空slg个人排行
     * 
     * @return 更新行数不为0时返回true
     */
    public static boolean truncatePersonRank() {
        String sql = "TRUNCATE TABLE rank_slg_personal";
        int update = JdbcUtil.update(sql);
        // True only when JdbcUtil.update reports a nonzero count; the only caller here just logs
        // it.
        return update != 0;
    }

    /**
     * 清空slg工会排行
     * 
     * @return 更新行数不为0时返回true, 否则返回false
     */
    public static boolean truncateUnionRank() {
        String sql = "TRUNCATE TABLE rank_slg_union";
        int update = JdbcUtil.update(sql);
        return update != 0;
    }

    /**
     * 个人排行榜数据
     * 
     * @return
     */
    public static List<SLGProtos.SLGPersonalRank.Builder> selectPersonalRank() {
        // No LIMIT, so every personal row is loaded and numbered; rows with equal score keep
        // whatever order the database returns.
        String sql = "SELECT * FROM rank_slg_personal ORDER BY score DESC";
        return JdbcUtil.queryList(sql, new SLGPersonalRowMapper());
    }

    /**
     * 按公会排行
     * @return
     */
    public static List<SLGProtos.SLGUnionRank.Builder> selectRankAllArea() {
        // Equal influenceValue is broken by areaMaxLevel ascending, so of two unions with the same
        // value the one with level 1 ranks above the one with level 3; at most 2000 rows.
        String sql = "SELECT * FROM rank_slg_union ORDER BY influenceValue DESC, areaMaxLevel ASC LIMIT 2000";
        return JdbcUtil.queryList(sql, new SLGRankRowMapper());
    }

    /**
     * 查询 外圈 按势力值排行的前2000
     * 
     * @return
     */
    public static List<SLGProtos.SLGUnionRank.Builder> selectRankAreaOuter() {
        // Each area query keeps only one areaMaxLevel value, 3 here, 2 for middle and 1 for inner,
        // and caps at 2000 rows, so a union's rank here is its place within that level only.
        String sql = "SELECT * FROM rank_slg_union where areaMaxLevel = 3 ORDER BY influenceValue DESC LIMIT 0,2000";
        return JdbcUtil.queryList(sql, new SLGRankRowMapper());
    }

    /**
     * 中间
     * @return
     */
    public static List<SLGProtos.SLGUnionRank.Builder> selectRankAreaMiddle() {
        String sql = "SELECT * FROM rank_slg_union where areaMaxLevel = 2 ORDER BY influenceValue DESC LIMIT 0,2000";
        return JdbcUtil.queryList(sql, new SLGRankRowMapper());
    }

    /**
     * 内圈
     * @return
     */
    public static List<SLGProtos.SLGUnionRank.Builder> selectRankAreaInner() {
        String sql = "SELECT * FROM rank_slg_union where areaMaxLevel = 1 ORDER BY influenceValue DESC LIMIT 0,2000";
        return JdbcUtil.queryList(sql, new SLGRankRowMapper());
    }

    /**
     * 排行榜
     */
    public static void buildSLGRankInfo() {
        // The builder is reused across rebuilds, so its five show lists are cleared first; without
        // this a second rebuild would append behind the old entries.
        SLGProtos.SLGRankInfo_CenterToGame.Builder slgRankInfoCenterToGame = MANAGER.getSlgRankInfoCenterToGame();
        slgRankInfoCenterToGame.clearPersonalRankShow();
        slgRankInfoCenterToGame.clearUnionRankAllAreaShow();
        slgRankInfoCenterToGame.clearUnionRankInnerAreaShow();
        slgRankInfoCenterToGame.clearUnionRankMiddleAreaShow();
        slgRankInfoCenterToGame.clearUnionRankOuterAreaShow();
        // 工会
        // 全区
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoAllAreaShowMap = MANAGER.getExtraUnionInfoAllAreaShowMap();
        // Each map is cleared just before its refill, so a null query result leaves that area
        // empty instead of keeping the previous rebuild's records.
        extraUnionInfoAllAreaShowMap.clear();

        List<SLGProtos.SLGUnionRank.Builder> buildersAllArea = selectRankAllArea();
        if (buildersAllArea != null) {
            makeSLGRankInfo(SLGConstant.AREA_RANK_TYPE.ALL.areaType, buildersAllArea,
                    extraUnionInfoAllAreaShowMap, slgRankInfoCenterToGame);
        }
        // 外圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoOuterAreaShowMap = MANAGER.getExtraUnionInfoOuterAreaShowMap();
        extraUnionInfoOuterAreaShowMap.clear();
        List<SLGProtos.SLGUnionRank.Builder> buildersOuterArea = selectRankAreaOuter();
        if (buildersOuterArea != null) {
            makeSLGRankInfo(SLGConstant.AREA_RANK_TYPE.OUTER.areaType, buildersOuterArea,
                    extraUnionInfoOuterAreaShowMap, slgRankInfoCenterToGame);
        }
        // 中圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoMiddleAreaShowMap = MANAGER.getExtraUnionInfoMiddleAreaShowMap();
        extraUnionInfoMiddleAreaShowMap.clear();
        List<SLGProtos.SLGUnionRank.Builder> buildersMiddleArea = selectRankAreaMiddle();
        if (buildersMiddleArea != null) {
            makeSLGRankInfo(SLGConstant.AREA_RANK_TYPE.MIDDLE.areaType, buildersMiddleArea,
                    extraUnionInfoMiddleAreaShowMap, slgRankInfoCenterToGame);
        }
        // 内圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoInnerAreaShowMap = MANAGER.getExtraUnionInfoInnerAreaShowMap();
        extraUnionInfoInnerAreaShowMap.clear();

        List<SLGProtos.SLGUnionRank.Builder> buildersInnerArea = selectRankAreaInner();
        if (buildersInnerArea != null) {
            makeSLGRankInfo(SLGConstant.AREA_RANK_TYPE.INNER.areaType, buildersInnerArea,
                    extraUnionInfoInnerAreaShowMap, slgRankInfoCenterToGame);
        }
        // 个人
        Map<Integer, ArrayList<SLGRankPersonalInfo>> extraPersonalInfoShowMap = MANAGER.getExtraPersonalInfoShowMap();
        extraPersonalInfoShowMap.clear();
        List<SLGProtos.SLGPersonalRank.Builder> builders = selectPersonalRank();
        if (builders != null) {
            // Rank is the 1-based position in the score-ordered result, so ties still get distinct
            // ranks.
            int rank = 1;
            for (SLGProtos.SLGPersonalRank.Builder personalBuilder : builders) {
                // 前100名
                if (rank <= RANK_SHOW_LIMIT_PERSONAL) {
                    SlgPersonalRankInfo.Builder newBuilder = SlgPersonalRankInfo.newBuilder();
                    newBuilder.setRank(rank).setName(personalBuilder.getRoleName()).setScore(personalBuilder.getScore())
                            .setCareer(personalBuilder.getCareer()).setUnionName(personalBuilder.getUnionName());
                    slgRankInfoCenterToGame.addPersonalRankShow(newBuilder);
                }
                // 额外个人排行信息
                SLGRankPersonalInfo.Builder builderExtra = SLGRankPersonalInfo.newBuilder();
                builderExtra.setPersonalRank(rank).setPersonalScore(personalBuilder.getScore())
                        .setRoleId(personalBuilder.getRoleId());
                // The row's server id picks the target list; records arrive in ascending rank
                // because the loop follows query order.
                addPersonalExtraRankInfo(extraPersonalInfoShowMap, personalBuilder.getServerId(), builderExtra.build());
                rank++;
            }
        }
    }

    /**
     * 制作排行榜的数据
     * 
     * @param type
     *            区域类型: 外圈 中圈 内圈 or 全图
     * @param buildersArea
     *            区域公会数据
     * @param extraUnionInfoAreaShowMap
     *            extraUnionInfoAreaShowMap
     * @param slgRankInfoCenterToGame slgRankInfoCenterToGame
     */
    private static void makeSLGRankInfo(int type, List<SLGProtos.SLGUnionRank.Builder> buildersArea,
            Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoAreaShowMap, SLGRankInfo_CenterToGame.Builder slgRankInfoCenterToGame) {
        // Rank counts from 1 in list order, so the list must already be sorted; type only chooses
        // which of the four show lists gets the first 50 entries, while every row goes into the
        // given extra map.
        int rank = 1;
        // 发送到服务器的前RANK_SHOW_LIMIT_UNION强
        for (SLGProtos.SLGUnionRank.Builder builder : buildersArea) {
            // Built for each row before the cutoff check; it is used only when the rank is within
            // the limit.
            SlgUnionRankInfo slgUnionRankInfo = toUnionRankInfo(builder, rank);
            // 排行榜数据
            if (rank <= RANK_SHOW_LIMIT_UNION) {
                if (type == AREA_RANK_TYPE.ALL.areaType) {
                    slgRankInfoCenterToGame.addUnionRankAllAreaShow(slgUnionRankInfo);
                } else if (type == AREA_RANK_TYPE.OUTER.areaType) {
                    slgRankInfoCenterToGame.addUnionRankOuterAreaShow(slgUnionRankInfo);
                } else if (type == AREA_RANK_TYPE.MIDDLE.areaType) {
                    slgRankInfoCenterToGame.addUnionRankMiddleAreaShow(slgUnionRankInfo);
                } else if (type == AREA_RANK_TYPE.INNER.areaType) {
                    slgRankInfoCenterToGame.addUnionRankInnerAreaShow(slgUnionRankInfo);
                } else {
                    // An unmatched type is logged once per row within the cutoff, and those rows
                    // are still filed in the extra map below.
                    log.error("type错误{}", type);
                }
            }
            // 额外工会排行信息
            int serverId = builder.getServerId();
            SLGProtos.SLGRankUnionInfo.Builder extraBuilder = SLGProtos.SLGRankUnionInfo.newBuilder();
            // The per-server record holds only area level, rank and union id; names and scores
            // exist only in the shared show lists.
            extraBuilder.setAreaMaxLevel(builder.getAreaMaxLevel()).setUnionRank(rank).setUnionId(builder.getUnionId());
            addUnionExtraRankInfo(extraUnionInfoAreaShowMap, serverId, extraBuilder);
            rank++;
        }
    }

    /**
     * 创建工会的排行信息
     * 
     * @param builder
     *            builder
     * @param rank
     *            rank
     * @return build
     */
    private static SlgUnionRankInfo toUnionRankInfo(
            SLGProtos.SLGUnionRank.Builder builder, int rank) {
        // Copies name, area level, territory count and influence value from the row and stamps the
        // given rank; the built message goes straight into a show list.
        SlgUnionRankInfo.Builder newBuilder = SlgUnionRankInfo.newBuilder();
        newBuilder.setRank(rank).setUnionName(builder.getUnionName())
                .setAreaMaxLevel(builder.getAreaMaxLevel())
                .setTerritoryCount(builder.getTerritoryCount())
                .setInfluenceValue(builder.getInfluenceValue());
        return newBuilder.build();
    }

    /**
     * Appends a built record to the list for serverId, creating the list when the key is absent or
     * mapped to null, so a server has a list only if at least one of its unions was ranked in this
     * area.
     */
    private static void addUnionExtraRankInfo(Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoAreaShowMap,
            int serverId, SLGProtos.SLGRankUnionInfo.Builder extraBuilder) {
        if (!extraUnionInfoAreaShowMap.containsKey(serverId)) {
            ArrayList<SLGRankUnionInfo> arrayList = new ArrayList<>();
            extraUnionInfoAreaShowMap.put(serverId, arrayList);
        }
        ArrayList<SLGRankUnionInfo> arrayList = extraUnionInfoAreaShowMap.get(serverId);
        // Covers a key present with a null value, which the containsKey check above lets through.
        if (arrayList == null) {
            arrayList = new ArrayList<>();
            extraUnionInfoAreaShowMap.put(serverId, arrayList);
        }
        // The builder is built here, so later changes to it cannot alter the stored record.
        arrayList.add(extraBuilder.build());
    }

    /**
     * Same get-or-create logic as the union helper, but it takes a record that is already built.
     */
    private static void addPersonalExtraRankInfo(Map<Integer, ArrayList<SLGRankPersonalInfo>> extraPersonalInfoShowMap,
            int serverId, SLGProtos.SLGRankPersonalInfo extraInfo) {
        if (!extraPersonalInfoShowMap.containsKey(serverId)) {
            ArrayList<SLGRankPersonalInfo> arrayList = new ArrayList<>();
            extraPersonalInfoShowMap.put(serverId, arrayList);
        }
        ArrayList<SLGRankPersonalInfo> arrayList = extraPersonalInfoShowMap.get(serverId);
        if (arrayList == null) {
            arrayList = new ArrayList<>();
            extraPersonalInfoShowMap.put(serverId, arrayList);
        }
        arrayList.add(extraInfo);
    }

    /**
     * 发送排行到服务器
     */
    public static void sendSLGRankToGameServer(int serverId) {
        SLGRankInfoMessage_CenterToGame msg = new SLGRankInfoMessage_CenterToGame();
        // A fresh builder per call, so sending never changes the shared builder that
        // buildSLGRankInfo fills.
        SLGRankInfo_CenterToGame.Builder builder = buildRankInfoToServer(serverId);
        // The message carries a built copy; it is handed to SLGUtil.sendASyncMessage with the
        // constant 3 and the target server id.
        msg.setSLGRankInfo_CenterToGame(builder.build());
        // 发送数据
        SLGUtil.sendASyncMessage(msg, 3, serverId);

    }

    /**
     * 生成给服务器的数据
     * 
     * @param serverId 服务器号
     * @return build
     */
    public static SLGRankInfo_CenterToGame.Builder buildRankInfoToServer(int serverId) {
        // Only read here: its five show lists are added to the new builder below, so every server
        // gets the same top lists.
        SLGRankInfo_CenterToGame.Builder slgRankInfoCenterToGame = MANAGER.getSlgRankInfoCenterToGame();
        SLGRankInfo_CenterToGame.Builder builder = SLGRankInfo_CenterToGame.newBuilder();
        builder.addAllUnionRankAllAreaShow(slgRankInfoCenterToGame.getUnionRankAllAreaShowList());
        builder.addAllUnionRankOuterAreaShow(slgRankInfoCenterToGame.getUnionRankOuterAreaShowList());
        builder.addAllUnionRankMiddleAreaShow(slgRankInfoCenterToGame.getUnionRankMiddleAreaShowList());
        builder.addAllUnionRankInnerAreaShow(slgRankInfoCenterToGame.getUnionRankInnerAreaShowList());
        builder.addAllPersonalRankShow(slgRankInfoCenterToGame.getPersonalRankShowList());
        // 放入该服务器的额外排行数据
        Map<Integer, ArrayList<SLGRankPersonalInfo>> extraPersonalInfoShowMap = MANAGER.getExtraPersonalInfoShowMap();
        // A server with no ranked roles gets an empty list, so each extra field is still set,
        // possibly empty; the personal records go into the field named
        // ExtraPersonalInfoInnerAreaShow.
        ArrayList<SLGRankPersonalInfo> rankPersonalExtra = getRankPersonalExtra(serverId, extraPersonalInfoShowMap);
        builder.addAllExtraPersonalInfoInnerAreaShow(rankPersonalExtra);
        // 外圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoOuterAreaShowMap = MANAGER.getExtraUnionInfoOuterAreaShowMap();
        // Each area map is looked up with the same server id, so a server gets only its own
        // unions' ranks per area.
        ArrayList<SLGRankUnionInfo> rankUnionExtraOuter = getRankUnionExtra(serverId, extraUnionInfoOuterAreaShowMap);
        builder.addAllExtraUnionInfoOuterAreaShow(rankUnionExtraOuter);

        // 中圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoMiddleAreaShowMap = MANAGER.getExtraUnionInfoMiddleAreaShowMap();
        ArrayList<SLGRankUnionInfo> rankUnionExtraMiddle = getRankUnionExtra(serverId, extraUnionInfoMiddleAreaShowMap);
        builder.addAllExtraUnionInfoMiddleAreaShow(rankUnionExtraMiddle);

        // 内圈
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoInnerAreaShowMap = MANAGER.getExtraUnionInfoInnerAreaShowMap();
        ArrayList<SLGRankUnionInfo> rankUnionExtraInner = getRankUnionExtra(serverId, extraUnionInfoInnerAreaShowMap);
        builder.addAllExtraUnionInfoInnerAreaShow(rankUnionExtraInner);

        // 全区
        Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoAllAreaShowMap = MANAGER.getExtraUnionInfoAllAreaShowMap();
        ArrayList<SLGRankUnionInfo> rankUnionExtraAll = getRankUnionExtra(serverId, extraUnionInfoAllAreaShowMap);
        builder.addAllExtraUnionInfoAllAreaShow(rankUnionExtraAll);
        // Returned unbuilt so the caller can add to it before building; sendSLGRankToGameServer
        // builds it at once.
        return builder;
    }

    /**
     * 工会排行的额外信息
     * 
     * @param serverId 服务器id
     * @param extraUnionInfoAreaShowMap extraUnionInfoAreaShowMap
     * @return list
     */
    private static ArrayList<SLGRankUnionInfo> getRankUnionExtra(int serverId,
            Map<Integer, ArrayList<SLGRankUnionInfo>> extraUnionInfoAreaShowMap) {
        // Returns the map's own list when present; callers only add its elements to a builder and
        // do not change the list.
        ArrayList<SLGRankUnionInfo> arrayList = extraUnionInfoAreaShowMap.get(serverId);
        if (arrayList == null) {
            // This empty list is not stored back, so a lookup for an unknown server leaves the map
            // unchanged.
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }

    /**
     * 个人排行的额外信息
     * 
     * @param serverId 服务器id
     * @param extraPersonalInfoShowMap extraPersonalInfoShowMap
     * @return 返回
     */
    private static ArrayList<SLGRankPersonalInfo> getRankPersonalExtra(int serverId,
            Map<Integer, ArrayList<SLGRankPersonalInfo>> extraPersonalInfoShowMap) {
        ArrayList<SLGRankPersonalInfo> arrayList = extraPersonalInfoShowMap.get(serverId);
        if (arrayList == null) {
            // Same fallback as the union lookup: a new empty list that is not stored back in the
            // map.
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }

    /**
     * @param serverIdSet 当前存在的服务器id
     */
    public static void sendSLGRankToGameServer(Set<Integer> serverIdSet) {
        // 发送排行榜到所有服务器
        for (int serverId : serverIdSet) {
            // Each server gets its own message built from the same shared state; ids with no
            // ranked entries still receive the shared top lists with empty extra fields.
            sendSLGRankToGameServer(serverId);
        }
    }
}

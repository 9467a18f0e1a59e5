/*
 * Groups the fixed codes of the territory war. It defines int-coded enums for territory state,
 * type, level, map area, union state, cycle state, result type and rename type, SQL templates for
 * the personal and union rank tables, and result texts for attack and abandon checks. Every enum
 * exposes its value through a public final field that other code reads directly; Territory and
 * SLGUnionData store these ints in their own fields.
 */
package com.sh.game.system.slg;

/**
 * 势力战常量
 */
public class SLGConstant {

    /**
     * 领土状态
     */
    public enum TERRITORY_STATE {
        //可进攻
        CAN_ATTACK(1),
        //已被进攻,战斗已安排
        ALREADY_ATTACK(2),
        //战后修整
        PRUNE(3);

        /**
         * Stored in Territory.status. updateAfterAttack writes 2, while initUnionTerritory copies
         * whatever its state argument holds.
         */
        public final int state;

        TERRITORY_STATE(int state) {
            this.state = state;
        }
    }

    /**
     * 领土类型
     */
    public enum TERRITORY_TYPE {
        //军团主城
        TerritoryType_City(1),
        //军团领土
        Union(2),
        //中立领土
        Neutrality(3);

        /**
         * Stored in Territory.type. initUnionTerritory and abandon write 3, and changeOwner writes
         * 1 for a stray winner and 2 for any other winner.
         */
        public final int type;

        TERRITORY_TYPE(int type) {
            this.type = type;
        }
    }

    /**
     * 领土等级 (SlgResourceConfig id 为 资源类型#等级)
     */
    public enum TERRITORY_LEVEL {
        HIGH(1),
        GENERAL(2),
        LOW(3);

        /**
         * Written into Territory.level by initResource together with the resource type.
         */
        public final int level;

        TERRITORY_LEVEL(int level) {
            this.level = level;
        }
    }

    /**
     * 区域 由中心向外 1..3
     */
    public enum SLG_AREA {
        INNER(1),
        MIDDLE(2),
        OUTER(3);

        /**
         * The same 1 to 3 numbering is reused by AREA_RANK_TYPE, so an area value can be compared
         * across the two enums.
         */
        public final int areaType;

        SLG_AREA(int areaType) {
            this.areaType = areaType;
        }
    }

    /**
     * 军团状态
     */
    public enum UNION_STATE {
        //有领土
        NORMAL(1),
        //流浪(无领土)
        STRAY(2);

        /**
         * SLGUnionData starts every union at STRAY (2), and its isStray compares against this
         * field.
         */
        public final int unionState;

        UNION_STATE(int unionState) {
            this.unionState = unionState;
        }
    }

    /**
     * 单次活动(周期)状态
     */
    public enum SINGLE_STATE {
        UNDERWAY(1),
        end(2);

        public final int state;

        SINGLE_STATE(int state) {
            this.state = state;
        }
    }

    /**
     * 战斗结果类型 中心服到游戏服
     */
    public enum GAME_COMPLETE_TYPE_CENTER_TO_GAME {
        //夺旗
        FLAG(1),
        //采集
        GATHER(2);

        public final int type;

        GAME_COMPLETE_TYPE_CENTER_TO_GAME(int type) {
            this.type = type;
        }
    }

    /**
     * 游戏服改名类型
     */
    public enum SLG_MODIFY_NAME {
        ROLE_CHANGE_NAME(1),
        UNION_CHANGE_NAME(2),
        JOIN_UNION_AGAIN(3);

        /**
         * The three kinds map onto SLG_MODIFY_NAME_SQL. A union rename needs two statements there,
         * one for each rank table, while the other two kinds need one each.
         */
        public final int modifyType;

        SLG_MODIFY_NAME(int modifyType) {
            this.modifyType = modifyType;
        }
    }

    public enum SLG_MODIFY_NAME_SQL {
        //newName, roleId
        ROLE_CHANGE_NAME("UPDATE rank_slg_personal SET roleName = ? WHERE roleId = ?"),
        //newName, unionId 个人排行榜
        UNION_CHANGE_NAME_ROLE("UPDATE rank_slg_personal SET unionName = ? WHERE unionId = ?"),
        //newName, unionId 军团排行榜
        UNION_CHANGE_NAME_UNION("UPDATE rank_slg_union SET unionName = ? WHERE unionId = ?"),
        //newName, unionId, roleId
        JOIN_UNION_AGAIN("UPDATE rank_slg_personal SET unionName = ?, unionId = ? WHERE roleId = ?");

        /**
         * Bound as a prepared statement; the ? parameters follow the order noted above each entry.
         */
        public final String sql;

        SLG_MODIFY_NAME_SQL(String sql) {
            this.sql = sql;
        }
    }

    /**
     * UNION_CHANGE matches rows by union name and server rather than by union id. Every personal
     * row with the source name on that server therefore moves to the target union, and
     * DELETE_UNION_FROM_RANK then drops the source union from rank_slg_union.
     */
    public enum SLG_COMBINE_UNION_SQL {
        //sourceName, serverId
        SELECT_ROLE_LIST("SELECT * FROM rank_slg_personal WHERE unionName = ? AND serverId = ?"),
        //targetName, targetUnionId, sourceName, serverId
        UNION_CHANGE("UPDATE rank_slg_personal SET unionName = ?, unionId = ? WHERE unionName = ? AND serverId = ?"),
        //sourceUnionId
        DELETE_UNION_FROM_RANK("DELETE FROM rank_slg_union WHERE unionId = ?");

        public final String sql;

        SLG_COMBINE_UNION_SQL(String sql) {
            this.sql = sql;
        }
    }

    /**
     * 排行榜区域 (只在中心服内部使用)
     */
    public enum AREA_RANK_TYPE {
        /**
         * ALL (0) lies outside SLG_AREA's 1 to 3 and stands for a ranking across every area.
         */
        ALL(0),
        INNER(1),
        MIDDLE(2),
        OUTER(3);

        public final int areaType;

        AREA_RANK_TYPE(int areaType) {
            this.areaType = areaType;
        }
    }

    /**
     * 能否进攻领土 msg 发给游戏服
     */
    public enum TerritoryCanBeAttack {
        OK(""),
        OWNER("不能进攻自己的领土"),
        Territory_Count_Limit("军团占领的领土已达上限"),
        //本轮已进攻过该领土
        Neutrality("本轮已进攻过该领土"),
        Area_NOT_OPEN("该区域尚未开放"),
        Distance_Prevent("只能进攻与己方领土相邻的领土"),
        Stray_Prevent("流浪军团只能进攻外圈的中立领土"),
        STRAY_ATT_COUNT_LIMIT("流浪军团本轮已发起过进攻"),
        Full_AttackUnion("进攻该领土的军团已满"),
        Be_Attacking("该领土正在被进攻"),
        PRUNING("该领土正在修整");

        /**
         * Text returned to the game server as the reason for the attack-check outcome.
         */
        public final String msg;

        TerritoryCanBeAttack(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 能否放弃领土 msg 发给游戏服(成功也发送)
     */
    public enum TerritoryAbandon {
        OK("放弃领土成功"),
        FAIL("放弃领土失败"),
        NOT_EXTST_UNION("当前军团不可放弃领土"),
        NOT_EXIST_TERRITORY("放弃的领土不存在"),
        NOT_OWNER("该领土不属于己方军团"),
        STRAY("流浪军团无法放弃领土"),
        SOON_OPEN("当前战场即将开启,无法放弃");

        /**
         * Seven outcomes: OK and FAIL plus five specific reasons why the abandon request was
         * refused.
         */
        public final String msg;

        TerritoryAbandon(String msg) {
            this.msg = msg;
        }
    }
}

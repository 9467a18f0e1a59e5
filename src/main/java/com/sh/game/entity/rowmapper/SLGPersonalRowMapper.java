/*
 * Reads one personal-rank row by column label into an SLGPersonalRank builder. It returns the
 * builder, not a built message, so the caller can still change fields. Name columns that are SQL
 * NULL become "", because protobuf string setters reject null. Numeric getters return 0 for NULL.
 */
package com.sh.game.entity.rowmapper;

import com.sh.common.jdbc.RowMapper;
import com.sh.game.proto.SLGProtos;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * rank_slg_personal 一行
 */
public class SLGPersonalRowMapper implements RowMapper<SLGProtos.SLGPersonalRank.Builder> {

    @Override
    public SLGProtos.SLGPersonalRank.Builder mapRow(ResultSet rs) throws SQLException {
        String roleName = rs.getString("roleName");
        String unionName = rs.getString("unionName");
        return SLGProtos.SLGPersonalRank.newBuilder()
                .setRoleId(rs.getLong("roleId"))
                .setRoleName(roleName == null ? "" : roleName)
                .setCareer(rs.getInt("career"))
                .setScore(rs.getInt("score"))
                .setUnionName(unionName == null ? "" : unionName)
                .setServerId(rs.getInt("serverId"))
                .setRecharge(rs.getInt("recharge"))
                .setReLevel(rs.getInt("reLevel"))
                .setNbValue(rs.getInt("NbValue"))
                .setVipLevel(rs.getInt("vipLevel"))
                .setOpenDay(rs.getInt("openDay"))
                .setLevel(rs.getInt("level"))
                .setUnionId(rs.getLong("unionId"));
    }
}

/*
 * Maps one union-rank row to an SLGUnionRank builder for the caller to finish. Numeric columns
 * that are SQL NULL read as 0.
 */
package com.sh.game.entity.rowmapper;

import com.sh.common.jdbc.RowMapper;
import com.sh.game.proto.SLGProtos;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * rank_slg_union 一行
 */
public class SLGRankRowMapper implements RowMapper<SLGProtos.SLGUnionRank.Builder> {

    @Override
    public SLGProtos.SLGUnionRank.Builder mapRow(ResultSet rs) throws SQLException {
        // A NULL union name becomes "", because protobuf string setters reject null.
        String unionName = rs.getString("unionName");
        return SLGProtos.SLGUnionRank.newBuilder()
                .setUnionId(rs.getLong("unionId"))
                .setUnionName(unionName == null ? "" : unionName)
                .setServerId(rs.getInt("serverId"))
                .setAreaMaxLevel(rs.getInt("areaMaxLevel"))
                .setTerritoryCount(rs.getInt("territoryCount"))
                .setInfluenceValue(rs.getInt("influenceValue"))
                .setNbValue(rs.getInt("nbValue"));
    }
}

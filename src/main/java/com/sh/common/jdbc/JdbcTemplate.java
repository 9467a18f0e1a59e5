/*
 * Each call borrows a connection from the pool, prepares the SQL, binds the arguments through
 * prepare, and executes. Try-with-resources closes the result set, statement and connection in
 * reverse order, even when the call fails, so the connection goes back to the pool. Errors are
 * rethrown with the SQL text attached.
 */
package com.sh.common.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs parameterised SQL on a pool. SQLException is thrown as a RuntimeException.
 */
public class JdbcTemplate {

    private final DruidConnectionPool pool;

    public JdbcTemplate(DruidConnectionPool pool) {
        this.pool = pool;
    }

    public int update(String sql, Object... args) {
        try (Connection conn = pool.getConnection(); PreparedStatement ps = prepare(conn, sql, args)) {
            // Returns the count of rows the statement changed.
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("update failed: " + sql, e);
        }
    }

    /**
     * The first row mapped, or null when there is none.
     */
    public <T> T query(String sql, RowMapper<T> mapper, Object... args) {
        try (Connection conn = pool.getConnection(); PreparedStatement ps = prepare(conn, sql, args);
             ResultSet rs = ps.executeQuery()) {
            // Only the first row is read; any further rows are ignored.
            return rs.next() ? mapper.mapRow(rs) : null;
        } catch (SQLException e) {
            throw new RuntimeException("query failed: " + sql, e);
        }
    }

    /**
     * All rows mapped; never null.
     */
    public <T> List<T> queryList(String sql, RowMapper<T> mapper, Object... args) {
        try (Connection conn = pool.getConnection(); PreparedStatement ps = prepare(conn, sql, args);
             ResultSet rs = ps.executeQuery()) {
            // A query with no matching rows returns this empty list.
            List<T> list = new ArrayList<>();
            while (rs.next()) {
                list.add(mapper.mapRow(rs));
            }
            return list;
        } catch (SQLException e) {
            throw new RuntimeException("query failed: " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are 1-based. For update("UPDATE t SET a=? WHERE id=?", 5, 7), 5
            // binds to parameter 1 and 7 to parameter 2.
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }
}

package com.sh.common.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    /**
     * Maps the current row.
     */
    T mapRow(ResultSet rs) throws SQLException;
}

/*
 * Converts the result set's current row into an array of column texts.
 */
package com.callevex.dtp.plugin.reader.databasereader.service.impl;

import com.callevex.dtp.plugin.common.databasecommon.exception.JdbcQueryException;
import com.callevex.dtp.plugin.reader.databasereader.service.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将结果集当前行的各列转为文本
 */
public class StringArrayResultSetHandler implements ResultSetHandler<String[]> {

    @Override
    public String[] handle(ResultSet resultSet) throws JdbcQueryException {
        try {
            // JDBC columns count from 1 and the array from 0, so column i+1 fills slot i. An SQL
            // NULL becomes a null element.
            String[] row = new String[resultSet.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getString(i + 1);
            }
            return row;
        } catch (SQLException e) {
            // The handler has no count of rows written, so the exception carries 0 as its total.
            throw new JdbcQueryException(e, 0);
        }
    }
}

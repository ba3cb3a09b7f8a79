/*
 * Converts the current row of a ResultSet into one value of type E.
 */
package com.callevex.dtp.plugin.reader.databasereader.service;

import com.callevex.dtp.plugin.common.databasecommon.exception.JdbcQueryException;

import java.sql.ResultSet;

public interface ResultSetHandler<E> {
    E handle(ResultSet resultSet)throws JdbcQueryException;
}

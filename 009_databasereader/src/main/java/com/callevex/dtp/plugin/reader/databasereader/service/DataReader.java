/*
 * Contract for reading a query result into a StreamWriter, converting each row with a
 * ResultSetHandler; query runs on the calling thread, while asyncQuery returns a Future holding
 * the ReaderResult.
 */
package com.callevex.dtp.plugin.reader.databasereader.service;

import com.callevex.dtp.plugin.reader.databasereader.entity.QueryEntity;
import com.callevex.dtp.plugin.reader.databasereader.entity.ReaderResult;

import java.sql.SQLException;
import java.util.concurrent.Future;

public interface DataReader<T, S extends StreamWriter<T>> {
    ReaderResult query(QueryEntity queryEntity, S write, ResultSetHandler<T> resultSetHandler) throws SQLException;

    Future<ReaderResult> asyncQuery(QueryEntity queryEntity, S write, ResultSetHandler<T> resultSetHandler);
}

/*
 * Runs a SQL query against a data source and streams the result into a block writer. query
 * validates the entity, opens a connection through DatasourceProxy, sets the fetch size, executes
 * the statement and hands the result set to writeStream. writeStream sends the column names as the
 * head, turns each row into a String array body through the caller's ResultSetHandler, then calls
 * finish and reports the row count. A JdbcQueryException is routed to the replaceable
 * exceptionHandler, and the finally block closes the result set, statement and connection whether
 * the query succeeds or fails. asyncQuery runs the same path on a thread of its own.
 */
package com.callevex.dtp.plugin.reader.databasereader.service.impl;

import com.callevex.dtp.plugin.common.databasecommon.exception.JdbcQueryException;
import com.callevex.dtp.plugin.common.databasecommon.util.DBUtil;
import com.callevex.dtp.plugin.common.databasecommon.util.DatasourceProxy;
import com.callevex.dtp.plugin.reader.databasereader.entity.QueryEntity;
import com.callevex.dtp.plugin.reader.databasereader.entity.ReaderResult;
import com.callevex.dtp.plugin.reader.databasereader.handle.QueryExceptionHandler;
import com.callevex.dtp.plugin.reader.databasereader.handle.impl.QueryExceptionHandlerImpl;
import com.callevex.dtp.plugin.reader.databasereader.service.AbstractBlockWriteStreamWriter;
import com.callevex.dtp.plugin.reader.databasereader.service.DataReader;
import com.callevex.dtp.plugin.reader.databasereader.service.ResultSetHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

public class StringDataBaseReader implements DataReader<String[],AbstractBlockWriteStreamWriter> {

    /**
     * Number of rows fetched per round trip on databases other than MySQL.
     */
    private  static final int SQL_BATCH_COUNT = 800;
    /**
     * The default handler rethrows, so failures reach the caller unless setExceptionHandler
     * installs a handler that returns normally.
     */
    private QueryExceptionHandler exceptionHandler = new QueryExceptionHandlerImpl();

    @Override
    public ReaderResult query(QueryEntity queryEntity, AbstractBlockWriteStreamWriter write, ResultSetHandler<String[]> resultSetHandler) throws SQLException {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        // 校验queryEntity对象
        validateQueryEntity(queryEntity);
        try {
            // 1. 获取连接
            DataSource dataSource = queryEntity.getDataSource();
            connection = DatasourceProxy.getConnection(dataSource);
            String queryString = queryEntity.getQueryString();

            //2. 根据querySql 查询数据
            stmt = connection.prepareStatement(queryString);
            // MySQL 驱动需以 Integer.MIN_VALUE 开启流式读取
            if (connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("MYSQL")){
                stmt.setFetchSize(Integer.MIN_VALUE);
            }else {
                stmt.setFetchSize(SQL_BATCH_COUNT);
            }

            resultSet = stmt.executeQuery();
            // 3. 写入数据
            return writeStream(resultSet, write, resultSetHandler);
        } catch (JdbcQueryException e) {
            // With the default handler this rethrows; the finally block still runs before the
            // exception leaves the method.
            exceptionHandler.handler(e);
        } finally {
            // 4. 关闭资源
            DBUtil.closeDBResources(resultSet, stmt, connection);
        }
        // Reached only when the exception handler returns instead of throwing; it reports zero
        // rows and failure.
        return new ReaderResult(0,false);
    }

    @Override
    public Future<ReaderResult> asyncQuery(QueryEntity queryEntity, AbstractBlockWriteStreamWriter write, ResultSetHandler<String[]> resultSetHandler) {
        // Each call creates its own single-thread executor; shutdown stops it from taking new
        // tasks but lets the submitted query run to the end, after which the thread exits.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<ReaderResult> future = executor.submit(() -> query(queryEntity,write,resultSetHandler));
        executor.shutdown();
        return future;
    }

    /**
     * Throws a RuntimeException before any connection is opened; it requires a non-null entity and
     * a data source.
     */
    private void validateQueryEntity(QueryEntity queryEntity) {
        if (queryEntity == null) {
            throw new RuntimeException("QueryEntity 查询对象不能为空。");
        }
        DataSource source = queryEntity.getDataSource();
        if (Objects.isNull(source)) {
            throw new RuntimeException("数据库插件插件中数据源不能为空");
        }
        String tableName = queryEntity.getTableName();
        String queryString = queryEntity.getQueryString();
        //数据库表名或sql语句有一个不能为空
        if(StringUtils.isEmpty(tableName) && StringUtils.isEmpty(queryString)){
            throw new RuntimeException("数据库查询插件数据库表或查询sql必须有一个不能为空");
        }
    }

    /**
     * The head is written before any body and finish only after the last row. On failure finish is
     * skipped and the exception carries the rows already written; for example, a failure while
     * reading the fourth row reports a total of 3.
     */
    private ReaderResult writeStream(ResultSet resultSet, AbstractBlockWriteStreamWriter write, ResultSetHandler<String[]> resultSetHandler) {
        long total = 0;
        try {

            write.writeHead(getHeaders(resultSet));
            while (resultSet.next()) {
                String[] data = resultSetHandler.handle(resultSet);
                write.writeBody(data);
                total+=1;
            }
            write.finish();
        } catch (JdbcQueryException | SQLException e) {
            throw new JdbcQueryException(e,total);
        }
        return new ReaderResult(total,true);
    }

    /**
     * JDBC columns are 1-based, so array slot i takes column i+1; a result with no columns gives
     * an empty array.
     */
    private String[] getHeaders(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        String[] headers = new String[metaData.getColumnCount()];
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            headers[i] = metaData.getColumnName(i+1);
        }
        return headers;
    }

    /**
     * With a handler that does not throw, a query error that surfaces as a JdbcQueryException
     * makes query return ReaderResult(0,false) instead of throwing.
     */
    public void setExceptionHandler(QueryExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}

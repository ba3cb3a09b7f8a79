/*
 * Copies the rows of a source query into a destination table through a shared in-memory stream.
 * The reader fills the stream asynchronously while the database update drains it, so reading and
 * writing overlap. Write errors reach the load routine through an atomic reference. The reader's
 * outcome is merged into the result only after the load returns.
 */
package com.callevex.dtp.plugin.extend.read.database;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.LoadUtils;
import com.callevex.dtp.plugin.reader.databasereader.entity.QueryEntity;
import com.callevex.dtp.plugin.reader.databasereader.entity.ReaderResult;
import com.callevex.dtp.plugin.reader.databasereader.service.AbstractBlockWriteStreamWriter;
import com.callevex.dtp.plugin.reader.databasereader.service.DataReader;
import com.callevex.dtp.plugin.reader.databasereader.service.ResultSetHandler;
import com.callevex.dtp.plugin.reader.databasereader.service.impl.StringArrayResultSetHandler;
import com.callevex.dtp.plugin.reader.databasereader.service.impl.StringDataBaseReader;
import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

public class DatabaseReaderUtil {
    //源数据库中读取数据加载到目标数据库中
    public LoadResult load(String querySql, DataSource sDataSource, DataSource dDataSource, String tableName, LoadConfig config) {
        // Set by the exception handler, possibly on another thread, so it is held atomically.
        AtomicReference<LoadResult> loadResult = new AtomicReference<>();
        DataReader<String[], AbstractBlockWriteStreamWriter> reader = new StringDataBaseReader();

        // The reader writes into this one instance and the update reads from it.
        InMemStreamRW blockWriteStream = new InMemStreamRW();
        ResultSetHandler<String[]> resultSetHandler = new StringArrayResultSetHandler();
        // Returns at once; rows arrive while the load below runs.
        Future<ReaderResult> future = reader.asyncQuery(buildSqlQuery(querySql, sDataSource), blockWriteStream, resultSetHandler);
        ConfigureHandler configureHandler = new ConfigureHandler();
        // Records the failure message together with the count passed in.
        configureHandler.configureDatabaseLoadExceptionHandler((ex, total) ->
        {
            ex.printStackTrace();
            loadResult.set(LoadResult.error(ex.getLocalizedMessage(), total));
        });

        StringArrayDatabaseUpdate update = new StringArrayDatabaseUpdate(dDataSource, blockWriteStream);
        update.setConfigureHandler(configureHandler);

        LoadResult load = LoadUtils.load(loadResult, update, dDataSource, tableName, config);

        try {
            // Waits for the reader; a failed read marks the load failed even if writing succeeded,
            // and a null result changes nothing.
            ReaderResult readerResult = future.get();
            if (readerResult != null) {
                if (!readerResult.isSuccess()) {
                    load.setSuccess(false);
                    load.setResult("数据读取加载异常");
                } else {
                    load.setReadTotal(readerResult.getTotal());
                }
            }
            return load;
        } catch (InterruptedException | ExecutionException e) {
            // Wraps interruption or a reader exception in an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    /**
     * Packs the source data source and the SQL into the reader's query object.
     */
    private QueryEntity buildSqlQuery(String sql, DataSource sDataSource) {
        QueryEntity entity = new QueryEntity();
        entity.setDataSource(sDataSource);
        entity.setQueryString(sql);
        return entity;
    }

}

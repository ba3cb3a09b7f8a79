/*
 * Loads a CSV file into a database table: a CsvStreamReader feeds rows to a
 * StringArrayDatabaseUpdate, and LoadUtils.load runs the load with a shared result holder.
 */
package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.LoadUtils;
import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

/**
 * CSV文件读取工具类
 */
public class CsvReaderUtil {

    public LoadResult load(String filePath, DataSource dataSource, String tableName, LoadConfig config) {
        // Written only by the exception handler below; it is passed to LoadUtils.load together
        // with the update.
        AtomicReference<LoadResult> loadResult = new AtomicReference<>();
        CsvStreamReader streamReader = new CsvStreamReader(filePath);
        // Only a CsvLoadConfig carries a start-row count; with any other config it stays 0, so no
        // rows after the header are skipped.
        if (config instanceof CsvLoadConfig) {
            streamReader.setStartRows(((CsvLoadConfig) config).getStartRows());
        }
        StringArrayDatabaseUpdate update = new StringArrayDatabaseUpdate(dataSource, streamReader);
        ConfigureHandler configureHandler = new ConfigureHandler();
        // On a load failure it prints the stack trace and stores an error result with the
        // exception message and the total it receives.
        configureHandler.configureDatabaseLoadExceptionHandler((e, total) -> {
            e.printStackTrace();
            loadResult.set(LoadResult.error(e.getLocalizedMessage(), total));
        });
        update.setConfigureHandler(configureHandler);
        return LoadUtils.load(loadResult, update, dataSource, tableName, config);

    }
}

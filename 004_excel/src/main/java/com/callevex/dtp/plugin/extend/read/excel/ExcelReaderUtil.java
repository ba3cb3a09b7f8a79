/*
 * Loads the default sheet of an Excel file into a database table. EasyExcel first parses the whole
 * sheet, reading it as GBK, into an ExcelStreamReader. That reader then becomes the row source of
 * a StringArrayDatabaseUpdate, which LoadUtils.load runs. A shared AtomicReference receives an
 * error LoadResult if the database load reports an exception.
 */
package com.callevex.dtp.plugin.extend.read.excel;

import com.alibaba.excel.EasyExcel;
import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.LoadUtils;
import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

/**
 * excel文件读取器，使用EasyExcel读取excel文件，写入数据库表并返回LoadResult。
 **/
public class ExcelReaderUtil {
    /**
     * 读取excel文件，写入数据库表并返回LoadResult。
     *
     * @param filePath  文件路径
     * @param dataSource 数据源
     * @param tableName 表名
     * @param config 加载配置
     * @return LoadResult
     */
    public LoadResult load(String filePath, DataSource dataSource, String tableName, LoadConfig config) {
        ExcelStreamReader data = new ExcelStreamReader();
        // doRead is synchronous, so every row is already cached in the reader before the update is
        // built.
        EasyExcel.read(filePath, data).charset(Charset.forName("GBK")).sheet().doRead();
        // The handler lambda can only publish a result through a final holder, and it stays empty
        // unless the handler runs.
        final AtomicReference<LoadResult> loadResult = new AtomicReference<>();
        final StringArrayDatabaseUpdate update = new StringArrayDatabaseUpdate(dataSource, data);
         // 配置错误处理器
         final ConfigureHandler configureHandler = new ConfigureHandler();
         configureHandler.configureDatabaseLoadExceptionHandler((e, total) -> {
             e.printStackTrace();
             loadResult.set(LoadResult.error(e.getLocalizedMessage(), total));
         });
        update.setConfigureHandler(configureHandler);
        return LoadUtils.load(loadResult, update, dataSource, tableName, config);
    }

}

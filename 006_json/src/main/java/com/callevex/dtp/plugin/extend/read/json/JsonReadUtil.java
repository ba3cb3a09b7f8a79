/*
 * Loads a JSON array of objects, from a file path or a Reader, into a database table. The stream
 * feeds a StringArrayDatabaseUpdate, a registered handler turns a load exception into an error
 * result, and LoadUtils.load runs the load. The stream is then closed, and a failure to close is
 * only logged.
 */
package com.callevex.dtp.plugin.extend.read.json;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.LoadUtils;
import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonReadUtil {

    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * load 读取数据
     *
     */
    public LoadResult load(String filePath, DataSource dataSource, String tableName, LoadConfig config) {
        return load(new JsonReadStream(filePath), dataSource, tableName, config);
    }

    /**
     * Loads the rows of the stream, then closes it.
     */
    public LoadResult load(JsonReadStream streamReader, DataSource dataSource, String tableName, LoadConfig config) {
        // Filled by the handler below with an error result holding the message and the row total
        // reached, and handed to LoadUtils.load.
        AtomicReference<LoadResult> loadResult = new AtomicReference<>();
        StringArrayDatabaseUpdate update = new StringArrayDatabaseUpdate(dataSource, streamReader);
        ConfigureHandler configureHandler = new ConfigureHandler();
        configureHandler.configureDatabaseLoadExceptionHandler((exception, total) -> {
            exception.printStackTrace();
            loadResult.set(LoadResult.error(exception.getLocalizedMessage(), total));
        });
        update.setConfigureHandler(configureHandler);
        LoadResult result = LoadUtils.load(loadResult, update, dataSource, tableName, config);
        // Close errors, including a RuntimeException from endArray after an early stop, are logged
        // and do not replace the load result.
        try {
            streamReader.close();
        } catch (IOException | RuntimeException e) {
            logger.error("json 文件数据流关闭异常： {}", e.getLocalizedMessage());
        }
        return result;
    }

}

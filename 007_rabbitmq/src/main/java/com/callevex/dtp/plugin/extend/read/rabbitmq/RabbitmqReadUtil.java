/*
 * Starts a RabbitMQ reader that buffers incoming JSON rows and loads them into a database table
 * from one background thread. It returns a LoadCallBack that the caller polls for status. The
 * reader serves both as the message listener and as the stream the StringArrayDatabaseUpdate reads
 * from, and start() begins consuming before the worker is submitted. The worker, the database
 * exception handler and the caller share status only through the callback's volatile field. The
 * returned callback's close() interrupts the worker and tears the reader down.
 */
package com.callevex.dtp.plugin.extend.read.rabbitmq;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.LoadUtils;
import com.callevex.dtp.plugin.extend.read.rabbitmq.properties.RabbitmqProperties;
import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitmqReadUtil {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public LoadCallBack load(RabbitmqProperties rabbitmqProperties, DataSource dataSource, String table, LoadConfig loadConfig) throws InterruptedException, IOException {
        // One holder is passed to every LoadUtils.load call the loop makes.
        AtomicReference<LoadResult> loadResult = new AtomicReference<>();
        RabbitmqStreamReader streamReader = new RabbitmqStreamReader(rabbitmqProperties);
        StringArrayDatabaseUpdate update = new StringArrayDatabaseUpdate(dataSource, streamReader);
        streamReader.start();
        // 执行线程获取数据，
        ExecutorService service = Executors.newSingleThreadExecutor();
        LoadCallBack callBack = new LoadCallBack(streamReader, service);
        callBack.setStatus(LoadCallBack.NOT_START);
        ConfigureHandler configureHandler = new ConfigureHandler();
        // A database load failure sets ERROR, and the loop then ends even with rows still buffered.
        configureHandler.configureDatabaseLoadExceptionHandler(
                (e, total) -> {
                    e.printStackTrace();
                    callBack.setStatus(LoadCallBack.ERROR);
                }
        );
        update.setConfigureHandler(configureHandler);
        service.execute(() -> {
            // The loop ends by reaching SUCCESS or ERROR, or when close() interrupts it. While the
            // status is NOT_START and the buffer is empty, no branch matches and it polls again
            // without pausing.
            while (!Thread.currentThread().isInterrupted()) {
                // After an ERROR this branch is skipped even with rows buffered, so the third
                // branch ends the loop instead of loading again.
                if (streamReader.hasMessage() && LoadCallBack.ERROR != callBack.getStatus()) {
                    callBack.setStatus(LoadCallBack.IS_RUNNING);
                    logger.info("接收到消息队列中的数据信息，开始进行数据载入操作...");
                    // 有数据，就调用工具类进行数据载入
                    LoadUtils.load(loadResult, update, dataSource, table, loadConfig);
                    // After each load call the worker pauses 10 seconds before checking the buffer
                    // again. An interrupt during the pause, as from close(), marks ERROR and ends
                    // the task by throwing.
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        callBack.setStatus(LoadCallBack.ERROR);
                        throw new RuntimeException(e);
                    }
                } else if (LoadCallBack.IS_RUNNING == callBack.getStatus() && !streamReader.hasMessage()) {
                    // 之前已经处理过接收到的数据，而现在又没有数据了，就可以判断任务成功了
                    // 休眠一下，再看看队列中有没有数据，如果有，就继续执行，如果没有，就结束任务
                    try {
                        // A 5-second grace check decides success. For example, a load finishes,
                        // the buffer is empty, and nothing arrives within 5 s, so SUCCESS is set
                        // and the worker ends. A row arriving in that window sends the loop back
                        // to the load branch.
                        TimeUnit.SECONDS.sleep(5);
                        if (streamReader.hasMessage()) {
                            continue;
                        }
                        callBack.setStatus(LoadCallBack.SUCCESS);
                        break;
                    } catch (InterruptedException e) {
                        callBack.setStatus(LoadCallBack.ERROR);
                        throw new RuntimeException(e);
                    }
                } else if (LoadCallBack.ERROR == callBack.getStatus()) {
                    break;
                }
            }
        });
        // shutdown() does not wait or interrupt; it only rejects further tasks, so the already
        // submitted worker keeps running after load returns.
        service.shutdown();
        return callBack;
    }

    public static void main(String[] args) throws InterruptedException, IOException {

    }

}

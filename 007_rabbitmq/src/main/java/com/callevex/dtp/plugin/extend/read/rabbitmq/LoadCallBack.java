package com.callevex.dtp.plugin.extend.read.rabbitmq;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Handle returned to the caller of a load. It holds the worker's status and releases the executor
 * and the queue reader.
 */
public class LoadCallBack {

    public static int NOT_START = 0;

    public static int IS_RUNNING = 1;

    public static int SUCCESS = 2;

    public static int ERROR = -1;

    private volatile int status;

    public LoadCallBack(RabbitmqStreamReader streamReader, ExecutorService executorService) {
        this.streamReader = streamReader;
        this.executorService = executorService;
    }

    private final RabbitmqStreamReader streamReader;

    private final ExecutorService executorService;

    /**
     * Shuts the executor down first, interrupting the worker so that its loop ends, then destroys the
     * reader's listener container and connection factory.
     */
    public void close() throws IOException {
        executorService.shutdownNow();
        streamReader.close();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Exception getLoadException() {
        return null;
    }

    public int getStatus() {
        return status;
    }
}

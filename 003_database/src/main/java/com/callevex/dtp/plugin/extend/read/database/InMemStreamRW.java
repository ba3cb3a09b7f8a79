/*
 * Passes rows in memory from a reader thread to a writer thread, and sends the column head through
 * its own one-slot queue. Both queues are bounded, so a slow consumer holds the producer back.
 */
package com.callevex.dtp.plugin.extend.read.database;

import com.callevex.dtp.plugin.rw.databaserw.service.IBlockSteamRw;

import java.io.IOException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class InMemStreamRW implements IBlockSteamRw {

    BlockingDeque<String[]> blockHeader;
    private String[] headers;
    BlockingDeque<String[]> deque;

    public InMemStreamRW() {
        // A second writeHead before the first head is taken throws IllegalStateException.
        blockHeader = new LinkedBlockingDeque<>(1);
        // Holds up to 100000 rows; writeBody waits for room and throws only when none frees up in
        // 30 seconds, as the writer has then stopped.
        deque = new LinkedBlockingDeque<>(100000);
    }

    public void writeHead(String[] head) {
        blockHeader.add(head);
    }

    public void writeBody(String[] body) {
        try {
            if (!deque.offer(body, 30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Deque full");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void finish() {

    }

    /**
     * Caches the head after the first wait; an empty array triggers another wait.
     */
    public String[] getHead() {
        if (headers == null || headers.length == 0) {
            try {
                // Waits at most 30 seconds for the source query to write its head.
                headers = blockHeader.poll(30, TimeUnit.SECONDS);
                if (headers == null) {
                    throw new RuntimeException("数据源数据列信息获取超时！");
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("数据源数据列信息获取超时！");
            }
        }
        return headers;
    }

    public String getValue(String[] row, String column) {
        return null;
    }

    @Override
    public String[] next() {
        try {
            // Null means only that no row arrived within one second.
            return deque.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasNext() {
        // Checks only the rows queued now, so it can be false while the producer is still writing.
        return !deque.isEmpty();
    }

    public void close() throws IOException {
        // Drops the queued rows but keeps the head.
        deque.clear();
    }
}

/*
 * Immutable result of a read: how many rows were read and whether the read succeeded, both fixed
 * at construction.
 */
package com.callevex.dtp.plugin.reader.databasereader.entity;

/**
 * 读取结果：读取的行数与是否成功
 */
public class ReaderResult {

    private final long total;

    private final boolean success;

    public ReaderResult(long total, boolean success) {
        this.total = total;
        this.success = success;
    }

    public long getTotal() {
        return total;
    }

    public boolean isSuccess() {
        return success;
    }
}

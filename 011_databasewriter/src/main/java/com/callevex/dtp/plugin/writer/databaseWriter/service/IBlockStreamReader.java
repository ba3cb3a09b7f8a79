/*
 * Declares a source of string rows whose values can be looked up by column name, plus a close step
 * that may throw IOException.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.service;

import java.io.IOException;

/**
 * 写入器读取数据的流：先取表头，再逐行读取
 */
public interface IBlockStreamReader {

    String[] getHead();

    String getValue(String[] row, String column);

    /**
     * @return 下一行，没有数据时为 null
     */
    String[] next();

    boolean hasNext();

    void close() throws IOException;
}

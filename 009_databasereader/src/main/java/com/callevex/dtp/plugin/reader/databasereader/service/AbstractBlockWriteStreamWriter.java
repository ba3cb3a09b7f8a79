/*
 * Maps the generic StreamWriter calls onto separate header and body writes.
 */
package com.callevex.dtp.plugin.reader.databasereader.service;

import com.callevex.dtp.plugin.reader.databasereader.entity.QueryEntityType;

import java.util.List;

/**
 * 按表头、表体分别写入的流
 */
public interface AbstractBlockWriteStreamWriter extends StreamWriter<String[]> {

    void writeHead(String[] head);

    void writeBody(String[] body);

    /**
     * Only HEAD goes to writeHead; any other type, null included, is written as a body row.
     */
    @Override
    default void addData(String[] data, QueryEntityType queryEntityType) {
        if (queryEntityType == QueryEntityType.HEAD) {
            writeHead(data);
        } else {
            writeBody(data);
        }
    }

    /**
     * Every element of the list is written as a body row, in list order.
     */
    @Override
    default void addList(List<String[]> list) {
        for (String[] data : list) {
            writeBody(data);
        }
    }
}

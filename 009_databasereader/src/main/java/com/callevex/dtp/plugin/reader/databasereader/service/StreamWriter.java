/*
 * Sink for read data: single items tagged as head or body, whole lists, and a closing finish call.
 */
package com.callevex.dtp.plugin.reader.databasereader.service;

import com.callevex.dtp.plugin.reader.databasereader.entity.QueryEntityType;

import java.util.List;

public interface StreamWriter<T> {
    void addData(T data, QueryEntityType queryEntityType);

    void addList(List<T> list);

    void finish();
}

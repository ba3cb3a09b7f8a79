/*
 * Marks whether written data is the header or a body row.
 */
package com.callevex.dtp.plugin.reader.databasereader.entity;

public enum QueryEntityType {
    /**
     * 写数据的时候区分表头和表体
     */
    HEAD,
    BODY
}

/*
 * Holds what a database read is given: the DataSource to query, the query text and a table name.
 * The fields are plain values without checks.
 */
package com.callevex.dtp.plugin.reader.databasereader.entity;

import javax.sql.DataSource;

/**
 * 查询对象：数据源与查询sql或表名
 */
public class QueryEntity {

    private DataSource dataSource;

    private String queryString;

    private String tableName;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getTableName() {
        return tableName;
    }
}

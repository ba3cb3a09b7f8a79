/*
 * Gets a connection directly from the given DataSource; the caller owns the connection and must
 * close it.
 */
package com.callevex.dtp.plugin.common.databasecommon.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据源连接获取
 */
public class DatasourceProxy {

    public static Connection getConnection(DataSource dataSource) throws SQLException {
        return dataSource.getConnection();
    }
}

/*
 * Callback that decides what happens when a JDBC query fails with a JdbcQueryException.
 */
package com.callevex.dtp.plugin.reader.databasereader.handle;

import com.callevex.dtp.plugin.common.databasecommon.exception.JdbcQueryException;

public interface QueryExceptionHandler {
    /**
     * 异常处理器
     */
    void handler(JdbcQueryException jdbcQueryException);
}

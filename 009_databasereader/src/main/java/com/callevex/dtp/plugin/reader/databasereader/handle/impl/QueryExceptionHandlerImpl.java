/*
 * Default failure handling rethrows the given JdbcQueryException unchanged, so the failure
 * propagates to whoever called the query.
 */
package com.callevex.dtp.plugin.reader.databasereader.handle.impl;

import com.callevex.dtp.plugin.common.databasecommon.exception.JdbcQueryException;
import com.callevex.dtp.plugin.reader.databasereader.handle.QueryExceptionHandler;

public class QueryExceptionHandlerImpl implements QueryExceptionHandler {
    @Override
    public void handler(JdbcQueryException jdbcQueryException) {
       throw  jdbcQueryException;
    }
}

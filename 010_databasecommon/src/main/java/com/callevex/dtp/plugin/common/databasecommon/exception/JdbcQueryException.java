package com.callevex.dtp.plugin.common.databasecommon.exception;

/**
 * Unchecked failure of a source query, carrying the number of rows already written when it failed.
 */
public class JdbcQueryException extends RuntimeException {

    private final long total;

    public JdbcQueryException(Throwable cause, long total) {
        super(cause.getLocalizedMessage(), cause);
        this.total = total;
    }

    public long getTotal() {
        return total;
    }
}

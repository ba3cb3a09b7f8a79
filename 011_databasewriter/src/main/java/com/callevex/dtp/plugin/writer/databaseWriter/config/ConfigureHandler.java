/*
 * Holds the one exception handler for the database writer. The getter returns null until a handler
 * is configured, and a later call replaces the earlier handler.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.config;

/**
 * 写入器的处理器配置
 */
public class ConfigureHandler {

    private DatabaseLoadExceptionHandler databaseLoadExceptionHandler;

    public void configureDatabaseLoadExceptionHandler(DatabaseLoadExceptionHandler handler) {
        this.databaseLoadExceptionHandler = handler;
    }

    public DatabaseLoadExceptionHandler getDatabaseLoadExceptionHandler() {
        return databaseLoadExceptionHandler;
    }
}

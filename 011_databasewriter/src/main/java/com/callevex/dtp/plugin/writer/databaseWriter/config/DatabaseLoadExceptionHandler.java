package com.callevex.dtp.plugin.writer.databaseWriter.config;

/**
 * 数据载入异常处理器
 */
@FunctionalInterface
public interface DatabaseLoadExceptionHandler {

    /**
     * @param e     失败语句的异常
     * @param total 已载入的数量
     */
    void handle(Exception e, long total);
}

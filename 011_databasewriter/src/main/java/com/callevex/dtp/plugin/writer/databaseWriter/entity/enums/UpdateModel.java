/*
 * Chooses how loaded rows are written into the target table.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.entity.enums;

/**
 * 写入方式
 */
public enum UpdateModel {
    INSERT,
    UPDATE,
    /**
     * 先更新，未更新到数据时插入
     */
    INSERT_AND_UPDATE
}

/*
 * The same source-to-target pair as ColumnMapping, used as a match condition when updating rows.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.entity;

/**
 * 更新条件列：行中源列的值与目标表的目标列比较
 */
public class UpdateColumnMapping extends ColumnMapping {

    public UpdateColumnMapping(String source, String target) {
        super(source, target);
    }
}

/*
 * Immutable pair: a source column of the reader's header and the target table column that receives
 * its values.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.entity;

/**
 * 列映射：读取器表头中的源列写入目标表的目标列
 */
public class ColumnMapping {

    private final String source;

    private final String target;

    public ColumnMapping(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}

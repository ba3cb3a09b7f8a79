package com.callevex.dtp.plugin.writer.databaseWriter.entity;

/**
 * 更新条件列：行中源列的值与目标表的目标列比较
 */
public class UpdateColumnMapping {

    private final String source;

    private final String target;

    public UpdateColumnMapping(String source, String target) {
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

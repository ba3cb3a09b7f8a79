/*
 * Pairs a target column name with a function of header and row, and getValue runs the function
 * again for each row. For example, head[1] + ":" + row[0] with header id,name,age and row 1 gives
 * name:1.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.entity;

import java.util.function.BiFunction;

/**
 * 插入时额外写入的目标列，其值由表头和当前行计算得出
 *
 * @param <H> 表头
 * @param <R> 行
 * @param <V> 列值
 */
public class ExtraUpdateColumn<H, R, V> {

    private final String column;

    private final BiFunction<H, R, V> value;

    public ExtraUpdateColumn(String column, BiFunction<H, R, V> value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public V getValue(H head, R row) {
        return value.apply(head, row);
    }
}

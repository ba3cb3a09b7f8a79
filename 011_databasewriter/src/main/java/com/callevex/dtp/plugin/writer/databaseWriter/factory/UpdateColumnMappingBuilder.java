/*
 * Collects update match columns into a list. getInstance starts a new, empty builder each time,
 * builderArray appends and returns the same builder for chaining, and getList returns the result.
 */
package com.callevex.dtp.plugin.writer.databaseWriter.factory;

import com.callevex.dtp.plugin.writer.databaseWriter.entity.UpdateColumnMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新条件列构建器，每次 getInstance 返回新的构建器
 */
public class UpdateColumnMappingBuilder {

    private final List<UpdateColumnMapping> list = new ArrayList<>();

    public static UpdateColumnMappingBuilder getInstance() {
        return new UpdateColumnMappingBuilder();
    }

    /**
     * One match column per name, the same name as source and target.
     */
    public UpdateColumnMappingBuilder builderArray(String... columns) {
        // Each name becomes a mapping with itself as both source and target; repeated names are
        // kept, not merged.
        for (String column : columns) {
            list.add(new UpdateColumnMapping(column, column));
        }
        return this;
    }

    /**
     * Returns the builder's own list, so later builderArray calls also appear in it.
     */
    public List<UpdateColumnMapping> getList() {
        return list;
    }
}

/*
 * Carries the settings that LoadUtils.load reads to decide how rows are written: the write mode,
 * source-to-target column renaming, the columns that match rows for update, and extra update
 * columns. It is a plain mutable holder with no validation, and any field may stay null.
 */
package com.callevex.dtp.plugin.extend.read.common;

import com.callevex.dtp.plugin.writer.databaseWriter.entity.ExtraUpdateColumn;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.enums.UpdateModel;

import java.util.List;
import java.util.Map;

public class LoadConfig {
    /**
     * key:源表列名 value:目标表列名
     *     注册的列以源表列名为准
     */
    private Map<String, String> mappingColumn;

    /**
     * 注册的列以源表列名为准
     * key:源表列名 value:参与update的列的值
     */
    private Map<String, String> updateColumn;

    /**
     * A null model is neither INSERT nor UPDATE, so LoadUtils handles it as insert-and-update.
     */
    private UpdateModel updateModel;

    /**
     * LoadUtils forwards this list only in INSERT mode; the update modes pass null instead.
     */
    List<ExtraUpdateColumn<?, ?, ?>> extraUpdateColumns;

    public Map<String, String> getMappingColumn() {
        return mappingColumn;
    }

    public void setMappingColumn(Map<String, String> mappingColumn) {
        this.mappingColumn = mappingColumn;
    }

    public Map<String, String> getUpdateColumn() {
        return updateColumn;
    }

    public void setUpdateColumn(Map<String, String> updateColumn) {
        this.updateColumn = updateColumn;
    }

    public UpdateModel getUpdateModel() {
        return updateModel;
    }

    public void setUpdateModel(UpdateModel updateModel) {
        this.updateModel = updateModel;
    }

    public List<ExtraUpdateColumn<?, ?, ?>> getExtraUpdateColumns() {
        return extraUpdateColumns;
    }

    public void setExtraUpdateColumns(List<ExtraUpdateColumn<?, ?, ?>> extraUpdateColumns) {
        this.extraUpdateColumns = extraUpdateColumns;
    }
}

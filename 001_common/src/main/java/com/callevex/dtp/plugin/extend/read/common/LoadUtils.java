/*
 * Writes rows to a database table through StringArrayDatabaseUpdate, choosing the write mode and
 * the row-matching columns from a LoadConfig. load dispatches on the config, and when there is no
 * config or no explicit match columns it falls back to the table's unique keys read through
 * DBUtil. The config's column maps are turned into the mapping lists the updater expects. The
 * updater's row count becomes the load total, and a SQLException becomes an error result instead
 * of being thrown.
 */
package com.callevex.dtp.plugin.extend.read.common;

import com.callevex.dtp.plugin.common.databasecommon.util.DBUtil;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.ColumnMapping;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.UpdateColumnMapping;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.enums.UpdateModel;
import com.callevex.dtp.plugin.writer.databaseWriter.factory.UpdateColumnMappingBuilder;
import com.callevex.dtp.plugin.writer.databaseWriter.service.impl.StringArrayDatabaseUpdate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.springframework.util.CollectionUtils;

public class LoadUtils {

    /**
     * The loadResult reference must not be null: if it holds a result once the write finishes,
     * that result is returned as it is and the row count is discarded. Only SQLException is
     * caught; any other exception propagates to the caller.
     */
    public static LoadResult load(AtomicReference<LoadResult> loadResult, StringArrayDatabaseUpdate update,
                            DataSource dataSource, String tableName, LoadConfig config){
        long result = 0;
        try {
            if (config == null){
                result = applyConfigNull(update, dataSource, tableName);
            }else {
                if (config.getUpdateModel() == UpdateModel.INSERT){
                    result = applyConfigInsert(update, dataSource, tableName, config);
                } else if(config.getUpdateModel() == UpdateModel.UPDATE){
                    result = applyConfigUpdate(update, dataSource, tableName, config);
                }else {
                    // Any model other than INSERT or UPDATE, a null model included, is handled as
                    // insert-and-update.
                    result = applyConfigInsertAndUpdate(update, dataSource, tableName, config);
                }
            }
            if (loadResult.get() != null) return loadResult.get();
            // With no preset result, success is reported with a fixed message and the updater's
            // count as loadTotal.
            return  LoadResult.success("\u8f7d\u5165\u6210\u529f", result);
        } catch (SQLException e) {
            e.printStackTrace();
            return LoadResult.error(e.getLocalizedMessage(),0);
        }

    }

    /**
     * 无配置，直接使用表的唯一键作为更新条件，没有唯一键时仅插入
     */
    private static long applyConfigNull(StringArrayDatabaseUpdate update,
                                   DataSource dataSource, String tableName) throws SQLException {
        long result = 0;
        Set<String> uniqueKeys = DBUtil.getUniqueKeys(dataSource.getConnection(), tableName);
        // A table without unique keys has nothing to match existing rows on, so it only gets plain
        // inserts with no condition columns.
        if(CollectionUtils.isEmpty(uniqueKeys)){
            result = update.update(dataSource, tableName, UpdateModel.INSERT, null);
        }else {
            // Each unique key column becomes one match condition; keys {id, code} give two
            // mappings, so rows whose key already exists are updated and the rest are inserted.
            List<UpdateColumnMapping> list = UpdateColumnMappingBuilder.getInstance()
                    .builderArray(uniqueKeys.toArray(new String[0])).getList();
            result = update.update(dataSource, tableName, UpdateModel.INSERT_AND_UPDATE, list);
        }

        return result;
    }


    private static long applyConfigInsert(StringArrayDatabaseUpdate update,
                                          DataSource dataSource, String tableName, LoadConfig config) throws SQLException {
        // Inserts need no match columns, so null is passed; this is the only mode that forwards
        // the extra update columns.
        return update.update(dataSource, tableName, UpdateModel.INSERT, null, config.getExtraUpdateColumns(),
                buildColumnMapping(config.getMappingColumn()));
    }

    private static long applyConfigUpdate(StringArrayDatabaseUpdate update,
                                          DataSource dataSource, String tableName, LoadConfig config) throws SQLException {
        return applyConfigUpdateOrInsert(update, dataSource, tableName, config, UpdateModel.UPDATE);
    }

    private static long applyConfigInsertAndUpdate(StringArrayDatabaseUpdate update,
                                                   DataSource dataSource, String tableName, LoadConfig config) throws SQLException {
        return applyConfigUpdateOrInsert(update, dataSource, tableName, config, UpdateModel.INSERT_AND_UPDATE);

    }

    private static long applyConfigUpdateOrInsert(StringArrayDatabaseUpdate update,
                                                  DataSource dataSource, String tableName, LoadConfig config, UpdateModel model) throws SQLException {
        //未指定update的where条件，则使用目标表的唯一键
        if (config.getUpdateColumn() == null) {
            // If the key set is empty, control falls through to the last call, where the null
            // updateColumn yields a null condition list.
            Set<String> uniqueKeys = DBUtil.getUniqueKeys(dataSource.getConnection(), tableName);
            if (uniqueKeys.size() > 0) {
                List<UpdateColumnMapping> list = UpdateColumnMappingBuilder.getInstance()
                        .builderArray(uniqueKeys.toArray(new String[0])).getList();
                // Extra update columns are not forwarded in the update modes.
                return update.update(dataSource, tableName, model, list, null,
                        buildColumnMapping(config.getMappingColumn()));
            }
        }
        return update.update(dataSource, tableName, model, buildUpdateColumnMapping(config.getUpdateColumn()), null, buildColumnMapping(config.getMappingColumn()));
    }

    /**
     * Turns each entry into one condition mapping of source column and value, in the map's
     * iteration order; a null map gives null and an empty map gives an empty list.
     */
    private static List<UpdateColumnMapping> buildUpdateColumnMapping(Map<String, String> mapping){
        if (mapping == null) return null;
        List<UpdateColumnMapping> columnMappings = new ArrayList<>();
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            columnMappings.add(new UpdateColumnMapping(entry.getKey(), entry.getValue()));
        }
        return columnMappings;
    }

    /**
     * Builds source-to-target column pairs the same way; null stays null, so the updater then gets
     * no column mapping.
     */
    private static List<ColumnMapping> buildColumnMapping(Map<String, String> columnMapping){
        if (columnMapping == null) return null;
        List<ColumnMapping> columnMappings = new ArrayList<>();
        for (Map.Entry<String, String> entry : columnMapping.entrySet()) {
            columnMappings.add(new ColumnMapping(entry.getKey(),entry.getValue()));
        }
        return columnMappings;
    }
}

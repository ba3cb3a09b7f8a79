package com.callevex.dtp.plugin.writer.databaseWriter.service.impl;

import com.callevex.dtp.plugin.writer.databaseWriter.config.ConfigureHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.config.DatabaseLoadExceptionHandler;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.ColumnMapping;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.ExtraUpdateColumn;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.UpdateColumnMapping;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.enums.UpdateModel;
import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

/**
 * 将读取器中的数据逐行写入目标表。
 * A value is taken by its column's position in the reader's head and bound as a text parameter.
 */
public class StringArrayDatabaseUpdate {

    private final IBlockStreamReader reader;

    private ConfigureHandler configureHandler;

    /**
     * The rows are written through the data source that each update call is given.
     */
    public StringArrayDatabaseUpdate(DataSource dataSource, IBlockStreamReader reader) {
        this.reader = reader;
    }

    public void setConfigureHandler(ConfigureHandler configureHandler) {
        this.configureHandler = configureHandler;
    }

    public long update(DataSource dataSource, String tableName, UpdateModel model,
                       List<UpdateColumnMapping> updateColumns) throws SQLException {
        return update(dataSource, tableName, model, updateColumns, null, null);
    }

    /**
     * Writes every row the reader gives until next() returns null, on one connection of dataSource.
     * With columnMappings null every head column goes to the target column of the same name. UPDATE
     * and INSERT_AND_UPDATE match rows on updateColumns; without them UPDATE changes nothing and
     * INSERT_AND_UPDATE inserts. A failing statement goes to the configured exception handler with
     * the rows loaded so far, and the load stops there; with no handler it is thrown.
     *
     * @return 插入与更新的行数
     */
    public long update(DataSource dataSource, String tableName, UpdateModel model,
                       List<UpdateColumnMapping> updateColumns, List<ExtraUpdateColumn<?, ?, ?>> extraColumns,
                       List<ColumnMapping> columnMappings) throws SQLException {
        String[] head = reader.getHead();
        if (head == null) {
            return 0;
        }
        List<String> names = Arrays.asList(head);
        // 写入列：源列在表头中的位置与目标列
        List<Integer> sources = new ArrayList<>();
        List<String> targets = new ArrayList<>();
        if (columnMappings == null) {
            for (int i = 0; i < head.length; i++) {
                sources.add(i);
                targets.add(head[i]);
            }
        } else {
            for (ColumnMapping mapping : columnMappings) {
                sources.add(names.indexOf(mapping.getSource()));
                targets.add(mapping.getTarget());
            }
        }
        // 更新条件列；源列不在表头中时（唯一键以目标列名给出），取映射到该目标列的源列
        List<Integer> matchSources = new ArrayList<>();
        List<String> matchTargets = new ArrayList<>();
        for (UpdateColumnMapping mapping : updateColumns == null ? Collections.<UpdateColumnMapping>emptyList() : updateColumns) {
            int index = names.indexOf(mapping.getSource());
            for (int i = 0; index < 0 && columnMappings != null && i < columnMappings.size(); i++) {
                if (columnMappings.get(i).getTarget().equals(mapping.getTarget())) {
                    index = names.indexOf(columnMappings.get(i).getSource());
                }
            }
            matchSources.add(index);
            matchTargets.add(mapping.getTarget());
        }
        List<String> insertColumns = new ArrayList<>(targets);
        if (extraColumns != null) {
            for (ExtraUpdateColumn<?, ?, ?> extraColumn : extraColumns) {
                insertColumns.add(extraColumn.getColumn());
            }
        }
        String insertSql = "INSERT INTO " + tableName + " (" + String.join(", ", insertColumns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(insertColumns.size(), "?")) + ")";
        String updateSql = "UPDATE " + tableName + " SET " + String.join(" = ?, ", targets) + " = ? WHERE "
                + String.join(" = ? AND ", matchTargets) + " = ?";
        boolean doUpdate = model != UpdateModel.INSERT && !matchTargets.isEmpty();
        boolean doInsert = model != UpdateModel.UPDATE;

        long total = 0;
        try (Connection connection = dataSource.getConnection();
             PreparedStatement insert = doInsert ? connection.prepareStatement(insertSql) : null;
             PreparedStatement update = doUpdate ? connection.prepareStatement(updateSql) : null) {
            for (String[] row = reader.next(); row != null; row = reader.next()) {
                int count = 0;
                if (update != null) {
                    bind(update, row, sources, 1);
                    bind(update, row, matchSources, sources.size() + 1);
                    count = update.executeUpdate();
                }
                if (count == 0 && insert != null) {
                    bind(insert, row, sources, 1);
                    for (int i = 0; extraColumns != null && i < extraColumns.size(); i++) {
                        @SuppressWarnings("unchecked")
                        ExtraUpdateColumn<String[], String[], ?> extraColumn =
                                (ExtraUpdateColumn<String[], String[], ?>) extraColumns.get(i);
                        insert.setObject(sources.size() + 1 + i, extraColumn.getValue(head, row));
                    }
                    count = insert.executeUpdate();
                }
                total += count;
            }
        } catch (SQLException e) {
            DatabaseLoadExceptionHandler handler =
                    configureHandler == null ? null : configureHandler.getDatabaseLoadExceptionHandler();
            if (handler == null) {
                throw e;
            }
            handler.handle(e, total);
        }
        return total;
    }

    /**
     * Binds the row's values at the given head positions from parameter first on; a position outside
     * the row binds null.
     */
    private static void bind(PreparedStatement statement, String[] row, List<Integer> positions, int first)
            throws SQLException {
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            statement.setString(first + i, position >= 0 && position < row.length ? row[position] : null);
        }
    }
}

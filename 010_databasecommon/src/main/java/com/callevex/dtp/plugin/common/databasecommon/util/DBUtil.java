/*
 * JDBC helpers: one finds the columns that identify a table's rows from database metadata, and one
 * closes JDBC resources without throwing.
 */
package com.callevex.dtp.plugin.common.databasecommon.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

public class DBUtil {

    /**
     * 表的唯一键：主键列；没有主键时取唯一索引的列；都没有时为空。
     * Closes the connection it is given.
     */
    public static Set<String> getUniqueKeys(Connection connection, String tableName) throws SQLException {
        // Insertion order keeps the metadata's column order, and a column listed twice, as in
        // several unique indexes, is kept once.
        Set<String> keys = new LinkedHashSet<>();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Lookups use the connection's own catalog and schema and the table name exactly as
            // given, so the name's case must match how the database stores it.
            String catalog = connection.getCatalog();
            String schema = connection.getSchema();
            try (ResultSet primaryKeys = metaData.getPrimaryKeys(catalog, schema, tableName)) {
                while (primaryKeys.next()) {
                    keys.add(primaryKeys.getString("COLUMN_NAME"));
                }
            }
            if (keys.isEmpty()) {
                // unique=true returns only unique indexes and approximate=false asks for exact
                // data. The columns of all unique indexes are merged into one set.
                try (ResultSet indexes = metaData.getIndexInfo(catalog, schema, tableName, true, false)) {
                    while (indexes.next()) {
                        String column = indexes.getString("COLUMN_NAME");
                        // Rows without a column name, such as table statistics rows, are skipped.
                        if (column != null) {
                            keys.add(column);
                        }
                    }
                }
            }
            return keys;
        } finally {
            // The connection is closed even when a lookup throws, so callers must not use it
            // afterwards.
            connection.close();
        }
    }

    /**
     * Closes each resource that is not null.
     */
    public static void closeDBResources(ResultSet resultSet, Statement statement, Connection connection) {
        // Closes in the order result set, statement, connection. A failure is printed and does not
        // stop the remaining closes.
        for (AutoCloseable resource : new AutoCloseable[]{resultSet, statement, connection}) {
            if (resource != null) {
                try {
                    resource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.ExtraUpdateColumn;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.enums.UpdateModel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CsvReaderUtilTest {

    @TempDir
    Path dir;

    @Test
    void configNullUpdatesByUniqueKeysAndInsertsTheRest() throws Exception {
        DataSource dataSource = database("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old')",
                "CREATE TABLE tag(code VARCHAR(10) UNIQUE, name VARCHAR(20))",
                "INSERT INTO tag VALUES ('a', 'old')");

        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(2, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "2|李四"), rows(dataSource, "SELECT id, name FROM person ORDER BY id"));

        // no primary key: the unique index decides
        new CsvReaderUtil().load(csv("code,name", "a,甲", "b,乙"), dataSource, "tag", null);
        assertEquals(Arrays.asList("a|甲", "b|乙"), rows(dataSource, "SELECT code, name FROM tag ORDER BY code"));
    }

    @Test
    void insertWritesMappedAndExtraColumns() throws Exception {
        DataSource dataSource = database("CREATE TABLE person(id INT, title VARCHAR(20), origin VARCHAR(20))");
        LoadConfig config = new LoadConfig();
        config.setUpdateModel(UpdateModel.INSERT);
        Map<String, String> mapping = new LinkedHashMap<>();
        mapping.put("id", "id");
        mapping.put("name", "title");
        config.setMappingColumn(mapping);
        config.setExtraUpdateColumns(Collections.singletonList(
                new ExtraUpdateColumn<String[], String[], String>("origin", (head, row) -> head[1] + ":" + row[0])));

        LoadResult result = new CsvReaderUtil().load(csv("id,name,age", "1,张三,20", "2,李四,30"), dataSource, "person", config);
        assertEquals(2, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三|name:1", "2|李四|name:2"),
                rows(dataSource, "SELECT id, title, origin FROM person ORDER BY id"));
    }

    @Test
    void updateChangesOnlyMatchingRows() throws Exception {
        DataSource dataSource = database("CREATE TABLE person(id INT, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old'), (3, 'keep')");
        LoadConfig config = new LoadConfig();
        config.setUpdateModel(UpdateModel.UPDATE);
        config.setUpdateColumn(Collections.singletonMap("id", "id"));

        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", config);
        assertTrue(result.isSuccess());
        assertEquals(1, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "3|keep"), rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void configWithoutUpdateColumnUsesKeysOrInserts() throws Exception {
        DataSource dataSource = database("CREATE TABLE note(id INT, name VARCHAR(20))",
                "INSERT INTO note VALUES (1, 'old')",
                "CREATE TABLE person(pid INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old')");

        // no key at all: inserts instead of failing
        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三"), dataSource, "note", new LoadConfig());
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList("1|old", "1|张三"), rows(dataSource, "SELECT id, name FROM note ORDER BY name"));

        // the key pid is matched through the source column mapped to it
        LoadConfig config = new LoadConfig();
        Map<String, String> mapping = new LinkedHashMap<>();
        mapping.put("id", "pid");
        mapping.put("name", "name");
        config.setMappingColumn(mapping);
        new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", config);
        assertEquals(Arrays.asList("1|张三", "2|李四"), rows(dataSource, "SELECT pid, name FROM person ORDER BY pid"));
    }

    @Test
    void failureEndsTheLoadWithTheDatabaseMessageAndCount() throws Exception {
        DataSource dataSource = database("CREATE TABLE person(id INT, name VARCHAR(20))");

        LoadResult missing = new CsvReaderUtil().load(csv("id,name", "1,a"), dataSource, "missing", null);
        assertFalse(missing.isSuccess());
        assertTrue(missing.getResult().contains("missing"), missing.getResult());

        LoadResult failed = new CsvReaderUtil().load(csv("id,name", "1,a", "2,b", "x,c", "4,d"), dataSource, "person", null);
        assertFalse(failed.isSuccess());
        assertEquals(2, failed.getLoadTotal());
        assertEquals(Arrays.asList("1|a", "2|b"), rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    private String csv(String... lines) throws IOException {
        Path file = Files.createTempFile(dir, "data", ".csv");
        Files.write(file, String.join("\n", lines).getBytes(Charset.forName("GBK")));
        return file.toString();
    }

    static DataSource database(String... sql) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            for (String s : sql) {
                statement.execute(s);
            }
        }
        return dataSource;
    }

    static List<String> rows(DataSource dataSource, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.add(resultSet.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }
}

/*
 * Tests the CSV loader against fresh H2 databases. Each case writes a GBK file into the JUnit temp
 * folder through csv and loads it into a table with some LoadConfig, then checks the LoadResult
 * and reads the table back with TestDatabase.rows. The cases cover the write mode chosen when the
 * config is null or empty (update by primary key or unique index, otherwise insert), the explicit
 * INSERT and UPDATE modes, column mapping, extra computed columns, failures and the start row.
 * Every case builds its own database, so no table state carries over between cases.
 */
package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.ExtraUpdateColumn;
import com.callevex.dtp.plugin.writer.databaseWriter.entity.enums.UpdateModel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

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
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old')",
                "CREATE TABLE tag(code VARCHAR(10) UNIQUE, name VARCHAR(20))",
                "INSERT INTO tag VALUES ('a', 'old')");

        // With a null config the loader matches on the primary key id. Row 1 replaces 'old' and
        // row 2, which has no match, is inserted, and the load total of 2 counts both rows.
        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(2, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "2|李四"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));

        // no primary key: the unique index decides
        new CsvReaderUtil().load(csv("code,name", "a,甲", "b,乙"), dataSource, "tag", null);
        // Code a already existed and now has the new name, while b was inserted, so the unique
        // column code served as the match key.
        assertEquals(Arrays.asList("a|甲", "b|乙"), TestDatabase.rows(dataSource, "SELECT code, name FROM tag ORDER BY code"));
    }

    @Test
    void insertWritesMappedAndExtraColumns() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT, title VARCHAR(20), origin VARCHAR(20))");
        LoadConfig config = new LoadConfig();
        config.setUpdateModel(UpdateModel.INSERT);
        Map<String, String> mapping = new LinkedHashMap<>();
        mapping.put("id", "id");
        mapping.put("name", "title");
        config.setMappingColumn(mapping);
        // The extra column's function gets the header and the current row: for the first row
        // head[1] is name and row[0] is 1, which gives name:1.
        config.setExtraUpdateColumns(Collections.singletonList(
                new ExtraUpdateColumn<String[], String[], String>("origin", (head, row) -> head[1] + ":" + row[0])));

        // The file's age column is left out of the mapping, so it is not written, and name is
        // stored in title.
        LoadResult result = new CsvReaderUtil().load(csv("id,name,age", "1,张三,20", "2,李四,30"), dataSource, "person", config);
        assertEquals(2, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三|name:1", "2|李四|name:2"),
                TestDatabase.rows(dataSource, "SELECT id, title, origin FROM person ORDER BY id"));
    }

    @Test
    void updateChangesOnlyMatchingRows() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old'), (3, 'keep')");
        LoadConfig config = new LoadConfig();
        config.setUpdateModel(UpdateModel.UPDATE);
        config.setUpdateColumn(Collections.singletonMap("id", "id"));

        // Only id 1 exists in the table, so row 1 updates it and row 2 finds no match. In UPDATE
        // mode that row is dropped rather than inserted, so the total of 1 counts only updated
        // rows.
        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", config);
        assertTrue(result.isSuccess());
        assertEquals(1, result.getLoadTotal());
        // Id 3 is not in the file, so it keeps its value.
        assertEquals(Arrays.asList("1|张三", "3|keep"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void configWithoutUpdateColumnUsesKeysOrInserts() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE note(id INT, name VARCHAR(20))",
                "INSERT INTO note VALUES (1, 'old')",
                "CREATE TABLE person(pid INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'old')");

        // no key at all: inserts instead of failing
        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,张三"), dataSource, "note", new LoadConfig());
        assertTrue(result.isSuccess());
        // Id 1 now appears twice, the old row and the inserted one, which is why the query sorts
        // by name.
        assertEquals(Arrays.asList("1|old", "1|张三"), TestDatabase.rows(dataSource, "SELECT id, name FROM note ORDER BY name"));

        // the key pid is matched through the source column mapped to it
        LoadConfig config = new LoadConfig();
        Map<String, String> mapping = new LinkedHashMap<>();
        mapping.put("id", "pid");
        mapping.put("name", "name");
        config.setMappingColumn(mapping);
        // Expected result: pid 1 is updated from 'old' and pid 2 is inserted.
        new CsvReaderUtil().load(csv("id,name", "1,张三", "2,李四"), dataSource, "person", config);
        assertEquals(Arrays.asList("1|张三", "2|李四"), TestDatabase.rows(dataSource, "SELECT pid, name FROM person ORDER BY pid"));
    }

    @Test
    void failureEndsTheLoadWithTheDatabaseMessageAndCount() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT, name VARCHAR(20))");

        // A table that does not exist fails the load, and getResult carries a database message
        // that names the table.
        LoadResult missing = new CsvReaderUtil().load(csv("id,name", "1,a"), dataSource, "missing", null);
        assertFalse(missing.isSuccess());
        assertTrue(missing.getResult().contains("missing"), missing.getResult());

        // The third row's x cannot go into the INT id, so the load stops there. Rows 1 and 2 stay
        // written, the total is 2 and row 4 is never loaded.
        LoadResult failed = new CsvReaderUtil().load(csv("id,name", "1,a", "2,b", "x,c", "4,d"), dataSource, "person", null);
        assertFalse(failed.isSuccess());
        assertEquals(2, failed.getLoadTotal());
        assertEquals(Arrays.asList("1|a", "2|b"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void startRowsSkipsTheRowsBeforeIt() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT, name VARCHAR(20))");
        CsvLoadConfig config = new CsvLoadConfig();
        config.setUpdateModel(UpdateModel.INSERT);
        // As the assertions show, startRows 2 leaves only 3,c of the three data lines after the
        // header.
        config.setStartRows(2);

        LoadResult result = new CsvReaderUtil().load(csv("id,name", "1,a", "2,b", "3,c"), dataSource, "person", config);
        assertEquals(1, result.getLoadTotal());
        assertEquals(Collections.singletonList("3|c"), TestDatabase.rows(dataSource, "SELECT id, name FROM person"));
    }

    /**
     * Joins the lines with newlines and writes them in GBK to a new file under dir, which JUnit
     * removes after the test, then returns its path. The checks on non-ASCII names therefore also
     * test that the loader decodes GBK.
     */
    private String csv(String... lines) throws IOException {
        Path file = Files.createTempFile(dir, "data", ".csv");
        Files.write(file, String.join("\n", lines).getBytes(Charset.forName("GBK")));
        return file.toString();
    }
}

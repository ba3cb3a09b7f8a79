/*
 * Tests the JSON file loader. The load helper writes a JSON array in GBK to person.json in a temp
 * folder and loads it into person with a null config. One case expects every object to be stored,
 * and the other expects a bad row to end the load.
 */
package com.callevex.dtp.plugin.extend.read.json;

import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonReadUtilTest {

    @Test
    void loadsEveryObjectOfTheArray(@TempDir Path dir) throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");

        // the last object's keys iterate in another order than the first object's
        LoadResult result = load(dir, dataSource,
                "[{\"id\":1,\"name\":\"张三\"},{\"id\":2,\"name\":\"李四\"},{\"id\":3,\"name\":\"王五\",\"note\":\"x\"}]");
        // The third object's note key has no column, yet the load still succeeds. Its different
        // key order must not move values into the wrong columns.
        assertTrue(result.isSuccess());
        assertEquals(3, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "2|李四", "3|王五"),
                TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void aFailingRowEndsTheLoadWithItsError(@TempDir Path dir) throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");

        // The id x cannot go into the INT key, so the load fails at the second object, and only
        // the first object counts as loaded.
        LoadResult result = load(dir, dataSource, "[{\"id\":1,\"name\":\"a\"},{\"id\":\"x\",\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]");
        assertFalse(result.isSuccess());
        assertEquals(1, result.getLoadTotal());
    }

    private static LoadResult load(Path dir, DataSource dataSource, String json) throws Exception {
        Path file = dir.resolve("person.json");
        Files.write(file, json.getBytes(Charset.forName("GBK")));
        return new JsonReadUtil().load(file.toString(), dataSource, "person", null);
    }
}

/*
 * Tests the database-to-database loader, which runs a query on a source DataSource and writes the
 * rows into a target table. Each case checks the read count, the load count or the target
 * contents. The cases cover a plain copy, a large copy inside one H2 database, and an empty query
 * that must end in an error instead of waiting forever.
 */
package com.callevex.dtp.plugin.extend.read.database;

import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;

import java.time.Duration;
import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseReaderUtilTest {

    @Test
    void loadsTheQueryRowsIntoTheTarget() throws Exception {
        DataSource source = TestDatabase.create("CREATE TABLE person(id INT, name VARCHAR(20))",
                "INSERT INTO person VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        DataSource target = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");

        // The source table has no key, while the target's id is a primary key. All 3 rows must be
        // read, and they must appear in the target.
        LoadResult result = new DatabaseReaderUtil().load("SELECT id, name FROM person", source, target, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(3, result.getReadTotal());
        assertEquals(Arrays.asList("1|a", "2|b", "3|c"), TestDatabase.rows(target, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void loadsMoreRowsThanTheQueueHolds() throws Exception {
        // Source and target are the same database here. The source table gets 200000 rows, one per
        // SYSTEM_RANGE value, and each distinct id must be both read and loaded.
        DataSource dataSource = TestDatabase.create("CREATE TABLE number(id INT PRIMARY KEY)",
                "CREATE TABLE source AS SELECT \"X\" AS id FROM SYSTEM_RANGE(1, 200000)");

        LoadResult result = new DatabaseReaderUtil().load("SELECT id FROM source", dataSource, dataSource, "number", null);
        assertTrue(result.isSuccess());
        assertEquals(200000, result.getReadTotal());
        assertEquals(200000, result.getLoadTotal());
    }

    @Test
    void emptyQueryEndsWithTheTimeOut() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT, name VARCHAR(20))");

        // The load runs in a separate thread that is aborted after 60 seconds. Before that, it
        // must throw a RuntimeException carrying the timeout message checked below.
        RuntimeException e = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> assertThrows(RuntimeException.class,
                () -> new DatabaseReaderUtil().load("", dataSource, dataSource, "person", null)));
        assertEquals("数据源数据列信息获取超时！", e.getMessage());
    }
}

/*
 * Tests the HTTP loader with a function that returns a fixed JSON array instead of a real
 * response. Its two objects are loaded into person, and the test checks both the count and the
 * stored rows.
 */
package com.callevex.dtp.plugin.extend.read.http;

import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpReadUtilTest {

    @Test
    void loadsTheRowsOfTheFunctionText() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");

        // Each object's keys, id and name, match the table's column names.
        LoadResult result = new HttpReadUtil().load(() -> "[{\"id\":1,\"name\":\"张三\"},{\"id\":2,\"name\":\"李四\"}]",
                dataSource, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(2, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "2|李四"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }
}

/*
 * Tests the Excel loader. Each case writes an xlsx file with EasyExcel, with one header cell and
 * one column of rows, into a JUnit temp folder. It then loads the file into an H2 table with a
 * null config and checks the result. One case checks row order and the other checks a file of
 * 100001 rows.
 */
package com.callevex.dtp.plugin.extend.read.excel;

import com.alibaba.excel.EasyExcel;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExcelReaderUtilTest {

    @Test
    void loadsRowsInFileOrder(@TempDir Path dir) throws Exception {
        String file = dir.resolve("fruit.xlsx").toString();
        List<List<String>> rows = Arrays.asList(Collections.singletonList("apple"),
                Collections.singletonList("banana"), Collections.singletonList("cherry"));
        EasyExcel.write(file).head(Collections.singletonList(Collections.singletonList("name")))
                .sheet().doWrite(rows);
        // The auto-increment id numbers the rows in insertion order, so ids 1 to 3 paired with
        // apple, banana and cherry show that rows were inserted in file order.
        DataSource dataSource = TestDatabase.create("CREATE TABLE fruit(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))");

        LoadResult result = new ExcelReaderUtil().load(file, dataSource, "fruit", null);
        assertTrue(result.isSuccess());
        assertEquals(3, result.getLoadTotal());
        assertEquals(Arrays.asList("1|apple", "2|banana", "3|cherry"),
                TestDatabase.rows(dataSource, "SELECT id, name FROM fruit ORDER BY id"));
    }

    @Test
    void loadsMoreRowsThanTheCacheHeld(@TempDir Path dir) throws Exception {
        String file = dir.resolve("number.xlsx").toString();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 1; i <= 100001; i++) {
            rows.add(Collections.singletonList(String.valueOf(i)));
        }
        EasyExcel.write(file).head(Collections.singletonList(Collections.singletonList("id")))
                .sheet().doWrite(rows);
        // The table has no key, and only the load total is checked; it must reach all 100001 rows.
        DataSource dataSource = TestDatabase.create("CREATE TABLE number(id INT)");

        LoadResult result = new ExcelReaderUtil().load(file, dataSource, "number", null);
        assertTrue(result.isSuccess());
        assertEquals(100001, result.getLoadTotal());
    }
}

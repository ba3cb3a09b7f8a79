/*
 * Tests the paged web service loader with a function that maps a page number, as text, to response
 * text and records each page requested. Pages are requested from 1 upward until one returns an
 * empty array. A page with a bad row ends the load.
 */
package com.callevex.dtp.plugin.extend.read.websevice;

import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.common.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebServiceLoadUtilTest {

    @Test
    void loadsPagesUntilAnEmptyOne() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");
        List<String> pages = Arrays.asList("[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]", "[{\"id\":3,\"name\":\"c\"}]", "[]");
        List<String> asked = new ArrayList<>();

        // Pages 1 and 2 hold three rows in all, and page 3 is empty. Page 3 is still requested and
        // then ends the loop, so asked is 1, 2, 3 and the total is 3.
        LoadResult result = new WebServiceLoadUtil().load(pageRow -> {
            asked.add(pageRow);
            return pages.get(Integer.parseInt(pageRow) - 1);
        }, dataSource, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(3, result.getLoadTotal());
        assertEquals(Arrays.asList("1", "2", "3"), asked);
        assertEquals(Arrays.asList("1|a", "2|b", "3|c"), TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }

    @Test
    void aFailingPageEndsTheLoad() throws Exception {
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");
        List<String> asked = new ArrayList<>();

        // Page 1 loads, but page 2 and every later page hold id x, which the INT key rejects. The
        // load therefore stops after requesting pages 1 and 2.
        LoadResult result = new WebServiceLoadUtil().load(pageRow -> {
            asked.add(pageRow);
            return "1".equals(pageRow) ? "[{\"id\":1,\"name\":\"a\"}]" : "[{\"id\":\"x\",\"name\":\"b\"}]";
        }, dataSource, "person", null);
        assertFalse(result.isSuccess());
        assertEquals(Arrays.asList("1", "2"), asked);
    }
}

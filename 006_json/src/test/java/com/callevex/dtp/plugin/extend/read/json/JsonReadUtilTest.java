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
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonReadUtilTest {

    @Test
    void loadsEveryObjectOfTheArray(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("person.json");
        Files.write(file, "[{\"id\":1,\"name\":\"张三\"},{\"id\":2,\"name\":\"李四\"},{\"id\":3,\"name\":\"王五\"}]"
                .getBytes(Charset.forName("GBK")));
        DataSource dataSource = TestDatabase.create("CREATE TABLE person(id INT PRIMARY KEY, name VARCHAR(20))");

        LoadResult result = new JsonReadUtil().load(file.toString(), dataSource, "person", null);
        assertTrue(result.isSuccess());
        assertEquals(3, result.getLoadTotal());
        assertEquals(Arrays.asList("1|张三", "2|李四", "3|王五"),
                TestDatabase.rows(dataSource, "SELECT id, name FROM person ORDER BY id"));
    }
}

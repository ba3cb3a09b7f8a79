package com.callevex.dtp.plugin.extend.read.http;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.json.JsonReadStream;
import com.callevex.dtp.plugin.extend.read.json.JsonReadUtil;

import java.io.StringReader;

import javax.sql.DataSource;

/**
 * http取数
 */
public class HttpReadUtil {

    /**
     * http工具
     * @param loadFunction 取数方法
     * @param dataSource 数据源
     * @param tableName 表名称
     * @param loadConfig 取数配置
     * @return 取数结果
     */
    public LoadResult load(LoadFunction loadFunction, DataSource dataSource, String tableName, LoadConfig loadConfig){
        // The text is a JSON array of objects, one object a row, loaded as a JSON file is.
        JsonReadStream streamReader = new JsonReadStream(new StringReader(loadFunction.getJsonFromHttp()));
        return new JsonReadUtil().load(streamReader, dataSource, tableName, loadConfig);
    }


}

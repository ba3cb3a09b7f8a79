package com.callevex.dtp.plugin.extend.read.websevice;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;

import javax.sql.DataSource;

public class WebServiceLoadUtil {

    /**
     * Any lambda matching load(String) that returns a String can be passed as the function
     * argument.
     */
    public LoadResult load(WebServiceFunction function, DataSource dataSource, String tableName, LoadConfig config) {
        return null;
    }

}

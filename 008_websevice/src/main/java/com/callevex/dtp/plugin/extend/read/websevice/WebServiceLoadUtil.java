/*
 * Loads paged web service output into one table, parsing each page as JSON through JsonReadUtil
 * and adding up the per-page load counts. Pages are requested in order from one, with no upper
 * bound.
 */
package com.callevex.dtp.plugin.extend.read.websevice;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;
import com.callevex.dtp.plugin.extend.read.common.LoadResult;
import com.callevex.dtp.plugin.extend.read.json.JsonReadStream;
import com.callevex.dtp.plugin.extend.read.json.JsonReadUtil;

import java.io.StringReader;

import javax.sql.DataSource;

public class WebServiceLoadUtil {

    public LoadResult load(WebServiceFunction function, DataSource dataSource, String tableName, LoadConfig config) {
        // Pages "1", "2", ... each give a JSON array of objects; the first page with no rows ends the load.
        JsonReadUtil jsonReadUtil = new JsonReadUtil();
        long total = 0;
        for (int page = 1; ; page++) {
            JsonReadStream streamReader = new JsonReadStream(new StringReader(function.load(String.valueOf(page))));
            // Checked before loading, so the final page is still passed to the loader and its
            // count is added.
            boolean lastPage = streamReader.getHead() == null;
            LoadResult result = jsonReadUtil.load(streamReader, dataSource, tableName, config);
            if (!result.isSuccess()) {
                // A failed page stops the load and returns only that page's result, without the
                // running total.
                return result;
            }
            total += result.getLoadTotal();
            if (lastPage) {
                // This replaces the last page's own count with the sum, so pages loading 3, 2 and
                // 0 rows report 5.
                result.setLoadTotal(total);
                return result;
            }
        }
    }

}

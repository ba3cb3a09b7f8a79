package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;

/**
 *  CSV文件导入配置
 *
 */
public class CsvLoadConfig extends LoadConfig {

    /**
     * Starting row setting for CSV imports: the number of data rows after the header that are skipped.
     */
    private int startRows;

    public int getStartRows() {
        return startRows;
    }

    public void setStartRows(int startRows) {
        this.startRows = startRows;
    }

}

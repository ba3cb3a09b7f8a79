package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.extend.read.common.LoadConfig;

/**
 *  CSV文件导入配置
 *
 */
public class CsvLoadConfig extends LoadConfig {

    /**
     * Starting row setting for CSV imports, kept alongside the shared LoadConfig options.
     */
    private int startRows;

    public int getStartRows() {
        return startRows;
    }

    public void setStartRows(int startRows) {
        this.startRows = startRows;
    }

}

/*
 * Reports the outcome of one load as returned by LoadUtils.load: a message, a success flag and the
 * number of rows written. The two factories differ only in the flag they set, and readTotal is
 * left for callers to fill in.
 */
package com.callevex.dtp.plugin.extend.read.common;

import java.io.Serializable;

public class LoadResult implements Serializable {
    private String result; //载入结果信息

    /**
     * Neither factory sets this, so it stays 0 unless setReadTotal is called; toString also leaves
     * it out.
     */
    private long readTotal;

    private long loadTotal; //载入数量

    private boolean success;

    /**
     * LoadUtils calls this with the SQLException message and a total of 0, so a failed load always
     * reports loadTotal 0.
     */
    public static LoadResult error(String result, long total){
        LoadResult loadResult = new LoadResult();
        loadResult.setSuccess(false);
        loadResult.setLoadTotal(total);
        loadResult.setResult(result);
        return loadResult;
    }

    public static LoadResult success(String result, long total){
        LoadResult loadResult = new LoadResult();
        loadResult.setSuccess(true);
        loadResult.setLoadTotal(total);
        loadResult.setResult(result);
        return loadResult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getLoadTotal() {
        return loadTotal;
    }

    public void setLoadTotal(long loadTotal) {
        this.loadTotal = loadTotal;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public void setReadTotal(long readTotal) {
        this.readTotal = readTotal;
    }

    @Override
    public String toString() {
        return "LoadResult{" +
                "result='" + result + '\'' +
                ", loadTotal=" + loadTotal +
                ", success=" + success +
                '}';
    }
}

package com.callevex.dtp.plugin.extend.read.http;

/**
 * 取数方法
 */
public interface LoadFunction {
    /**
     * 用于取数的方法
     * @return 方法的结果的json字符串
     */
    public String getJsonFromHttp();



}

/*
 * Returns the raw text of one page of web service output for a page number passed as a string.
 */
package com.callevex.dtp.plugin.extend.read.websevice;

/**
 * @description: 用于调用具体webService接口方法的函数式接口
 */
@FunctionalInterface
public interface WebServiceFunction {

    String load(String pageRow);
}

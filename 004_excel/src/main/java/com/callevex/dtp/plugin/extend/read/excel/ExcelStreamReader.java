package com.callevex.dtp.plugin.extend.read.excel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel的文件流读取器
 **/
public class ExcelStreamReader extends AnalysisEventListener<Map<Integer,String>> implements IBlockStreamReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelStreamReader.class);

    /**
     * 表头缓存
     */
    Map<Integer,String> headMaps = new HashMap<>();

    /**
     * 表头
     */
    private String[] heads;

    /**
     * 缓存不设上限：doRead 先解析整个sheet，之后才开始写入。
     */
    private final BlockingDeque<String[]> caches = new LinkedBlockingDeque<>();

    /**
     * Called by EasyExcel once per data row, in sheet order.
     */
    @Override
    public void invoke(Map<Integer, String> data, AnalysisContext context) {
        // 每解析一行，放入缓存
        caches.add(convert(data));
    }

    public void doAfterAllAnalysed(AnalysisContext context) {
        LOGGER.info("excel文件数据加载完毕。");
    }

    /**
     * Builds the header array from the cached header map on the first call and keeps it for later
     * calls.
     */
    public String[] getHead() {
        if (heads == null) {
            synchronized (this) {
                heads = convert(headMaps);
            }
        }
        return heads;
    }

    /**
     * Scans the headers for an exact match and returns the cell at the same index, or null if no
     * header matches. heads is only filled by getHead, so that must be called first.
     */
    public String getValue(String[] row, String column) {
        for (int i = 0; i < heads.length; i++) {
            if (heads[i].equals(column)) {
                return row[i];
            }
        }
        return null;
    }

    /**
     * Waits up to one second for a row and returns null on timeout or interrupt.
     */
    @Override
    public String[] next() {
        try {
            return caches.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.error("获取阻塞队列中数据异常，异常信息为：" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * The sheet is fully cached before reading starts, so an empty deque means all rows have been
     * consumed.
     */
    @Override
    public boolean hasNext() {
        return !caches.isEmpty();
    }

    @Override
    public void close() {}

    /**
     * Receives the header row before any data rows arrive.
     */
    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        headMaps.putAll(headMap);
    }

    /**
     * Map转化成String[]，以列序号为下标。
     *
     * @param maps 文件行数据
     * @return String[]
     */
    private String[] convert(Map<Integer, String> maps) {
        // 总共的列数
        String[] strings = new String[maps.size()];
        // Keys must run from 0 to size minus one; for example, {0:"id", 1:"name"} gives ["id",
        // "name"].
        for (Map.Entry<Integer, String> entry : maps.entrySet()) {
            strings[entry.getKey()] = entry.getValue();
        }
        return strings;
    }
}

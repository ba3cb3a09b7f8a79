package com.callevex.dtp.plugin.extend.read.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Reads a GBK-encoded JSON array of objects, one object per row.
 */
public class JsonReadStream implements IBlockStreamReader {
    private String[] headers;
    private final JSONReader jsonReader;
    private String[] firstRows;

    public JsonReadStream(String path) {
        try {
            this.jsonReader = new JSONReader(new InputStreamReader(Files.newInputStream(Paths.get(path)), Charset.forName("GBK")));
            // Consumes the opening bracket so each readString yields one array element.
            jsonReader.startArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the JSON array from the given text source, such as the text of an HTTP answer.
     */
    public JsonReadStream(Reader reader) {
        this.jsonReader = new JSONReader(reader);
        jsonReader.startArray();
    }

    /**
     * Reads the first object to take its keys as headers; its values are kept and returned by the first next().
     */
    public String[] getHead() {
        if (headers == null && jsonReader.hasNext()) {
            String s = jsonReader.readString();
            headers = convertKeyString(s);
            firstRows = convertValue(s);
        }
        return headers;
    }

    /**
     * Needs getHead first; returns null for a column not in the headers.
     */
    public String getValue(String[] row, String column) {
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].equals(column)) {
                return row[i];
            }
        }
        return null;
    }

    @Override
    public String[] next() {
        // Returns the first object's values once; if it had no keys, the next element is read
        // instead.
        if (firstRows != null && firstRows.length > 0) {
            String[] strs = firstRows;
            firstRows = null;
            return strs;
        }
        if (jsonReader.hasNext()) {
            String s = jsonReader.readString();
            return convertValue(s);
        }
        return null;
    }

    public boolean hasNext() {
        return jsonReader.hasNext();
    }

    public void close() throws IOException {
        // endArray fails when the load stopped before the array's end; the reader is closed anyway.
        try {
            jsonReader.endArray();
        } finally {
            jsonReader.close();
        }
    }

    private String[] convertKeyString(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        return jsonObject.keySet().toArray(new String[0]);
    }

    private String[] convertValue(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        // In the order of the headers; a key the object lacks and JSON null give null.
        return Arrays.stream(headers).map(jsonObject::get).map(o -> {
            if(o != null){
                return o.toString();
            }
            return null;
        }).toArray(String[]::new);
    }
}

/*
 * Reads a GBK-encoded CSV file row by row for the database writer. The first read takes the header
 * row, keeps it as headers and discards startRows further rows; every later read returns the next
 * row. setStartRows therefore only has effect if called before the first next or getHead.
 */
package com.callevex.dtp.plugin.extend.read.csv.tool;

import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CsvStreamReader implements IBlockStreamReader {

    private final CSVReader reader;
    private String[] headers;
    private int currentRowId = 0;

    private boolean isLast = false;
    
    private int startRows;

    public CsvStreamReader( String filePath) {
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            // A missing file or unsupported encoding is rethrown as a RuntimeException.
            reader = new CSVReader(new InputStreamReader(fileInputStream,"GBK"));

        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String[] getHead(){
        // If getHead runs first, it consumes the header row, so the next call to next returns the
        // first row after the skipped ones.
        if(headers == null || headers.length <= 0){
            doNext();
        }
        return headers;
    }

    /**
     * Returns the cell under the first matching header, or null if none matches; headers must
     * already be read.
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
        return doNext();
    }

    public boolean hasNext() {
        // Becomes false only after a read has returned null, so callers receive one null row at
        // the end.
        return !isLast;
    }

    public void close() throws IOException {
        reader.close();
    }

    private String[] doNext() {
        try {
            String[] currentRows;
            // With startRows 2, the first call reads the header, discards two rows and returns the
            // header row itself.
            if (currentRowId == 0) {
                currentRows = reader.readNext();
                headers = currentRows;
                // The startRows data rows after the header are skipped.
                for (int i = 0; i < startRows; i++) {
                    reader.readNext();
                }

                currentRowId++;
            }else{
                currentRows = reader.readNext();
            }
            if(currentRows == null){
                isLast = true;
            }
            return currentRows;
        } catch (IOException | CsvValidationException e) {
            throw new RuntimeException(e);
        }
    }

    public int getStartRows() {
        return startRows;
    }

    public void setStartRows(int startRows) {
        this.startRows = startRows;
    }
}

/*
 * Loads a whole CSV asset into memory with read(), then serves typed cells by row and column
 * index; read must run before any getter.
 */
package com.fenbenia.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CSV asset into rows of cells. Every non-empty line is a row (no header).
 */
public class CSVReader {

    String path_;
    Charset charset_;
    String delimiter_;
    final List<String[]> rows_ = new ArrayList<String[]>();

    public static CSVReader reader(String assetPath, Charset charset, String delimiter) {
        CSVReader reader = new CSVReader();
        reader.path_ = assetPath;
        reader.charset_ = charset;
        reader.delimiter_ = delimiter;
        return reader;
    }

    /**
     * Each call appends to rows_, so calling twice yields every row twice; an IOException keeps
     * the rows read so far.
     */
    public void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    CDEFramework.getContext().getAssets().open(path_), charset_));
            String line;
            while ((line = in.readLine()) != null) {
                // Whitespace-only lines are skipped, so row indexes count only data lines; the
                // delimiter is a regex, so "|" must be given as "\\|".
                if (line.trim().length() > 0)
                    rows_.add(line.split(delimiter_));
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getRowCount() {
        return rows_.size();
    }

    public int getInt(int row, int col) {
        // Cells are trimmed first, so " 12 " reads 12; a row with fewer cells than col throws
        // ArrayIndexOutOfBoundsException.
        return Integer.parseInt(rows_.get(row)[col].trim());
    }

    public float getFloat(int row, int col) {
        return Float.parseFloat(rows_.get(row)[col].trim());
    }
}

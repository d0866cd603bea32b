/*
 * Overwrites the file at path with a single key=value line. The writer is closed by
 * try-with-resources, and a write failure is only logged, never thrown.
 */
package com.renritix.star;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 写临时文件：内容为一行 key=value
 */
public class TempFileWriter {
    public static void write(String path, String key, String value) {
        try (FileWriter writer = new FileWriter(path)) {
            // FileWriter uses the platform default charset and truncates any earlier content.
            writer.write(key + "=" + value + "\n");
        } catch (IOException e) {
            Log.e("TempFileWriter", "write " + path + " failed", e);
        }
    }
}

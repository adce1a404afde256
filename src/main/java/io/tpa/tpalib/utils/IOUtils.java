/*
 * Reads a whole file into a byte array, or drains an input stream into a UTF-8 string.
 */
package io.tpa.tpalib.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class IOUtils {

    private static final String TAG = "IOUtils";

    @NonNull
    public static byte[] readFile(final @NonNull File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try
        {
            long longlength = f.length();
            // The int cast truncates sizes past Integer.MAX_VALUE, so a mismatch means the file
            // can't fit in one array.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        }
        finally
        {
            // Runs after success or failure, so the file is always closed.
            f.close();
        }
    }

    @NonNull
    public static String streamAsString(final @NonNull InputStream inputStream) throws IOException {
        byte[] bytes = new byte[8192];
        int position = 0;
        int bytesRead;
        while(0 < (bytesRead = inputStream.read(bytes, position, bytes.length - position))){
            position += bytesRead;
            // Doubling when full keeps the requested read length above zero, so only end of stream
            // ends the loop; 8192 bytes grows to 16384.
            if(position == bytes.length) {
                byte[] largerArray = new byte[2 * position];
                System.arraycopy(bytes, 0, largerArray, 0, position);
                bytes = largerArray;
            }
        }
        return new String(bytes, 0, position, "UTF-8");
    }
}

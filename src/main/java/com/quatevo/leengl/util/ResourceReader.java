package com.quatevo.leengl.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

    /**
     * Reads a raw text file and returns it as a string.
     *
     * @param context The active context
     * @param resourceId The resource id of the file to read.
     * @return The content of the file encoded as a {@link String}, or null if reading failed
     */
    public static String readRawResource(Context context, int resourceId) {
        // Each line is rejoined with '\n', so a file without a final newline still gains one, and
        // CRLF endings become LF.
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }

            // The streams are closed only when reading succeeds; after an IOException they are
            // left open.
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            return null;
        }

        return body.toString();
    }
}

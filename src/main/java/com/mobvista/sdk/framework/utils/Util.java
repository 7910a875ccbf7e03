/*
 * String emptiness checks plus a blocking HTTP download. The download streams a response body to a
 * file in 8 KB chunks, reports whole-percent progress when the length is known, and removes the
 * file when an I/O step fails. It runs entirely on the caller's thread.
 */
package com.mobvista.sdk.framework.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.IntConsumer;

public class Util {

    /**
     * A string of spaces is neither null nor empty here.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Saves the body of url to the file at path, making its folder. When the server gives the
     * length, progress (if any) is told each new percent. A failed download leaves no file.
     */
    public static void download(String url, String path, IntConsumer progress) throws IOException {
        File file = new File(path);
        // getParentFile() is null for a bare name such as "x.apk", so path needs a folder part;
        // mkdirs() returns false when the folder already exists, and that result is not checked.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status but 200, including other 2xx codes, fails the download and goes
                // through the catch below.
                throw new IOException("http respond status code is " + code + " ! url=" + url);
            }
            // This is -1 when the server sends no length, and then progress is never reported.
            long total = conn.getContentLengthLong();
            long done = 0;
            // Starting at -1 makes the first chunk always report, even when it rounds down to 0%.
            int percent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Reports only when the whole percent changes, and values can be skipped: with
                    // total 200000 and 8192-byte reads, the first read gives 819200/200000 = 4 and
                    // the second 8, so 5–7 are never sent. done*100 is computed in long.
                    if (progress != null && total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        progress.accept(percent);
                    }
                }
            }
        } catch (IOException e) {
            // Deletes any partly written file before rethrowing, so an I/O failure leaves no
            // truncated file at path.
            file.delete();
            throw e;
        } finally {
            // Runs after the streams above have closed, on success and failure alike.
            conn.disconnect();
        }
    }
}

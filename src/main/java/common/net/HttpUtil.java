package common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class HttpUtil {

    /** Opens the address for reading; null when it cannot be opened. */
    public static InputStream openStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the body at the address as UTF-8 text, or null when it cannot be read. */
    public static String getString(String url) {
        try {
            return new String(readAll(openStream(url)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

}

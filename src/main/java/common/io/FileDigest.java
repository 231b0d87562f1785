/*
 * Streams a file through a MessageDigest in 8 KB chunks and hex-encodes the digest. Any failure,
 * such as an unknown algorithm or an unreadable path, yields an empty string instead of an
 * exception.
 */
package common.io;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {

    /** Returns the file's digest in lower-case hex, or "" when the file cannot be read. */
    public static String digest(String path, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            InputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two zero-padded digits, so a byte of 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

}

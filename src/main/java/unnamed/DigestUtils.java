/*
 * Hashes bytes, or a whole file, with a named MessageDigest algorithm and returns null instead of
 * throwing.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    /** The digest of the data with the algorithm, e.g. "MD5"; null when it can't be made. */
    public static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static byte[] digestFile(String algorithm, File file) {
        try {
            // The whole file is read into memory before hashing. A read failure returns null, as
            // an unknown algorithm does.
            return digest(algorithm, FileUtils.readBytes(file));
        } catch (IOException e) {
            return null;
        }
    }
}

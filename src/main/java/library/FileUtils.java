/*
 * Computes a file's MD5 digest as lowercase hex. It reads the whole file into memory first, so
 * memory use grows with file size.
 */
package library;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class FileUtils {

    public static String checksum(File file) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return HexFormat.of().formatHex(digest);
    }
}

/*
 * Appends one line plus the platform line separator to a UTF-8 file, one thread at a time. Write
 * failures are printed, not thrown.
 */
package library;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LogV2 {

    public static synchronized void append(String file, String line) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(file), line + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reports whether the update server answers a HEAD request. Any HTTP status counts as reachable,
 * and only an I/O failure yields false.
 */
package library;

import com.selranix.shop.gui.update.UpdaterData;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpHead;

public class NetWork {

    public static boolean ping() {
        try (CloseableHttpResponse response = CheckSSL.client().execute(new HttpHead(UpdaterData.server))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

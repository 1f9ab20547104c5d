/*
 * Builds a fresh default Apache HttpClient each time it is called.
 */
package library;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class CheckSSL {

    public static CloseableHttpClient client() {
        return HttpClients.createDefault();
    }
}

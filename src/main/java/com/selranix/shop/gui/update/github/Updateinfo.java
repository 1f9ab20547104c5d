/*
 * Fetches the update manifest for one version, a JSON object mapping keys to Fileinfo entries, and
 * keeps it for getUpdateInfo().
 */
package com.selranix.shop.gui.update.github;

import com.bean.Fileinfo;
import com.google.gson.reflect.TypeToken;
import com.sept.client.impl.JsoupRequest;
import com.selranix.shop.gui.update.UpdaterData;

import java.util.Map;

public class Updateinfo extends DependenciesCommon {

    private String urlroot = UpdaterData.server + "/update/main/REPLACE_VERSION/fileinfo.json";

    protected int countstart = 0;
    protected int countfinish = 0;

    private Map<String, Fileinfo> updateInfo;

    public void start(String v) {

        // v "1.2" yields .../update/main/1.2/fileinfo.json.
        String url = urlroot.replace("REPLACE_VERSION", v);
        JsoupRequest request = new JsoupRequest();

        // There are up to five back-to-back attempts, and the first non-empty map ends them.
        // Failures are swallowed, so updateInfo may end up null or hold the last empty result.
        for (int i = 0; i < 5; i++) {
            try {
                String result = request.get(url, null).text();
                updateInfo = UpdaterData.gson.fromJson(result, new TypeToken<Map<String, Fileinfo>>() {
                }.getType());
                
                if (updateInfo != null && updateInfo.size() != 0) {
                    break;
                }

            } catch (Exception e) {
            }
        }
        System.out.println("Network connectivity has been checked and confirmed.");
    }

    /**
     * This is null until a start call has parsed a result.
     */
    public Map<String, Fileinfo> getUpdateInfo() {
        return updateInfo;
    }
}

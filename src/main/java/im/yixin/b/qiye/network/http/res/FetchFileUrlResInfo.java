/*
 * Serializable response carrying a list of FileUrlData entries, which is null until the payload or
 * setUrls fills it.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.cloudstorage.model.FileUrlData;

import java.io.Serializable;
import java.util.List;

public class FetchFileUrlResInfo implements Serializable {

    List<FileUrlData> urls;

    public List<FileUrlData> getUrls() {
        return urls;
    }

    public void setUrls(List<FileUrlData> urls) {
        this.urls = urls;
    }
}

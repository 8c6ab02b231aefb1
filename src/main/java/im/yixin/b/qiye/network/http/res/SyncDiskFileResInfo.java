/*
 * Serializable response returning the synced disk files as a list of CreateFileResInfo, which is
 * plain file metadata.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class SyncDiskFileResInfo implements Serializable {
    List<CreateFileResInfo> files;

    public List<CreateFileResInfo> getFiles() {
        return files;
    }

    public void setFiles(List<CreateFileResInfo> files) {
        this.files = files;
    }
}

/*
 * Serializable response listing the files from a folder creation, each typed as CreateFileResInfo,
 * which is plain file metadata.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class CreateFolderResInfo implements Serializable {

    private List<CreateFileResInfo> files;

    public List<CreateFileResInfo> getFiles() {
        return files;
    }

    public void setFiles(List<CreateFileResInfo> files) {
        this.files = files;
    }
}

/*
 * Adapter for the local file browser list. It passes items and a view-holder provider to
 * BaseListAdapter, and it defines FileEntry, the name and path pair each row shows.
 */
package im.yixin.b.qiye.module.file.browser;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;

import java.util.List;

public class FileBrowserAdapter extends BaseListAdapter {

    public FileBrowserAdapter(Context context, List<?> items, ViewHolderProvider provider) {
        super(context, items, provider);
    }

    public static class FileEntry {
        private String name;
        private String path;

        public FileEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}

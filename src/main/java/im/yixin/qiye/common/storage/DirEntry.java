/*
 * Immutable directory descriptor pairing a subfolder name with a numeric base-location type, which
 * StorageDirs.getDir resolves into a path.
 */
package im.yixin.qiye.common.storage;

import im.yixin.app.qiye.common.util.storage.spec.DirSpec;

public class DirEntry implements DirSpec {

    private String name;

    private int type;

    public DirEntry(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }
}

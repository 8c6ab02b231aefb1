package im.yixin.app.qiye.common.util.storage.spec;

/**
 * A storage directory: its name and the base it lives under (see StorageDirs).
 */
public interface DirSpec {
    String getName();

    int getType();
}

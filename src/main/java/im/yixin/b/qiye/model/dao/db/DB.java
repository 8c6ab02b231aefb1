package im.yixin.b.qiye.model.dao.db;

/**
 * The app's databases. BASE lives in the app's database directory and opens at app start; FL lives
 * under the logged-in account's directory and opens per login.
 */
public enum DB {
    BASE("qybase.db", false),
    FL("qyfl.db", true);

    public final TDatabase tDb;

    public final boolean isAccountDir;

    DB(String name, boolean isAccountDir) {
        this.tDb = new TDatabase(name);
        this.isAccountDir = isAccountDir;
    }
}

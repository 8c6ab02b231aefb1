// Stand-in for WCDB's cipher settings (com.tencent.wcdb.database.SQLiteCipherSpec). The platform
// SQLite the stand-in hands on to has no cipher, so these settings are kept but not applied.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 1024;
    public int kdfIteration;
    public boolean hmacEnabled = true;
}

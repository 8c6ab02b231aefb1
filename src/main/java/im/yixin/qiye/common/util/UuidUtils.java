/*
 * Produces random UUIDs as 32 hex characters with the hyphens removed.
 */
package im.yixin.qiye.common.util;

import java.util.UUID;

public class UuidUtils {
	
	static int sCounter = 0;

    public static String randomUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}

/*
 * Empty serializable request body: the punch detail request sends no fields.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class PunchDetailReqInfo implements Serializable {
}

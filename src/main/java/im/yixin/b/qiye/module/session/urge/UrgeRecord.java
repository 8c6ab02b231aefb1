/*
 * Holds one urge entry: session id, the urging message's time and its uuid, built by create and
 * mirrored in the urge table.
 */
package im.yixin.b.qiye.module.session.urge;

public class UrgeRecord {
    public String sessionId;
    public long time;
    public String uuid;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Fills all three fields at once; UrgeManager calls it when an urge starts.
     */
    public static UrgeRecord create(String sessionId, long time, String uuid) {
        UrgeRecord ur = new UrgeRecord();

        ur.sessionId = sessionId;
        ur.time = time;
        ur.uuid = uuid;

        return ur;
    }
}

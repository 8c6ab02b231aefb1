/*
 * Numeric codes for custom team tip messages; TeamMessages puts them under the "type" key of a
 * tip's remote extension. getTypeByid maps a code back to its constant and returns null for an
 * unknown code.
 */
package im.yixin.b.qiye.module.team.message;

public enum TeamMessageType {
    BARCODE_ADD_TEAM(1),//名片邀请人入群
    REVOKE(2),//撤回
    URGE_ACCEPT(3),//同意加群催促
    URGE_REFUSED(4);//拒绝加群催促
    int id;

    TeamMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static TeamMessageType getTypeByid(int id) {
        for (TeamMessageType type : TeamMessageType.values()) {
            if (type.getId() == id) {
                return type;
            }

        }
        return null;
    }
}

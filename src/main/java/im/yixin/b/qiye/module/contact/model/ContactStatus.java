/*
 * Pairs a user id, fixed at creation, with a status int that can change later. Instances come only
 * from createStatus, because the constructor is private.
 */
package im.yixin.b.qiye.module.contact.model;

/**
 * 联系人在线状态
 */
public class ContactStatus {

    private final String uid;

    /**
     * The only mutable field; the uid never changes after creation.
     */
    private int status;

    private ContactStatus(String uid, int status) {
        this.uid = uid;
        this.status = status;
    }

    public static ContactStatus createStatus(String uid, int status) {
        return new ContactStatus(uid, status);
    }

    public String getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

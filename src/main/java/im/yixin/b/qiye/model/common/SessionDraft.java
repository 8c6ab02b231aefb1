package im.yixin.b.qiye.model.common;

/**
 * The unsent text of one session and its extension (e.g. the members it @s).
 */
public class SessionDraft {

    private String sessionId;
    private String draftContent;
    private String extension;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}

/*
 * Holds the email attachment that a FileDownloadProcessor downloads. The TaskSource constructor
 * gives each instance a new generated id.
 */
package im.yixin.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

public class DownloadSource extends TaskSource<EmailAttachment> {

    private EmailAttachment attachment;

    public DownloadSource(EmailAttachment attachment) {
        this.attachment = attachment;
    }

    public EmailAttachment getAttachment() {
        return attachment;
    }
}

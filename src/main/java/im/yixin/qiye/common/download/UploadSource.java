/*
 * Holds the email attachment that an UploadProcessor sends. The TaskSource constructor gives each
 * instance a new generated id.
 */
package im.yixin.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

public class UploadSource extends TaskSource<EmailAttachment> {

    private EmailAttachment attachment;

    public UploadSource(EmailAttachment attachment) {
        this.attachment = attachment;
    }

    public EmailAttachment getAttachment() {
        return attachment;
    }
}

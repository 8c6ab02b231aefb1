package im.yixin.b.qiye.module.session.attachment;

/**
 * The attendance tip as received (type 21): an app aide tip whose page is the attendance screen.
 */
public class AttendanceAttachment extends AppAideTipAttachment {
}

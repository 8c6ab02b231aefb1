/*
 * Declares the integer result code 100 for cloud disk dismissal.
 */
package im.yixin.b.qiye.model.common;

public interface ActivityResultCode {
	int CLOUD_DISK_DISMISS = 100;
}

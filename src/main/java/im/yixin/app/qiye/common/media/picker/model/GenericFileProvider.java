/*
 * An empty subclass of the AndroidX FileProvider; all file-sharing behaviour is inherited
 * unchanged.
 */
package im.yixin.app.qiye.common.media.picker.model;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

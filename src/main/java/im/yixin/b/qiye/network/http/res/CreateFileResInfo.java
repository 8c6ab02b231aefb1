/*
 * Response type that reuses FileMetaData unchanged and adds no fields of its own.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;

public class CreateFileResInfo extends FileMetaData {
}

/*
 * Lets a page pick images from the album or camera and returns them as base64 data URI parts.
 * excute reads sourceType, a count, an optional target size and already-chosen ids, then builds
 * PickerOptions. Each path first asks for a permission, then launches the picker with its own
 * request code kept in requsetCode, which onActivityResult checks. The action registers with
 * JsActionManager so permission and activity results come back to it. Picked files are compressed
 * and encoded on a background thread, and the result, or a video-size toast, is posted to the main
 * thread.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.PickerLauncher.PickerOptions;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog.ActionItemListener;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil.JsResponseType;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.qiye.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GetImagesAction extends JsAction {

	/**
	 * Values of the page's sourceType; value 3 shows a chooser and has no constant.
	 */
	public static final int CAMERA_TYPE = 2;
	public static final int ALBUM_TYPE = 1;

	private PickerOptions option;

	/**
	 * Longest side of the page's requested size, passed to BitmapRotator.compress; a value of 0 or
	 * less becomes 100 when results arrive.
	 */
	private int scalPx;

	private static final int PORTRAIT_IMAGE_WIDTH = 720;

	/**
	 * Paths the page already holds; they are passed to the picker as the initial selection and
	 * placed before a camera result.
	 */
	private ArrayList<String> initPhotoes;

	/**
	 * Camera file path held while the storage permission under request code 1016 is pending.
	 */
	private String tempPath;

	public GetImagesAction(JSMessage jsMessage, YXWebViewFragment webViewFragment) {
		super(jsMessage, webViewFragment);
	}

	@Override
	public void excute() {
		isRunning = true;
		JSONObject object = JSON.parseObject(jsMessage.params);

		JSONArray ids = object.getJSONArray("ids");
		int sourceType = object.getIntValue("sourceType");

		int count = object.getIntValue("count");

		JSONObject sizeObj = object.getJSONObject("size");
		if (sizeObj != null) {
			int cx = sizeObj.getIntValue("cx");
			int cy = sizeObj.getIntValue("cy");
			// For example, cx 300 and cy 500 give scalPx 500.
			scalPx = cx > cy ? cx : cy;
		}

		if (ids != null) {
			initPhotoes = new ArrayList<String>();
			for (int i = 0; i < ids.size(); i++) {
				// Null entries in ids are skipped.
				if (ids.getString(i) != null) {
					initPhotoes.add(ids.getString(i));
				}
			}
		}

		option = getImageOption(initPhotoes, count);

		switch (sourceType) {
		case ALBUM_TYPE:
			selectFromAlbum();
			break;
		case CAMERA_TYPE:
			selectFromCamera();
			break;
		case 3:
			selectImages();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requsetCode holds the code of the last picker launched (2 for album, 1 for camera), so
		// only that picker's result is handled.
		if (resultCode == Activity.RESULT_OK && requestCode == requsetCode) {
			// A true "from_local" means album selections come in the intent; otherwise a camera
			// file path is expected under "file_path".
			boolean isLocal = data.getBooleanExtra("from_local", false);

			// For example, with no size object scalPx is still 0, so images are compressed with
			// 100.
			scalPx = scalPx <= 0 ? 100 : scalPx;

			if (isLocal) {
				List<PickedMedia> lastPickedPhotos = PickerContract.getCachedImages(data);
				if (lastPickedPhotos == null) {
					//取图片失败
					ToastUtils.showToast(mActivity, R.string.get_image_error);
				} else {
					ArrayList<PickedMedia> pickedImages = new ArrayList<PickedMedia>(lastPickedPhotos);
					sendImage(pickedImages);
				}
			} else {
				String cameraPath = data.getStringExtra("file_path");
				if (!TextUtils.isEmpty(cameraPath)) {
					JsActionManager.getInstance(mFragment).saveActionForPromiss(this);

					// Switching to 1016 means later activity results with code 1 or 2 no longer
					// match until another picker is launched.
					requsetCode = 1016;
					String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
					if (requestPermission(requsetCode, permissions[0])) {
						returnCameraResult(cameraPath);
					} else {
						// Used later by case 1016 of onRequestPermissionsResult.
						tempPath = cameraPath;
					}
				}
			}
		}
	}

	/**
	 * Builds the camera result: earlier-selected paths first, then the thumbnail path of the new
	 * photo.
	 */
	private void returnCameraResult(String cameraPath) {
		List<PickedMedia> pickedPhotos = new ArrayList<PickedMedia>();

		if (initPhotoes != null) {
			for (String path : initPhotoes) {
				PickedMedia media = new PickedMedia();
				media.setAbsolutePath(path);

				pickedPhotos.add(media);
			}
		}

		String thumb = savePicture(cameraPath);
		PickedMedia media = new PickedMedia();
		media.setAbsolutePath(thumb);

		pickedPhotos.add(media);

		sendImage(pickedPhotos);
	}

	/**
	 * Saves the camera image through FileUtil and returns the thumbnail path derived from the
	 * camera path; that thumbnail is what gets sent.
	 */
	private String savePicture(String cameraPath) {
		FileUtil.saveImage(mActivity, cameraPath);

		String thumb = FileUtil.getThumbPath(cameraPath);

		return thumb;
	}

	private void sendImage(List<PickedMedia> pickedImages) {
		// The list is copied so the background task iterates its own list.
		final List<PickedMedia> photos = new ArrayList<PickedMedia>(pickedImages);

		LoadingDialog.show(mActivity, false);
		TaskExecutor.getInstance().getBackgroundExecutor().execute(new Runnable() {

			@Override
			public void run() {
				JSONArray array = new JSONArray();
				boolean isUseful = true;
				for (PickedMedia media : photos) {
					String path = media.getAbsolutePath();

					File f = new File(path);
					JSONObject object = new JSONObject();
					object.put("id", path);
					// Size is only reported for existing files; a missing file still gets an id
					// and mime, and compression and encoding are still attempted.
					if (f.exists()) {
						long size = f.length();
						object.put("size", size);

						final boolean isVideo = FileUtil.isVideo(path);
						if (isVideo) {
							//视频不能大于5M
							size = f.length();
							// 5 * 1024 * 1024 is 5,242,880 bytes. One larger video stops the loop,
							// and the whole result is replaced by a toast, so no JS callback is
							// sent.
							if (size > 5 * 1024 * 1024) {
								isUseful = false;
								break;
							}
						}

					}
					// For example, "photo.PNG" gives "data:image/png;", which the page can join
					// with the "base64,..." data field into a data URI.
					object.put("mime", "data:" + getHtmlMime(path) + ";");
					path = BitmapRotator.compress(path, scalPx, 80);
					String base64Image = base64File(path);
					// A file that cannot be read is left out of the array instead of failing the
					// whole call.
					if (base64Image == null) {
						continue;
					}
					// Removing line breaks keeps the encoded data on a single line.
					base64Image = base64Image.replaceAll("\n", ""); //去除所有转义换行
					object.put("data", "base64," + base64Image);

					array.add(object);
				}
				if (isUseful) {
					final JSONObject result = getBaseJSON(JsResponseType.SUCCESS);
					result.put("data", array);

					// The loading dialog and the JS callback are handled on the main thread,
					// posted from the background task.
					MainHandlerUtils.getMainHandler(mActivity).post(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismiss();
							callJs(result);
						}
					});

				} else {
					//视频不能大于5M
					MainHandlerUtils.getMainHandler(mActivity).post(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismiss();
							ToastUtils.showToast(AppState.getContext(), AppState.getStringRes(R.string.auto_gen_stringid867));
						}
					});
				}
			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each case matches the code set before requestPermission: 1012 for album, 1013 for
		// camera, and 1016 for reading the camera file. A denial sends DEVICE_PERMISSION. When a
		// rationale will no longer be shown, a dialog also asks the user to enable the permission.
		switch (requestCode) {
		case 1012:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestAlbum();
			} else {
				sendErrorResult();
				if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
					ConfirmDialog.showAlert(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
				}
			}
			break;
		case 1013:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestCamera();
			} else {
				sendErrorResult();
				if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
					ConfirmDialog.showAlert(mActivity, R.string.permission_dialog_title, R.string.open_camera_permission, R.string.login_kickout_ok, true, null);
				}
			}
			break;
		case 1016:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// tempPath is set only when the storage permission was not already held; if it is
				// empty there is no camera file to send.
				if (!StringUtils.isEmpty(tempPath)) {
					returnCameraResult(tempPath);
				} else {
					sendErrorResult();
				}
			} else {
				sendErrorResult();
				if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
					ConfirmDialog.showAlert(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
				}
			}
			break;
		default:
			break;
		}
	}

	private void sendErrorResult() {
		JSONObject re = getBaseJSON(JsResponseType.DEVICE_PERMISSION);
		callJs(re);
	}

	private void selectFromAlbum() {
		requsetCode = 1012;
		String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
		// A true return means the permission is already held; otherwise the action waits through
		// saveActionForPromiss for the permission result.
		if (requestPermission(requsetCode, permissions[0])) {
			requestAlbum();
		} else {
			JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
		}
	}

	private void requestAlbum() {
		// After permission the code switches to the picker request code that onActivityResult
		// compares against.
		requsetCode = 2;
		JsActionManager.getInstance(mFragment).saveAction(this);
		PickerLauncher.pickImage(mActivity, requsetCode, option);
	}

	private void selectFromCamera() {
		// Capture is refused with a toast once 9 images are already selected, matching the cap in
		// getImageOption.
		if (initPhotoes != null && initPhotoes.size() >= 9) {
			String notice = mActivity.getString(R.string.picker_image_exceed_max_image_select, 9);
			ToastUtils.showToast(mActivity, notice);
			return;
		}

		requsetCode = 1013;
		String[] permissions = new String[] { Manifest.permission.CAMERA };
		if (requestPermission(requsetCode, permissions[0])) {
			requestCamera();
		} else {
			JsActionManager.getInstance(mFragment).saveActionForPromiss(this);
		}
	}

	private void requestCamera() {
		requsetCode = 1;
		JsActionManager.getInstance(mFragment).saveAction(this);
		PickerLauncher.pickFromCamera(mActivity, requsetCode, option);
	}

	private void selectImages() {
		pickImageFromWeb();
	}

	public void pickImageFromWeb() {
		ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(mActivity);
		mActionSheetDialog.addItem(mActivity.getString(R.string.op_take_photo), new ActionItemListener() {

			@Override
			public void onClick() {
				selectFromCamera();
			}
		});
		mActionSheetDialog.addItem(mActivity.getString(R.string.choose_from_photo_album), new ActionItemListener() {

			@Override
			public void onClick() {
				selectFromAlbum();
			}
		});
		mActionSheetDialog.show();
	}

	private PickerOptions getImageOption(ArrayList<String> initPhotos, int count) {
		// For example, count 12 becomes 9, while 0 or a negative count passes through unchanged.
		count = count > 9 ? 9 : count;
		PickerOptions options = new PickerOptions();
		options.titleResId = R.string.op_select_image;
		options.multiSelect = true;
		options.sizeLimit = count;
		options.needCrop = false;
		options.outputX = PORTRAIT_IMAGE_WIDTH;
		options.outputY = PORTRAIT_IMAGE_WIDTH;
		options.confirmName = AppState.getStringRes(R.string.ok);
		options.initPhotos = initPhotos;
		options.selectVideo = true;
		return options;
	}

	private String getHtmlMime(String fullName) {
		String type = "image/jpeg";
		// The extension is lowercased, so matching ignores case. Unknown or missing extensions
		// fall back to image/jpeg; for example, "clip.mp4" gives image/jpeg.
		String mime = getMime(fullName).toLowerCase();
		if (mime != null) {
			switch (mime) {
			case "jpg":
			case "jpeg":
				type = "image/jpeg";
				break;
			case "png":
				type = "image/png";
				break;
			case "gif":
				type = "image/gif";
				break;
			}
		}
		return type;
	}

	private String getMime(String fullName) {
		// The dot is searched for in the whole path, so "a/b.jpg" gives "jpg" and "dir.v2/file"
		// gives "v2/file".
		int index = fullName.lastIndexOf(".");

		int length = fullName.length();

		// ++index moves past the dot. A dot at position 0 or at the very end gives "".
		if (index > 0 && ++index != length) {
			return fullName.substring(index, fullName.length());
		}

		return "";
	}

	/*
	  * 将文件转成base64 字符串
	  * @param pathName 文件路径
	  * 
	  */
	private String base64File(String pathName) {
		// Reads the whole file into memory and encodes it. Any read failure returns null, which
		// sendImage treats as a file to skip.
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			inputStream = new FileInputStream(new File(pathName));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (true) {
				int numRead = inputStream.read(buffer);
				// read returns -1 only at end of file; each chunk of up to 4096 bytes is appended.
				if (numRead == -1) {
					break;
				}
				baos.write(buffer, 0, numRead);
			}
			byte[] data = baos.toByteArray();
			String result = SecretHelper.base64Encode(data);
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed in finally, whether the read succeeded or threw.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}

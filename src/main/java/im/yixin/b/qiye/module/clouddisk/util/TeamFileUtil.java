/*
 * Maps file names to type codes and icon drawables, checks suffixes, trims names to length limits,
 * and reads, copies, measures and deletes files given by path or by Uri. Suffix checks start in
 * getSuffix, which lowercases the text after the last dot; the result is then looked up in
 * drawableMap and the suffix sets, which the static block fills once when the class loads. The Uri
 * methods branch on whether the Uri string starts with the content scheme. Content Uris are
 * queried or opened through the ContentResolver of AppState.getContext(); other Uris fall back to
 * their path and plain File calls. Every delete ends in deleteFile(File), which renames a file
 * before deleting it.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TeamFileUtil {

	private static final String TAG = TeamFileUtil.class.getSimpleName();

	/**
	 * Type codes used only as values of drawableMap and as cases in the icon switches; 0 is what
	 * getFileIconType returns for any unregistered suffix.
	 */
	private static final int TYPE_DEFAULT = 0;
	// 图片
	private static final int TYPE_PIC = 1;

	// 音频
	private static final int TYPE_AUDIO = 2;

	// 视频
	private static final int TYPE_VIDEO = 3;
	// CSV
	private static final int TYPE_CSV = 4;

	// rar
	private static final int TYPE_RAR = 5;

	// 7z
	private static final int TYPE_7Z = 6;

	// zip
	private static final int TYPE_ZIP = 7;
	// html
	private static final int TYPE_HTML = 8;

	// htm
	private static final int TYPE_HTM = 9;

	// mht
	private static final int TYPE_MHT = 10;

	// word
	private static final int TYPE_WORD = 11;

	// ppt
	private static final int TYPE_PPT = 12;
	// excel
	private static final int TYPE_EXCEL = 13;
	// pdf
	private static final int TYPE_PDF = 14;
	// text
	private static final int TYPE_TXT = 15;
	// mp3
	private static final int TYPE_MP3 = 16;
	// mp4
	private static final int TYPE_MP4 = 17;

	private static Set<String> imageSuffix;
	private static Set<String> audioSuffix;
	private static Set<String> videoSuffix;
	private static Set<String> flashSuffix;
	private static Set<String> compressSuffix;
	private static Set<String> pageSuffix;
	private static Set<String> officeSuffix;
	/**
	 * Keys are lowercase suffixes without the dot, matching what getSuffix returns; a suffix
	 * missing here, such as swf or flv, gets TYPE_DEFAULT.
	 */
	private static Map<String, Integer> drawableMap = null;

	static {
		drawableMap = new HashMap<String, Integer>();

		imageSuffix = new HashSet<String>();
		imageSuffix.add("jpg");
		imageSuffix.add("jpeg");
		imageSuffix.add("png");
		imageSuffix.add("bmp");
		imageSuffix.add("gif");
		// psd is registered for the picture icon but not added to imageSuffix, so isImage("a.psd")
		// is false while its icon is the picture one.
		drawableMap.put("jpg", TYPE_PIC);
		drawableMap.put("jpeg", TYPE_PIC);
		drawableMap.put("png", TYPE_PIC);
		drawableMap.put("bmp", TYPE_PIC);
		drawableMap.put("gif", TYPE_PIC);
		drawableMap.put("psd", TYPE_PIC);
		// 音频
		audioSuffix = new HashSet<String>();
		audioSuffix.add("aac");
		audioSuffix.add("ogg");
		audioSuffix.add("wav");
		audioSuffix.add("flac");
		audioSuffix.add("m4a");
		audioSuffix.add("ape");
		audioSuffix.add("amr");
		audioSuffix.add("wma");
		audioSuffix.add("3gpp");
		drawableMap.put("aac", TYPE_AUDIO);
		drawableMap.put("ogg", TYPE_AUDIO);
		drawableMap.put("wav", TYPE_AUDIO);
		drawableMap.put("amr", TYPE_AUDIO);
		drawableMap.put("3gpp", TYPE_AUDIO);
		drawableMap.put("flac", TYPE_AUDIO);
		drawableMap.put("m4a", TYPE_AUDIO);
		drawableMap.put("ape", TYPE_AUDIO);
		drawableMap.put("wma", TYPE_AUDIO);
		// 视频
		videoSuffix = new HashSet<String>();
		videoSuffix.add("rm");
		videoSuffix.add("rmvb");
		videoSuffix.add("avi");
		videoSuffix.add("mkv");
		videoSuffix.add("mpg");
		videoSuffix.add("mpeg");
		videoSuffix.add("wmv");
		videoSuffix.add("ts");
		videoSuffix.add("m4v");
		videoSuffix.add("3gp");
		drawableMap.put("rm", TYPE_VIDEO);
		drawableMap.put("rmvb", TYPE_VIDEO);
		drawableMap.put("avi", TYPE_VIDEO);
		drawableMap.put("mkv", TYPE_VIDEO);
		drawableMap.put("mpg", TYPE_VIDEO);
		drawableMap.put("mpeg", TYPE_VIDEO);
		drawableMap.put("wmv", TYPE_VIDEO);
		drawableMap.put("ts", TYPE_VIDEO);
		drawableMap.put("m4v", TYPE_VIDEO);
		drawableMap.put("3gp", TYPE_VIDEO);

		// mp3 and mp4 get their own codes rather than TYPE_AUDIO or TYPE_VIDEO, so they resolve to
		// their own drawables.
		drawableMap.put("mp3", TYPE_MP3);
		drawableMap.put("mp4", TYPE_MP4);

		flashSuffix = new HashSet<String>(2);
		flashSuffix.add("swf");
		flashSuffix.add("flv");

		drawableMap.put("csv", TYPE_CSV);

		compressSuffix = new HashSet<String>(3);
		compressSuffix.add("rar");
		compressSuffix.add("7z");
		compressSuffix.add("zip");

		drawableMap.put("rar", TYPE_RAR);
		drawableMap.put("7z", TYPE_7Z);
		drawableMap.put("zip", TYPE_ZIP);


		pageSuffix = new HashSet<String>();
		pageSuffix.add("html");
		pageSuffix.add("htm");
		pageSuffix.add("mht");
		drawableMap.put("html", TYPE_HTML);
		drawableMap.put("htm", TYPE_HTM);
		drawableMap.put("mht", TYPE_MHT);

		// Only "txt" is added, so isOfficeFile is true just for .txt names; doc, xls, ppt and pdf
		// have icon entries but are not members.
		officeSuffix = new HashSet<>();
		officeSuffix.add("txt");

		drawableMap.put("doc", TYPE_WORD);
		drawableMap.put("docx", TYPE_WORD);

		drawableMap.put("ppt", TYPE_PPT);
		drawableMap.put("pptx", TYPE_PPT);

		drawableMap.put("xls", TYPE_EXCEL);
		drawableMap.put("xlsx", TYPE_EXCEL);

		drawableMap.put("pdf", TYPE_PDF);

		drawableMap.put("txt", TYPE_TXT);
	}

	/**
	 * Resolves the code from getFileIconType to a drawable; any code without a case, including
	 * TYPE_DEFAULT, falls to file_default.
	 */
	public static int getFileIconResourceId(String fileName) {
		int type = getFileIconType(fileName);
		switch (type) {
		case TYPE_PIC:
			return R.drawable.file_pic;
		case TYPE_AUDIO:
			return R.drawable.file_audio;
		case TYPE_VIDEO:
			return R.drawable.file_video;
		case TYPE_CSV:
			return R.drawable.file_csv;
		case TYPE_RAR:
			return R.drawable.file_rar;
		case TYPE_7Z:
			return R.drawable.file_7z;
		case TYPE_ZIP:
			return R.drawable.file_zip;
		case TYPE_HTML:
			return R.drawable.file_html;
		case TYPE_HTM:
			return R.drawable.file_htm;
		case TYPE_MHT:
			return R.drawable.file_mht;
		case TYPE_WORD:
			return R.drawable.file_word;
		case TYPE_PPT:
			return R.drawable.file_ppt;
		case TYPE_EXCEL:
			return R.drawable.file_excel;
		case TYPE_PDF:
			return R.drawable.file_pdf;
		case TYPE_TXT:
			return R.drawable.file_text;
		case TYPE_MP3:
			return R.drawable.file_mp3;
		case TYPE_MP4:
			return R.drawable.file_mp4;
		case TYPE_DEFAULT:
		default:
			return R.drawable.file_default;
		}
	}


	/**
	 * Uses the same code-to-drawable mapping as getFileIconResourceId, so both give the same id
	 * for a given name.
	 */
	public static int getFileLargeIconResourceId(String fileName){
		int type = getFileIconType(fileName);
		switch (type) {
			case TYPE_PIC:
				return R.drawable.file_pic;
			case TYPE_AUDIO:
				return R.drawable.file_audio;
			case TYPE_VIDEO:
				return R.drawable.file_video;
			case TYPE_CSV:
				return R.drawable.file_csv;
			case TYPE_RAR:
				return R.drawable.file_rar;
			case TYPE_7Z:
				return R.drawable.file_7z;
			case TYPE_ZIP:
				return R.drawable.file_zip;
			case TYPE_HTML:
				return R.drawable.file_html;
			case TYPE_HTM:
				return R.drawable.file_htm;
			case TYPE_MHT:
				return R.drawable.file_mht;
			case TYPE_WORD:
				return R.drawable.file_word;
			case TYPE_PPT:
				return R.drawable.file_ppt;
			case TYPE_EXCEL:
				return R.drawable.file_excel;
			case TYPE_PDF:
				return R.drawable.file_pdf;
			case TYPE_TXT:
				return R.drawable.file_text;
			case TYPE_MP3:
				return R.drawable.file_mp3;
			case TYPE_MP4:
				return R.drawable.file_mp4;
			case TYPE_DEFAULT:
			default:
				return R.drawable.file_default;
		}
	}

	/**
	 * A null or dotless name yields "" from getSuffix, which is not a key, so the result is
	 * TYPE_DEFAULT; "Report.PDF" gives "pdf" and so TYPE_PDF.
	 */
	public static int getFileIconType(String fileName) {
		String subfix = getSuffix(fileName);
		Integer type = drawableMap.get(subfix);
		if (type != null) {
			return type;
		} else
			return TYPE_DEFAULT;
	}

	public static String getSuffix(String paramString) {
		if (TextUtils.isEmpty(paramString))
			return "";
		// The test is i > 0 rather than i >= 0, so a name whose only dot is its first character,
		// like ".profile", has no suffix; "a." returns "" since nothing follows the dot.
		int i = paramString.lastIndexOf(".");
		if (i > 0)
			return paramString.substring(i + 1).toLowerCase();
		return "";
	}

	/**
	 * Unlike getSuffix, this keeps the original case and has no empty check, so a null name
	 * throws; getValidFileName and getValidDownloadFileName use it to rebuild names without
	 * changing the extension's case.
	 */
	public static String getOriginalSuffix(String fileName) {
		int i = fileName.lastIndexOf(".");
		if (i > 0) {
			return fileName.substring(i + 1);
		}
		return "";
	}

	/**
	 * 获取合法的文件名，后缀前的部分最多保留80个字符
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getValidFileName(String fileName) {
		int dotIndex = fileName.lastIndexOf(".");
		// The suffix is reattached unchanged, so only the part before the last dot is cut; a
		// 100-character base plus ".pdf" comes back as its first 80 characters plus ".pdf".
		if (dotIndex > 0) {
			String suffix = getOriginalSuffix(fileName);
			String prefix = fileName.substring(0, dotIndex);
			if (prefix.length() > 80)
				prefix = prefix.substring(0, 80);
			return prefix + "." + suffix;
		}
		return fileName;
	}

	/**
	 * 生成长度（按getWordCount计算）小于160的下载文件名
	 * @param fileName
	 * @return
	 */
	public static String getValidDownloadFileName(String fileName){
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex > 0){
			String prefix = fileName.substring(0, dotIndex);
			String suffix = getOriginalSuffix(fileName);
			// The dot and the suffix are counted one per char, not through getWordCount; for
			// "docx" this is 5, so the loop keeps cutting until the base weighs at most 154.
			int dotCount = 1;
			if(!TextUtils.isEmpty(suffix)){
				dotCount += suffix.length();
			}
			// Removes one trailing char per pass and re-measures, so a base of 100 Chinese chars
			// (weight 200) with ".txt" (4) loses chars until its weight is 154, i.e. 77 chars.
			while ((getWordCount(prefix) + dotCount) >= 160) {
				prefix = prefix.substring(0, prefix.length() - 1);
			}
			return prefix + "." + suffix;
		}
		// A name without a usable dot is cut as a whole until its weight is at most 159.
		while (getWordCount(fileName) >= 160) {
			fileName = fileName.substring(0, fileName.length() - 1);
		}
		return fileName;
	}

	/**
	 * 取字符串中的长度
	 * 
	 * @param s 字符串
	 * @return
	 */
	public static int getWordCount(String s) {
		// Weighs a string for the length limits: code points 0 to 255 count 1, all others count 2;
		// for example "ab中" weighs 1 + 1 + 2 = 4.
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++; // 一个byt的字符(如英文字符)作为一个byt处理
			else {
				length += 2; // 多byte的字符(如汉字)作为2个byte处理
			}
		}
		return length;
	}

	/**
	 * suffix:jpg,jpeg,png,bmp,gif
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isImage(String fileName) {
		// Matching is by the lowercased suffix, so "IMG.JPG" counts as an image.
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		String suffix = getSuffix(fileName);
		return imageSuffix.contains(suffix);
	}


	/**
	 * For content Uris the name is the provider's display name, so the suffix test uses that name
	 * rather than the Uri text.
	 */
	public static boolean isImage(Uri uri) {
		String filename = getFileNameFromUri(uri);
		return isImage(filename);
	}

	public static boolean isOfficeFile(String fileName) {
		return officeSuffix.contains(getSuffix(fileName));
	}

	public static boolean isOfficeFile(Uri uri) {
		String filename = getFileNameFromUri(uri);
		return isOfficeFile(filename);
	}

	/**
	 * getSuffix already lowercases, so the extra toLowerCase has no effect on the result.
	 */
	public static boolean isTxtFile(String fileName) {
		return TextUtils.equals(getSuffix(fileName).toLowerCase(), "txt");
	}

	/**
	 * 文件格式是否为gif
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isGifFile(String fileName) {
		return TextUtils.equals(getSuffix(fileName).toLowerCase(), "gif");
	}

	/**
	 * create a new file with dir
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static boolean createNewFile(File file) throws IOException {
		// If the parent path exists but is not a directory it is deleted first so that mkdirs can
		// create a directory there; a missing parent is just created with all its ancestors. The
		// return is false when the file already existed.
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.delete();
			parent.mkdirs();
		}
		return file.createNewFile();
	}


	/**
	 * 删除文件
	 * 
	 * @param fileName 文件名
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		File parent = file.getParentFile();
		// After a successful delete the parent is removed too if it is left empty; only that one
		// level is checked.
		boolean isDeleteSuccess = deleteFile(file);
		if (isDeleteSuccess) {
			String[] temp = parent.list();
			if(temp != null && temp.length == 0){
				return deleteFile(parent);
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除文件
	 * 
	 * @param file 文件
	 * @return boolean
	 */
	public static boolean deleteFile(File file) {
		if (file.exists()) {
			// The file is first renamed to its path plus the current time in milliseconds and then
			// deleted under that new name, so the result is false if the rename fails. A missing
			// file counts as deleted and returns true.
			File renameFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(renameFile);
			return renameFile.delete();
		}else{
			return true;
		}
	}

	/**
	 * delete all files to dir
	 * 
	 * @param dir
	 */
	public static void deleteDirFiles(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			// Only direct children are deleted; File.delete fails on a subdirectory that is not
			// empty, and then the directory itself also stays.
			File[] files = file.listFiles();
			if (null != files) {
				for (File filetmp : files) {
					if (filetmp.exists()) {
						filetmp.delete();
					}
				}
			}
			file.delete();
		}
	}

	/**
	 * 根据文件路径删除文件目录
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteDirectory(String dir) {
		File file = new File(dir);
		return deleteDirectory(file);

	}

	/**
	 * 删除该文件目录以及目录下面的文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteDirectory(File file) {
		if (file.exists()) {
			// Children are removed depth first because a directory can only be deleted once it is
			// empty; only the result for the top entry is returned, and child failures are not
			// reported.
			File[] files = file.listFiles();
			if (null != files) {
				for (File fileTemp : files) {
					deleteDirectory(fileTemp);
				}
			}
		}
		return deleteFile(file);
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param path
	 * @return boolean
	 */
	public static boolean exist(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static boolean exist(Uri uri) {
		if (uri == null) {
			return false;
		}
		// The content check is a prefix test on the Uri string; opening the descriptor read-only
		// and closing it at once is the existence probe.
		if (uri.toString().startsWith(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = AppState.getContext().getContentResolver();
			try {
				ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
				if (pfd != null)
					pfd.close();
			} catch (FileNotFoundException e) {
				// FileNotFoundException means the provider cannot open the Uri, so it is reported
				// as missing; an IOException from close is ignored and the Uri still counts as
				// present.
				return false;
			} catch (IOException ignored) {
			}
			return true;

		}
		return exist(uri.getPath());
	}

	/**
	 * 文件拷贝
	 * 
	 * @param sourceFileName 原文件路径
	 * @param targetFileName 目的文件路径
	 * @throws IOException
	 */
	public static void copyFile(String sourceFileName, String targetFileName) throws IOException {
		// Wraps the path in a file Uri, so the copy takes the path-based branch of copyFile(Uri,
		// String).
		Uri fromFile = Uri.fromFile(new File(sourceFileName));
		copyFile(fromFile, targetFileName);
	}

	public static void copyFile(Uri localUri, String targetFileName) throws IOException {
		// Copying onto the source path would truncate it through the output stream before it is
		// read, so this case returns without doing anything.
		if(targetFileName.equals(localUri.getPath())){
			Logger.i(TAG,"try to copy same file.");
			return;
		}
		// A missing source is logged and ignored rather than thrown, so callers see no error when
		// nothing was copied.
		if (!exist(localUri)) {// 文件不存在
			Logger.i(TAG,"copy file not exist.");
			return;
		}
		ParcelFileDescriptor fd = null;
		FileDescriptor fileDescriptor=null;
		FileInputStream fallbackStream = null;
		try {
			// A file uri is read from its path directly, as when the resolver can't open it.
			if (ContentResolver.SCHEME_FILE.equals(localUri.getScheme())) {
				throw new FileNotFoundException(localUri.getPath());
			}
			// Content Uris are read through a resolver descriptor; it stays in fd so the finally
			// block can close it after the copy.
			fd = TeamFileUtil.getParcelFileDescriptorFromUri(localUri);
			fileDescriptor = fd.getFileDescriptor();
		} catch (FileNotFoundException e) {
			// 无法通过ContentResolver打开时，直接按路径读取文件
			String path = localUri.getPath();
			File target = new File(path);
			// The fallback runs for file Uris and for content Uris the resolver cannot open; the
			// stream is kept in fallbackStream because closing it would invalidate the descriptor
			// being copied.
			if (target.exists()) {
				try {
					fallbackStream = new FileInputStream(target);
					fileDescriptor = fallbackStream.getFD();
				} catch (IOException e1) {
					if (fallbackStream != null)
						fallbackStream.close();
					throw e1;
				}
			}
		}

		FileOutputStream outputStream = null;
		FileInputStream inputStream = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputStream = new FileInputStream(fileDescriptor);

			File target = new File(targetFileName);
			// A missing target is created together with its parent directories; an existing target
			// is truncated when FileOutputStream opens it.
			if (!target.exists())
				TeamFileUtil.createNewFile(target);
			outputStream = new FileOutputStream(target);

			inputChannel = inputStream.getChannel();
			outputChannel = outputStream.getChannel();

			// Copies in 1024-byte chunks: clear readies the buffer for reading, flip limits
			// writing to the bytes just read, and a read of -1 ends the loop at end of input.
			ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
			while (true) {
				byteBuffer.clear();
				int readbytes = inputChannel.read(byteBuffer);
				if (readbytes == -1)
					break;
				byteBuffer.flip();
				outputChannel.write(byteBuffer);
			}
		} finally {
			// Each close sits in its own try so one failing close does not skip the rest; the
			// descriptor owners fd and fallbackStream are closed last.
			if (inputChannel != null) {
				try {
					inputChannel.close();
				} catch (IOException ignored) {
				}
			}
			if (outputChannel != null) {
				try {
					outputChannel.close();
				} catch (IOException ignored) {
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {

				}
			}
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException ignored) {
				}
			}
			if (fallbackStream != null) {
				try {
					fallbackStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static long getFileSize(Uri uri) {
		// Content Uris report the provider's SIZE column; a query with no rows leaves the size at
		// 0.
		if (uri.toString().startsWith(ContentResolver.SCHEME_CONTENT)) {
			long size = 0;

			ContentResolver cr = AppState.getContext().getContentResolver();
			Cursor cursor = null;
			String[] sizeColumn = { OpenableColumns.SIZE };
			try {
				cursor = cr.query(uri, sizeColumn, null, null, null);

				int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
				if (cursor.moveToFirst()) {
					size = cursor.getLong(sizeIndex);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return size;
		}
		final String file = uri.getPath();
		// For other Uris the path is used, or the whole Uri string when the path is empty.
		return TeamFileUtil.getFileSize(TextUtils.isEmpty(file) ? uri.toString() : file);
	}

	public static long getFileSize(String path) {
		// Empty paths and missing files both give 0, so the result cannot tell an empty file from
		// a missing one.
		if (TextUtils.isEmpty(path)) {
			return 0l;
		}
		File file = new File(path);
		if (!file.exists()) {
			return 0l;
		}
		return file.length();
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file File类型
	 * @return long
	 */
	public static long getFolderSize(File file) {
		if (null == file) {
			return 0l;
		}
		long size = 0;
		// listFiles returns null for a plain file or an unreadable directory, so those give 0
		// here, unlike countFileSize, which returns a plain file's length.
		File[] fileList = file.listFiles();
		if (null != fileList) {
			for (File f : fileList) {
				size = size + (f.isDirectory() ? getFolderSize(f) : f.length());
			}
		}
		return size;
	}

	/**
	 * 
	 * 计算文件的大小
	 * 
	 */
	public static long countFileSize(String filePath) {
		long totalSize = 0;
		try {
			// Exceptions are also caught inside countFileSize(File), so this outer catch only
			// covers failures outside that call.
			totalSize = countFileSize(new File(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalSize;
	}

	public static long countFileSize(File file) {
		try {
			if (!file.exists()) {
				return 0;
			} else {
				// Directories are summed recursively; if anything in a directory's loop throws,
				// that directory counts as 0 for its caller.
				if (file.isDirectory()) {
					long size = 0;
					File[] files = file.listFiles();
					for (File f : files) {
						size += countFileSize(f);
					}
					return size;
				} else {
					return file.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static long getFileModifiedTime(Uri localUri) {
		// Content Uris read DATE_MODIFIED and give 0 when the query has no row; other Uris go
		// through File.lastModified on the path, which is 0 for a missing file.
		if (localUri.toString().startsWith(ContentResolver.SCHEME_CONTENT)) {
			long lastModiTime = 0l;
			ContentResolver cr = AppState.getContext().getContentResolver();
			Cursor cursor = null;
			// DATE_MODIFIED is in seconds since the epoch; it is returned in milliseconds, as
			// File.lastModified gives on the path branch.
			String[] sizeColumn = { MediaStore.MediaColumns.DATE_MODIFIED };
			try {
				cursor = cr.query(localUri, sizeColumn, null, null, null);

				int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
				if (cursor.moveToFirst()) {
					lastModiTime = cursor.getLong(sizeIndex) * 1000;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return lastModiTime;
		} else {
			String path = localUri.getPath();
			return getFileModifiedTime(path);
		}
	}

	public static long getFileModifiedTime(String path) {
		File file = new File(path);
		return file.lastModified();
	}

	public static String getFileNameFromUri(Uri localUri) {
		// Content Uris use the provider's DISPLAY_NAME; if the query has no row the last segment
		// of the Uri text is used instead. getColumnIndexOrThrow throws if the provider lacks the
		// column.
		if (localUri.toString().startsWith(ContentResolver.SCHEME_CONTENT)) {

			String fileName = null;
			ContentResolver cr = AppState.getContext().getContentResolver();
			Cursor cursor = null;
			String[] sizeColumn = { OpenableColumns.DISPLAY_NAME };
			try {
				cursor = cr.query(localUri, sizeColumn, null, null, null);

				int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
				if (cursor.moveToFirst()) {
					fileName = cursor.getString(sizeIndex);
				} else {
					fileName = TeamFileUtil.getFileNameFromUrl(localUri.toString());
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
			return fileName;
		} else {
			return getFileNameFromUrl(localUri.toString());
		}
	}

	/**
	 * get file name from url
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// 通过最后一个 ‘/’ 判断文件名
		String decodedUrl = URLDecoder.decode(url);
		int index = decodedUrl.lastIndexOf("/");
		if (index >= 0) {
			return decodedUrl.substring(index + 1);
		}
		return "";
	}

	/**
	 * 根据URi获取文件路径
	 * 
	 * @param localUri
	 * @return
	 */
	public static String getFilePahtFromUri(Uri localUri) {
		if (localUri.toString().startsWith(ContentResolver.SCHEME_CONTENT)) {

			String filePath = null;
			ContentResolver cr = AppState.getContext().getContentResolver();
			Cursor cursor = null;
			String[] sizeColumn = { MediaStore.MediaColumns.DATA };
			try {
				cursor = cr.query(localUri, sizeColumn, null, null, null);

				int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(sizeIndex);
				} else {
					filePath = TeamFileUtil.getFilePathFromUrl(localUri.toString());
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
			return filePath;
		} else {
			return getFilePathFromUrl(localUri.toString());

		}

	}

	private static String getFilePathFromUrl(String urlString) {
		// 只处理 file:// 开头的地址
		if (!TextUtils.isEmpty(urlString) && urlString.startsWith("file://")) {
			String decode = URLDecoder.decode(urlString);
			return decode.replaceAll("^file://", "");
		}
		return null;
	}

	/**
	 * get ParcelFileDescriptor from LocalUri
	 * 
	 * @param localUri uri
	 * @return ParcelFileDescriptor
	 * @throws FileNotFoundException
	 */
	public static ParcelFileDescriptor getParcelFileDescriptorFromUri(Uri localUri) throws FileNotFoundException {
		// Opens read-only; the caller owns the returned descriptor and must close it, as copyFile
		// does in its finally block. FileNotFoundException from the resolver propagates.
		ContentResolver contentResolver = AppState.getContext().getContentResolver();
		return contentResolver.openFileDescriptor(localUri, "r");
	}
}

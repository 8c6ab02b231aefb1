/*
 * Creates directories on demand and can add an empty .nomedia marker, which Android's media
 * scanner uses to skip a folder.
 */
package im.yixin.b.qiye.common.util.file;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 * 
 */
public class FileUtil
{

	public static boolean createDirectory(String directoryPath, boolean nomedia) {
		File file = new File(directoryPath);
		boolean done = false;
		// An existing path returns true even if it is a file; a failed mkdirs returns false and
		// adds no marker.
		if (!file.exists()) {
			done = file.mkdirs();
			if (done && nomedia) {
				createNoMediaFile(directoryPath);
			}
			return done;
		} else {
			if (nomedia) {
				createNoMediaFile(directoryPath);
			}
			return true;
		}
	}
	
	private static void createNoMediaFile(String path) {
		File file = new File(path + "/.nomedia");
		try {
			// createNewFile returns false for an existing marker, so repeated calls are harmless;
			// IO errors are only printed.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

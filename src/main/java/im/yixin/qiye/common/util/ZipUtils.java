/*
 * Writes the given files into one new ZIP archive at zipFile, each as a top-level entry named
 * after the file. It copies through a 1 KB buffer and closes every stream even when a copy fails.
 */
package im.yixin.qiye.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtils {
    /**
     * zipFile 需要生成的文件路径（带名字）
     * inputFile 需要压缩的文件
     */
    public static void zipFiles(String zipFile, File[] inputFile) throws IOException {
        FileInputStream inputStream;
        int length;
        byte[] bytes = new byte[1024];
        ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
        for(int i=0; i<inputFile.length; i++){
            inputStream = new FileInputStream(inputFile[i]);
            try {
            // Only the file name is kept, so two inputs with the same name from different folders
            // make ZipOutputStream throw for a duplicate entry.
            outputStream.putNextEntry(new ZipEntry(inputFile[i].getName()));
            while((length = inputStream.read(bytes)) > 0){
                outputStream.write(bytes, 0, length);
            }
            outputStream.closeEntry();
            } finally {
            inputStream.close();
            }
        }
        } finally {
        outputStream.close();
        }
    }
}

/*
 * Streams a file as an OkHttp request body, optionally from a byte offset. It reads up to 2048
 * bytes at a time into the sink and reports each chunk's size to the upload listener.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The upload file request body
 */
public class FileRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;

    private final File mFile;
    private final String mContentType;
    private UploadListener mListener;
    private long mStartPoint;

    public FileRequestBody(File f, String contentType, long startPoint, UploadListener listener) {
        this.mFile = f;
        this.mContentType = contentType;
        this.mStartPoint = startPoint;
        this.mListener = listener;
    }

    @Override
    public long contentLength() {
        // Only bytes after the start point are counted; for example, a 10000-byte file with start
        // point 4000 declares 6000.
        return mFile.length() - mStartPoint;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream inputStream = new FileInputStream(mFile);
        if (mStartPoint > 0) {
            inputStream.skip(mStartPoint);
        }
        Source source = null;
        try {
            source = Okio.source(inputStream);
            long count ;
            while ((count = (source.read(sink.buffer(), SEGMENT_SIZE))) != -1) {
                // Flushing after each chunk makes the listener's counts follow bytes passed on by
                // the sink rather than bytes left in its buffer.
                sink.flush();
                if (mListener != null) {
                    mListener.onUploaded(count);
                }
            }
        } finally {
            Util.closeQuietly(source);
            inputStream.close();
        }
    }
}

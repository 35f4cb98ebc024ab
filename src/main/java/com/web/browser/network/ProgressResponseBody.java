/*
 * Delegates content type and length to the wrapped body. It wraps the body's source in a counting
 * ForwardingSource, and that source drives the listener.
 */
package com.web.browser.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports the download progress while it is read: the listener is
 * called each time the percentage changes. With an unknown length the progress is 0 until the
 * end, which reports 100.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onProgress(long bytesRead, int progress);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Built on the first source() call and reused after that, so the counting wrapper and its
     * totals exist once per body.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // lastProgress starts at -1 so the first read always reports, even at 0 percent.
            long totalBytesRead = 0L;
            int lastProgress = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // This is the wrapped body's length, which is -1 when unknown, so the percentage
                // branch is skipped in that case.
                long contentLength = contentLength();
                int progress;
                // At end of stream read returns -1, which is not added to the total. A later read
                // at the end reports nothing new, because progress stays at 100.
                if (bytesRead == -1) {
                    progress = 100;
                } else {
                    totalBytesRead += bytesRead;
                    // For example, with 2000 bytes in total and 500 read so far, this gives 500 *
                    // 100 / 2000 = 25, truncated toward zero.
                    progress = contentLength > 0 ? (int) (totalBytesRead * 100 / contentLength) : 0;
                }
                if (progress != lastProgress) {
                    lastProgress = progress;
                    progressListener.onProgress(totalBytesRead, progress);
                }
                return bytesRead;
            }
        };
    }
}

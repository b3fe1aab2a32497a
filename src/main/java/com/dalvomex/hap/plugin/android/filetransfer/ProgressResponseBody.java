/*
 * Wraps an OkHttp response body to report download progress. source() wraps the inner source once
 * in a counting source. Each read through it reports the running count along with the inner
 * content length. Progress is reported only for reads that go through source().
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports the bytes read to the listener, then done once at the end of
 * the stream.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressResponseListener listener;
    /**
     * Created on first use and then reused, so repeated source() calls share one counter and one
     * buffer.
     */
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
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
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long read;
                boolean done;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // Once end of stream has been seen, later reads report nothing, so done is
                    // reported once; with no listener, nothing is counted.
                    if (listener != null && !done) {
                        done = n == -1;
                        // -1 marks end of stream and is not added to the count.
                        read += done ? 0 : n;
                        // The total is -1 when the length is unknown.
                        listener.onResponseProgress(read, contentLength(), done);
                    }
                    return n;
                }
            });
        }
        return source;
    }
}

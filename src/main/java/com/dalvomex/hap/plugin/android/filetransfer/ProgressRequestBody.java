/*
 * Wraps an OkHttp request body to report upload progress. writeTo sends the inner body's bytes
 * through a counting sink, which calls the listener after each chunk reaches the real sink.
 * Content type and length come from the inner body.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written to the listener, then done once when the
 * whole body is written.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once for each write; it is -1 when the inner body does not know its length.
        final long total = contentLength();
        // One-element array so the anonymous sink can update the count.
        final long[] written = {0};
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counts only after forwarding, so every byte reported has already been passed to
                // the real sink.
                super.write(source, byteCount);
                written[0] += byteCount;
                if (listener != null) {
                    listener.onRequestProgress(written[0], total, false);
                }
            }
        });
        requestBody.writeTo(counting);
        // Without this flush, bytes still held in the wrapper's buffer would be neither written
        // nor counted before the final report.
        counting.flush();
        if (listener != null) {
            // Sent only after the inner body has been written in full; if writing throws, no done
            // report is made.
            listener.onRequestProgress(written[0], total, true);
        }
    }
}

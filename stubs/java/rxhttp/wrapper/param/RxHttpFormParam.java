// Stand-in for RxHttp (not served here): a POST of form fields, multipart once a file is added,
// with optional upload progress.
package rxhttp.wrapper.param;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.functions.Consumer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rxhttp.wrapper.entity.Progress;

/**
 * Collects pairs in order, then each body() call builds a URL-encoded form, or a multipart form
 * once any value is a File, with other values sent through String.valueOf. When upload() has set a
 * callback, the body is wrapped so that each write to the network sink adds to a byte count, and
 * the whole-number percent is reported only when it changes.
 */
public class RxHttpFormParam extends RxHttp {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private final List<Map.Entry<String, Object>> fields = new ArrayList<>();
    private Consumer<Progress> progressCallback;

    RxHttpFormParam(String url) {
        super("POST", url);
    }

    public RxHttpFormParam add(String key, Object value) {
        fields.add(new AbstractMap.SimpleEntry<>(key, value));
        return this;
    }

    public RxHttpFormParam addFile(String key, File file) {
        return add(key, file);
    }

    /** Reports the share of the body sent, 0 to 100, each time it grows. */
    public RxHttpFormParam upload(Consumer<Progress> progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    @Override
    RequestBody body() {
        RequestBody body;
        if (fields.stream().anyMatch(field -> field.getValue() instanceof File)) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> field : fields) {
                if (field.getValue() instanceof File) {
                    File file = (File) field.getValue();
                    builder.addFormDataPart(field.getKey(), file.getName(), RequestBody.create(file, OCTET_STREAM));
                } else {
                    builder.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
                }
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> field : fields) {
                builder.add(field.getKey(), String.valueOf(field.getValue()));
            }
            body = builder.build();
        }
        return progressCallback == null ? body : new ProgressBody(body, progressCallback);
    }

    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Consumer<Progress> callback;

        ProgressBody(RequestBody body, Consumer<Progress> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long sent;
                private int reported = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    sent += byteCount;
                    int percent = (int) (sent * 100 / total);
                    if (percent != reported) {
                        reported = percent;
                        try {
                            callback.accept(new Progress(percent));
                        } catch (Throwable t) {
                            throw new IOException(t);
                        }
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}

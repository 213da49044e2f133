// Stand-in for RxHttp (not served here): builds a request and runs it through OkHttp as an
// RxJava 3 Observable.
package rxhttp.wrapper.param;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String method;
    private final String url;

    RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** A GET of the URL as given. */
    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    /** A POST of the added pairs as a form, multipart once a file is added. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    /** A POST of the added pairs as one JSON object. */
    public static RxHttpJsonParam postJson(String url) {
        return new RxHttpJsonParam(url);
    }

    /** The request body, or null for a request without one. */
    abstract RequestBody body();

    /**
     * Runs the call on an I/O thread and emits the answer's body; fails on a network error or a
     * non-2xx answer.
     */
    public Observable<String> asString() {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(url).method(method, body()).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io());
    }
}

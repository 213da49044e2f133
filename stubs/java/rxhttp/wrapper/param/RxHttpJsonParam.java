// Stand-in for RxHttp (not served here): a POST whose body is the added pairs as one JSON object.
package rxhttp.wrapper.param;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RxHttpJsonParam extends RxHttp {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Map<String, Object> pairs = new LinkedHashMap<>();

    RxHttpJsonParam(String url) {
        super("POST", url);
    }

    public RxHttpJsonParam add(String key, Object value) {
        pairs.put(key, value);
        return this;
    }

    @Override
    RequestBody body() {
        return RequestBody.create(new JSONObject(pairs).toString(), JSON);
    }
}

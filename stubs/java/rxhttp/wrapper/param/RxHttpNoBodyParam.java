// Stand-in for RxHttp (not served here): a request without a body.
package rxhttp.wrapper.param;

import okhttp3.RequestBody;

public class RxHttpNoBodyParam extends RxHttp {
    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }

    @Override
    RequestBody body() {
        return null;
    }
}

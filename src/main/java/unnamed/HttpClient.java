package unnamed;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.RequestParams;

/** The app's blocking HTTP client (loopj SyncHttpClient): the tasks read the response right after the call. */
public class HttpClient extends SyncHttpClient {
    /**
     * Always sends a POST, and because SyncHttpClient blocks, the handler has run before this
     * returns.
     */
    public RequestHandle request(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return post(url, params, responseHandler);
    }
}

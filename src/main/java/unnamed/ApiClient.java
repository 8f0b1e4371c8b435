package unnamed;

import com.loopj.android.http.AsyncHttpClient;

/** The app's asynchronous HTTP client (loopj AsyncHttpClient). */
public class ApiClient extends AsyncHttpClient {
}

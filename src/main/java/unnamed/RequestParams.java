package unnamed;

/** The app's name for loopj's RequestParams. */
public class RequestParams extends com.loopj.android.http.RequestParams {
}

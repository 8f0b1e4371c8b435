package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

/** The app's name for loopj's AsyncHttpResponseHandler, with progress in percent. */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // For example, 512 of 2048 bytes gives 25. A zero or unknown total gives -1 instead of
        // dividing by zero.
        onProgress(totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : -1);
    }

    public void onProgress(int percent) {
    }
}

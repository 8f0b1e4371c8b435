package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks media that has been downloaded. */
public class DownloadTracker {

    /** Listens for changes in the tracked downloads. */
    public interface Listener {

        /** Called when the tracked downloads changed. */
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final HttpDataSource.Factory dataSourceFactory;
    private final CopyOnWriteArraySet<Listener> listeners;
    private final HashMap<Uri, Download> downloads;
    private final DownloadIndex downloadIndex;
    private final Database.Provider databaseProvider;

    public DownloadTracker(Context context, HttpDataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        databaseProvider = DatabaseProviders.get(context);
        downloadManager.addListener(new DownloadTracker.DownloadListener());
        loadDownloads();
    }

    private void loadDownloads() {
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log2.e(TAG, "Failed to query downloads", e);
        }
    }

    public DownloadRequest getDownload(Uri uri) {
        Download download = downloads.get(uri);
        // state 4 marks a failed download
        return download != null && download.state != 4 ? download.request : null;
    }

    class DownloadListener implements DownloadManager.DownloadManagerListener {

        private DownloadListener() {
        }

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, Exception finalException) {

            downloads.put(download.request.uri, download);
            for (DownloadTracker.Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
            for (DownloadTracker.Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }
    }
}

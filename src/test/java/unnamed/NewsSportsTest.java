/*
 * Checks, with the sports app's news, that a text row opens a TextPostFragment showing the post
 * and a video row opens a VideoPostFragment whose VideoView gets the clip's static URL. It reuses
 * the feed, pushed and tap helpers from NewsTest. Before each test it clears App.newsStorage so
 * that news cached by an earlier test in the same JVM is not reused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.device;
import static unnamed.Host.mainScreen;
import static unnamed.Host.row;
import static unnamed.NewsTest.feed;
import static unnamed.NewsTest.pushed;
import static unnamed.NewsTest.tap;

import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;
import com.zenbetix.como.library.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News in the sports app: news items open the text post page (TextPostFragment) and the video post page (VideoPostFragment). */
@RunWith(RobolectricTestRunner.class)
public class NewsSportsTest {

    @Before
    public void freshProcess() {
        App.newsStorage = null;
    }

    @Test
    public void textItemOpensTheTextPostPageAndVideoItemPlaysItsUrl() {
        device("tnews-sports");
        MainActivity main = mainScreen();
        RecyclerView news = feed(main);
        tap(row(news, 0));
        Fragment text = pushed(main);
        assertTrue(String.valueOf(text), text instanceof TextPostFragment);
        assertTrue(Host.texts(text.getView()), Host.texts(text.getView()).contains("Our new shop is open. Come and visit!"));

        main.onBackPressed();
        // The stack must be empty before the next tap; otherwise pushed could return the text page
        // still on top.
        Host.runUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000);
        // Row 2 is the video post, so the next pushed page must be the video page.
        tap(row(news, 2));
        Fragment video = pushed(main);
        assertTrue(String.valueOf(video), video instanceof VideoPostFragment);
        assertTrue(Host.texts(video.getView()), Host.texts(video.getView()).contains("A short video from our kitchen."));
        // The expected URL is the backend base URL with its /api part swapped for the static clip
        // path.
        assertEquals(Host.backend().baseUrl().replace("/api", "/static/kitchen.mp4"),
                shadowOf((VideoView) video.getView().findViewById(R.id.video_view)).getVideoURIString());
    }
}

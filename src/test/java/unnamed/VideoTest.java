/*
 * Robolectric test of the plain video list. It opens Videos from the drawer and waits until
 * GeneralListFragment's recycler view has an adapter. It then checks the three rows and the
 * getVideoList parameters, taps a row, and checks that the player activity gets that video's id
 * and shows its description. list() looks the recycler view up again on each call and gives null
 * until the fragment and its view exist, so it can be polled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.fragment;
import static unnamed.Host.tap;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.view.video.VideoItemView;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user app's video list (videoView) and its player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoListShowsThePlaylistAndOpeningOneHandsItsIdToThePlayer() {
        Activity main = Host.mainScreen();
        Host.tapDrawer(main, "Videos");
        Host.settle(main, 5000);
        // list(main) is checked for null before its adapter is read, so polling can start before
        // the page is attached.
        assertTrue(Host.runUntil(() -> list(main) != null && list(main).getAdapter() != null, 20000));

        RecyclerView list = list(main);
        assertEquals(3, list.getAdapter().getItemCount());
        String shown = Host.texts(list);
        assertTrue(shown, shown.contains("Welcome") && shown.contains("Behind the scenes"));
        Map<String, String> call = Host.last("getVideoList");
        // The list must be requested with the playlist id PL_STUB_1 and the source type youtube,
        // the values this page is set up with.
        assertEquals("PL_STUB_1", call.get("sourceId"));
        assertEquals("youtube", call.get("sourceType"));

        assertTrue(tap(list, "Behind the scenes"));
        Activity player = Host.settle(main, 5000);
        assertTrue(player instanceof VideoItemView);
        assertEquals("aqz-KE-bpKQ", ((YouTubePlayerView) player.findViewById(R.id.youtube_player_view)).getVideoId());
        assertTrue(Host.screen(player), Host.screen(player).contains("How we bake."));
    }

    /** The video list of the page the drawer opened. */
    private static RecyclerView list(Activity main) {
        Fragment f = fragment((FragmentActivity) main, GeneralListFragment.class);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
    }
}

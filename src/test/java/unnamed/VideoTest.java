package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.video.VideoItemView;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the user app's video list (videoView) and its player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoListShowsThePlaylistAndOpeningOneHandsItsIdToThePlayer() {
        Activity main = main();
        assertTrue(menu(main, "Videos"));
        Host.settle(main, 5000);
        assertTrue(Host.runUntil(() -> list(main) != null && list(main).getAdapter() != null, 20000));

        RecyclerView list = list(main);
        assertEquals(3, list.getAdapter().getItemCount());
        String shown = Host.texts(list);
        assertTrue(shown, shown.contains("Welcome") && shown.contains("Behind the scenes"));
        List<Map<String, String>> calls = Host.backend().calls("getVideoList");
        Map<String, String> call = calls.get(calls.size() - 1);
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

    /** Launches the app and runs it until the main screen is up (the splash waits for its image). */
    static Activity main() {
        Activity a = Host.launch();
        long end = System.currentTimeMillis() + 60000;
        while (!(a instanceof MainActivity) && System.currentTimeMillis() < end) a = Host.settle(a, 10000);
        return a;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens the drawer menu and taps that item (opened at once: the animated opening needs drawing, which Robolectric does not do). */
    static boolean menu(Activity main, String item) {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.material_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        Host.runUntil(() -> find(main.getWindow().getDecorView(), item) != null, 3000);
        return tap(main.getWindow().getDecorView(), item);
    }

    /** Taps the view showing that text, as a finger would: the nearest clickable view around it gets the click. */
    static boolean tap(View root, String text) {
        View v = find(root, text);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) return p.performClick();
        }
        return false;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}

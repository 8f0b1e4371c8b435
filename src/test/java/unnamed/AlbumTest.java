/*
 * Robolectric tests of the photo album screens, driven through the Host helpers and the backend
 * whose recorded calls they inspect. One walks from the drawer's Albums entry through the album
 * list and a photo grid to the full-screen pager, one sends a photo through a Bundle and a Parcel,
 * and one checks that reopening an album does not fetch its photos again. Before each test
 * App.newsStorage is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.device;
import static unnamed.Host.mainScreen;
import static unnamed.Host.page;
import static unnamed.Host.tapDrawer;
import static unnamed.NewsTest.pushed;
import static unnamed.NewsTest.shows;
import static unnamed.NewsTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.album.ImagePagerActivity;
import com.zenbetix.como.library.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Album list -> photo grid -> full-screen pager. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** A new process: the app's album caches start empty. */
    @Before
    public void freshProcess() {
        // App.newsStorage is a static field, so clearing it keeps what one test stored from
        // reaching the next.
        App.newsStorage = null;
    }

    @Test
    public void albumListShowsTheAlbumsAndAPhotoOpensThePagerAtThatPhoto() {
        device("talbum-browse");
        MainActivity main = mainScreen();
        tapDrawer(main, "Albums");
        Fragment list = page(main);
        assertTrue(String.valueOf(list), list instanceof AlbumListFragment);
        shows(list.getView(), "Our shop");
        String albums = Host.texts(list.getView());
        // Each album name is followed by its photo count in brackets: three photos in the first
        // album, two in Events.
        assertTrue(albums, albums.contains("Our shop\n  (3)\n  Events\n  (2)"));

        tap(shows(list.getView(), "Events"));
        Fragment grid = pushed(main);
        assertTrue(String.valueOf(grid), grid instanceof AlbumGridFragment);
        // Tapping Events must have made the grid ask the backend for album a2's photos.
        assertEquals("a2", Host.last("getAlbumPhoto").get("albumId"));
        RecyclerView photos = grid.getView().findViewById(R.id.gridRecyclerView);
        assertEquals(2, photos.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            ImageView photo = photos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image);
            // A photo counts as loaded once its drawable is no longer the loading placeholder;
            // each gets up to 20000 ms.
            assertTrue("photo " + i, Host.runUntil(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.loading, 20000));
        }

        // Tapping the second photo, position 1, should open the pager at page 1 of 2, as checked
        // below.
        tap(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity pager = Host.start(intent);
        ViewPager pages = pager.findViewById(R.id.pager);
        Host.runUntil(() -> pages != null && pages.getAdapter() != null, 5000);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Events", ((TextView) pager.findViewById(R.id.toolbar_title)).getText().toString()); // the album's name in the toolbar
        // Pressing the toolbar's home item finishes the pager.
        shadowOf(pager).clickMenuItem(android.R.id.home);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void aPhotoHandedOnInABundleComesBackWhole() {
        ImageList.Image photo = new ImageList.Image();
        photo.setPicture("a1_1.png");
        photo.setThumbnail("a1_1_t.png");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("photo", photo);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The Image class loader is passed so that reading the Bundle back can rebuild the
        // Parcelable.
        android.os.Bundle back = parcel.readBundle(ImageList.Image.class.getClassLoader());
        ImageList.Image read = back.getParcelable("photo");
        assertEquals("a1_1.png", read.getPicture());
        assertEquals("a1_1_t.png", read.getThumbnail());
    }

    @Test
    public void anAlbumOpenedAgainIsNotFetchedAgain() {
        device("talbum-again");
        MainActivity main = mainScreen();
        tapDrawer(main, "Albums");
        Fragment list = page(main);
        tap(shows(list.getView(), "Our shop"));
        assertTrue(pushed(main) instanceof AlbumGridFragment);
        // Counts the photo fetches made so far, to compare after the album is opened a second
        // time.
        int fetched = Host.backend().calls("getAlbumPhoto").size();
        main.onBackPressed();
        // Back pops the grid; waiting for an empty back stack makes sure the list is showing again
        // before the next tap.
        Host.runUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000);
        tap(shows(list.getView(), "Our shop"));
        Fragment grid = pushed(main);
        assertTrue(String.valueOf(grid), grid instanceof AlbumGridFragment);
        assertEquals(3, ((RecyclerView) grid.getView().findViewById(R.id.gridRecyclerView)).getAdapter().getItemCount());
        // Same count as before: the second opening shows the three photos without a new
        // getAlbumPhoto call.
        assertEquals(fetched, Host.backend().calls("getAlbumPhoto").size());
    }
}

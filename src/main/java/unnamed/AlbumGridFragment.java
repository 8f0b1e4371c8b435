/*
 * Displays one album's photos in a three-column RecyclerView grid. The host sets the album id with
 * setAlbumListId and the tab index with setTabIndex before the activity is created.
 * onActivityCreated then looks up that album's photos in the shared App.newsStorage and hands them
 * to an AlbumGridAdapter, together with the prefs, title and theme. When the fragment is recreated
 * from saved state, its fields are restored from the bundle and the activity's back action runs
 * instead of rebuilding the grid.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;

/**
 * Shows the photos of one album in a three-column grid.
 */
public class AlbumGridFragment extends ToolbarFragment {

    private RecyclerView recyclerView;
    private SharedPreferences prefs;

    // store values from last screen orientation
    private int position = -1;

    /**
     * Key passed to App.newsStorage.getAlbumPhotos. It comes from setAlbumListId on first creation
     * and from the bundle after recreation.
     */
    private String albumListId;
    AlbumGridAdapter adapter;

    private ThemeColors theme;

    public AlbumGridFragment() {
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.album_grid, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gridRecyclerView);
        return rootView;
    }

    public void setAlbumListId(String id){
        albumListId = id;
    }

    @Override
    public void setTabIndex(int index){
        // Stored as position, passed to the adapter and saved under "mPos".
        position = index;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = getActivity().getSharedPreferences(getString(R.string.KEY), 0);
        // get parameter from save instance after screen orientation changes
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            albumListId = savedInstanceState.getString("albumListId");
            title = savedInstanceState.getString("fragmentTitle");
            // After the three saved values are read back, the fragment leaves through the back
            // action, so no grid is built on this path.
            getActivity().onBackPressed();

        } else if (App.newsStorage != null && App.newsStorage.albumPhotos != null && App.newsStorage.getAlbumPhotos(albumListId) != null) {
            // Reached only when storage, its albumPhotos collection and this album's photo list
            // are all non-null; otherwise the RecyclerView is left without an adapter.
            theme = App.themeConfig;
            applyTheme(rootView, theme, title);

            if(getActivity() instanceof MainActivity){
                setupMenu(rootView, ((MainActivity) getActivity()));
            }


            adapter = new AlbumGridAdapter(getActivity(), albumListId, App.newsStorage.getAlbumPhotos(albumListId), position, prefs, title, theme);
            // Three columns per row, so photos 0 to 2 fill the first row, 3 to 5 the second, and
            // so on.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(gridLayoutManager);


            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // save position of tabs
        state.putInt("mPos", position);
        // These keys match the ones read back in onActivityCreated.
        state.putString("albumListId", albumListId);
        state.putString("fragmentTitle", title);
    }

}

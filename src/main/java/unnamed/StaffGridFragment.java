/*
 * Shows one store's promotions from App.adConfig as a two-column grid of staff cards. The host
 * passes the store key, title and position through the setters before the fragment is shown.
 * onCreateView inflates the grid layout and sets its layout manager. onActivityCreated, which runs
 * afterwards, restores any saved values and attaches a StaffListAdapter to the RecyclerView that
 * onCreateView found.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

public class StaffGridFragment extends TrackedFragment {
    private int position;
    private String fragmentTitle;
    private String staffListContent;
    private ThemeColors localizer;
    private StoreInfoMap staffData;

    private RecyclerView recyclerView;
    private StaffListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View picListView = inflater.inflate(R.layout.reformabit_product_grid_list, container, false);

        recyclerView = (RecyclerView) picListView.findViewById(R.id.recycler_view);
        // A span count of 2 lays the cards out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        return picListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setStaffListContent(String content){
        staffListContent = content;
    }
    public void setFragmentTitle(String title){
        fragmentTitle = title;
    }
    public void setPosition(int pos){
        position = pos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is skipped when the fragment is not attached to an activity.
        if(getActivity() != null){
            // Restored values override whatever the setters supplied before recreation.
            if (savedInstanceState != null){
                position = savedInstanceState.getInt("mPos");
                fragmentTitle = savedInstanceState.getString("fragmentTitle");
                staffListContent = savedInstanceState.getString("staffListContent");
            }

            localizer = App.themeConfig;
            staffData = App.adConfig;

            // staffListContent is the key that picks the store, and that store's promotions become
            // the grid rows.
            adapter = new StaffListAdapter(staffData.getStore(staffListContent).getPromotions(), getActivity(), localizer);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the store key lets onActivityCreated rebuild the same list after recreation.
        outState.putString("staffListContent", staffListContent);
    }

}

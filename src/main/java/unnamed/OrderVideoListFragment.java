/*
 * Shows ordered videos grouped under headings on a themed toolbar screen. Groups reach the
 * fragment through setOrderGroups or from the saved bundle. onActivityCreated flattens them into
 * one list of header and video entries for a MyVideoListAdapter. The groups, position and
 * inherited title are saved under the same keys that onCreate reads.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import java.util.ArrayList;
import java.util.List;

public class OrderVideoListFragment extends ToolbarFragment {

    private String TAG = getClass().getSimpleName();
    private int position = -1;
    private String key;
    private ThemeColors theme;
    private MyVideoListAdapter adapter;
    private ArrayList<Card.CardDetail> orderGroups;
    private RecyclerView recyclerView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.m_general_recycle_with_toolbar_view, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores state only while position still holds its -1 default; no other code in this
        // class assigns it.
        if (savedInstanceState != null && position == -1) {
            position = savedInstanceState.getInt("mPos");
            // The group list comes back as a Serializable and is cast to its list type.
            orderGroups = (ArrayList<Card.CardDetail>)savedInstanceState.getSerializable("orderVideoGroupList");
            title = savedInstanceState.getString("fragmentTitle");
        }
    }

    public void setOrderGroups(ArrayList<Card.CardDetail> orderGroups) {
        this.orderGroups = orderGroups;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        key = App.appVersionName;
        theme = App.themeConfig;

        // Applies the theme and the title, which was set by the caller or restored in onCreate.
        applyTheme(rootView, theme, title);

        List<MyVideoListAdapter.VideoEntry> videoList = new ArrayList<>();
        // Each group adds a type 0 header with its description, then one type 1 entry per item.
        // Groups of 2 and 3 items give 2 + 2 + 3 = 7 entries. orderGroups must be set by now, or
        // size() fails.
        for (int i = 0; i < orderGroups.size(); i++) {
            //add group
            videoList.add(new MyVideoListAdapter.VideoEntry(0, orderGroups.get(i).getDescription()));

            //add video
            for (int j = 0; j < orderGroups.get(i).getSize(); j++) {
                videoList.add(new MyVideoListAdapter.VideoEntry(1, orderGroups.get(i).getKey(j), orderGroups.get(i).getValue(j), orderGroups.get(i).getTag(j), orderGroups.get(i).getNote(j), orderGroups.get(i).getUrl(j)));
            }
        }

        adapter = new MyVideoListAdapter(getActivity(), videoList, theme, key);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads.
        outState.putInt("mPos", position);
        outState.putSerializable("orderVideoGroupList", orderGroups);
        outState.putString("fragmentTitle", title);
        super.onSaveInstanceState(outState);
    }
}

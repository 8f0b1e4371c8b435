/*
 * Lists the signed-in user's purchased orders. onActivityCreated starts an OrderProductsLoadTask
 * for the current login's user id, and the task reports back through onResult. onResult either
 * installs an OrderListAdapter or shows the empty-state text. The running task is kept so
 * onDestroy can cancel it. The title and position are saved to state and restored in
 * onActivityCreated.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

public class OrderListFragment extends ToolbarFragment implements
        ResultCallback {
    private View rootView;
    private String appName;
    private String appVersion;
    private NestedSettings config;
    private ThemeColors theme;

    private RecyclerView recyclerView;
    private AsyncLoaders.OrderProductsLoadTask loadTask;
    private int position;
    private TextView emptyText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the load, allowing interruption, and drops the reference when the fragment is
        // destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reformabit_product_grid_list_with_titlebar,
                container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyText = (TextView) rootView.findViewById(R.id.center_text);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResult(Object result) {
        // The result must be an ArticleList; any other type throws ClassCastException.
        ArticleList articleList = (ArticleList) result;
        // An empty list hides the recycler and shows the center text; a non-empty one gets a fresh
        // adapter each time a result arrives.
        if (articleList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            OrderListAdapter adapter = new OrderListAdapter(
                    articleList, theme, getActivity());
            recyclerView.setAdapter(adapter);
        }else
        {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("mPos");
                title = savedInstanceState.getString("fragmentTitle");
            }
            this.appName = App.appName;
            this.appVersion = App.appVersionName;
            this.config = App.sessionStore;
            this.theme = App.themeConfig;


            applyTheme(rootView, theme, title);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            // The layout manager is set before the load starts, so the adapter installed in
            // onResult can lay out its items.
            recyclerView.setLayoutManager(llm);
            // A current login session must exist here; its user id selects whose orders are
            // loaded.
            loadTask = new AsyncLoaders.OrderProductsLoadTask(
                    getActivity(), this,LoginSession.getCurrent().getUserId());
            loadTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("fragmentTitle", title);
        outState.putInt("mPos", position);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Places the shared list built by BaseListFragment inside its own layout and loads it with paging
 * turned off, using an integer type as the query parameter.
 */
package cn.quaderex.feitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.quaderex.feitu.mvp.presenter.AIDemoListPresenter;
import cn.quaderex.feitu.presenter.contract.ListPresenter;

import com.example.administrator.feituapp.R;

public class AIDemoListFragment extends BaseListFragment<Integer> {

    private int type;

    /**
     * Call before the view is created, since onViewCreated reads it; it stays 0 if never set.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ListPresenter createPresenter() {
        return new AIDemoListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aidemo_layout, container, false);
        FrameLayout layout = view.findViewById(R.id.fl_content);
        // getRootView builds the list views and adapter, so it must run before setEmptyLayout and
        // setLoading below.
        View root = getRootView();
        layout.addView(root);
        setEmptyLayout(R.layout.layout_cloud_ai_list_empty_view);
        setLoading(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The favor star is hidden and the list stays on its first page. refreshWith runs after
        // super, which is where the presenter gets created.
        setNoMore(true);
        setEnableLoadMore(false);

        refreshWith(type);
    }
}

/*
 * The favourites (关注) page of the main screen: the signed-in user's favourite studies (GET
 * api/favor/list) within the hospital and class saved on SearchAttentActivity and the keyword
 * from SearchActivity. BaseListFragment loads, pages and refreshes them and runs the favourite
 * flow of a star tap; the rows are shown through SeriesListAdapter under the filter's tags, with
 * the fields chosen in SettingDialog's list mode. A favourite changed elsewhere reloads the list.
 */
package cn.quaderex.feitu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.SearchActivity;
import cn.quaderex.feitu.activity.SearchAttentActivity;
import cn.quaderex.feitu.adapter.SeriesListAdapter;
import cn.quaderex.feitu.entity.FilterEntity;
import cn.quaderex.feitu.mvp.presenter.AIDemoListPresenter;
import cn.quaderex.feitu.presenter.contract.ListPresenter;
import cn.quaderex.feitu.ui.SettingDialog;
import cn.quaderex.overlay.SearchPreferences;
import cn.quaderex.util.FavorUtils;
import cn.quaderex.util.StringUtils;

import com.example.administrator.feituapp.R;

public class AttentionListFragment extends BaseListFragment<String> implements View.OnClickListener {
    /** SearchAttentActivity answers 401 to REQUEST_FILTER; SearchActivity's keyword comes back for REQUEST_SEARCH. */
    public static final int REQUEST_FILTER = 401;
    public static final int REQUEST_SEARCH = 273;
    private final List<String> tags = new ArrayList<>();
    private FilterEntity filter = new FilterEntity();
    private RecyclerView listView;
    private SeriesListAdapter seriesAdapter;

    @Override
    public ListPresenter createPresenter() {
        // The saved hospital and class are read at each load; the keyword is the list's parameter.
        return (pageSize, pageIndex, lastStudyTime, lastStudyUuids, queryParam, refresh) -> new AIDemoListPresenter(this,
                "api/favor/list?hospitalCode=" + SearchPreferences.getHospitalCode() + "&classifyId=" + SearchPreferences.getClassifyId(),
                "keyword").loadList(pageSize, pageIndex, lastStudyTime, lastStudyUuids, queryParam, refresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention_list, container, false);
        View root = getRootView();
        ((FrameLayout) view.findViewById(R.id.fl_attention_content)).addView(root);
        view.findViewById(R.id.bt_attention_search).setOnClickListener(this);
        view.findViewById(R.id.bt_attention_setting).setOnClickListener(this);
        listView = root.findViewById(R.id.fragment_list_view);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolled down to the load-more row: the next page is asked for once.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && seriesAdapter.canLoadMore()) {
                    seriesAdapter.setLoading(true);
                    onLoadMoreRequested();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        showFilter(filter);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Shows the rows under the filter's tags and loads its first page. */
    private void showFilter(FilterEntity filter) {
        this.filter = filter;
        // With no keyword an empty list offers to add favourites (ACTION_ATTENTION), else to search again.
        seriesAdapter = new SeriesListAdapter(getActivity(), getSeriesList(), tags, StringUtils.isEmpty(filter.getKeyword()) ? 1 : 0);
        // The adapter counts its header row; the favourite flow indexes the rows.
        seriesAdapter.setOnFavorClickListener((add, entity, position) -> onFavorClick(add, entity, position - 1));
        seriesAdapter.setFilterCallback(filter);
        listView.setAdapter(seriesAdapter);
        reload();
    }

    /** Loads the first page again, without the pull header's slide. */
    private void reload() {
        queryParam = filter.getKeyword();
        onRefreshBegin(refreshLayout);
    }

    /** Opens the attention filter; its search comes back to onActivityResult. */
    public void filter() {
        SearchAttentActivity.start(this, REQUEST_FILTER);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_attention_search) {
            // The host screen hands the keyword on to onActivityResult.
            SearchActivity.start(getActivity(), 0, REQUEST_SEARCH);
        } else {
            SettingDialog dialog = new SettingDialog(getContext());
            dialog.setListener(() -> seriesAdapter.notifyDataSetChanged());
            dialog.showForMode(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == 401) {
            // A new hospital and class start without a keyword.
            FilterEntity next = new FilterEntity();
            next.setHospitalName(data.getStringExtra("hospitalName"));
            next.setClassifyName(data.getStringExtra("classifyName"));
            showFilter(next);
        } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            filter.setKeyword(data.getStringExtra("keyword"));
            showFilter(filter);
        }
    }

    @Override
    public void onListLoaded(List<SeriesEntity> list, String msg, Boolean isRefresh) {
        super.onListLoaded(list, msg, isRefresh);
        seriesAdapter.setLoading(false);
        seriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFavorSaved(SeriesEntity entity, int position, String classifyIds, Boolean isAdd) {
        super.onFavorSaved(entity, position, classifyIds, isAdd);
        // Only the row's star is redrawn.
        seriesAdapter.notifyItemChanged(position + 1, classifyIds);
    }

    /** A favourite changed on another screen: reloads unless a row here already shows that state. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorChanged(FavorUtils.FavorEvent event) {
        for (SeriesEntity entity : getSeriesList()) {
            if (entity.getStudyUuid().equals(event.studyUuid) && (entity.getFavor() == 1) == event.favor) {
                return;
            }
        }
        reload();
    }
}

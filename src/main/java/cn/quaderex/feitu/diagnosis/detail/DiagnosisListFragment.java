/*
 * A remote-diagnosis list (applications or received studies) in the shared paged list of
 * BaseListFragment, filtered by an optional keyword; the first page is loaded as soon as the view
 * exists. The subclass names the list's path, the adapter's view type of its rows and the side of
 * the diagnosis details that a tapped row opens.
 */
package cn.quaderex.feitu.diagnosis.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.quaderex.feitu.activity.diagnosis.DiagnosisStudyDetailsActivity;
import cn.quaderex.feitu.mvp.presenter.AIDemoListPresenter;
import cn.quaderex.feitu.presenter.contract.ListPresenter;

abstract class DiagnosisListFragment extends BaseListFragment<String> {
    private final String path;
    private final int viewType;
    private final int studyType;

    DiagnosisListFragment(String path, int viewType, int studyType) {
        this.path = path;
        this.viewType = viewType;
        this.studyType = studyType;
    }

    @Override
    public ListPresenter createPresenter() {
        return new AIDemoListPresenter(this, path, "keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter().setViewType(viewType);
        refreshWith(data);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DiagnosisStudyDetailsActivity.startMySelf(this, getAdapter().getItem(position), studyType);
    }
}

/*
 * The diagnosis applications, in the shared paged list of BaseListFragment, filtered by an
 * optional keyword; the first page is loaded as soon as the view exists. Rows show the
 * application state (the adapter's view type 2). A tap opens the applying side (type 0) of the
 * diagnosis details.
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

public class ApplyListFragment extends BaseListFragment<String> {

    @Override
    public ListPresenter createPresenter() {
        return new AIDemoListPresenter(this, "api/diagnosis/apply/list", "keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter().setViewType(2);
        onDataLoaded(data);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DiagnosisStudyDetailsActivity.startMySelf(this, getAdapter().getItem(position), 0);
    }
}

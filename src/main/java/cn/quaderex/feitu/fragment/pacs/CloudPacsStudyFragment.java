package cn.quaderex.feitu.fragment.pacs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quaderex.feitu.fragment.BaseListFragment;
import cn.quaderex.feitu.mvp.presenter.AIDemoListPresenter;
import cn.quaderex.feitu.presenter.contract.ListPresenter;

import com.example.administrator.feituapp.R;

/**
 * The paged list of cloud PACS studies (GET api/pacs/list). The query parameter is a search
 * keyword, null for all. Rows end in their PACS report status (view type 1), an empty answer shows
 * the empty view, and a tapped row opens CloudPacsStudyDetailsActivity (see BaseListFragment).
 */
public class CloudPacsStudyFragment extends BaseListFragment<String> {

    @Override
    public ListPresenter createPresenter() {
        return new AIDemoListPresenter(this, "api/pacs/list", "keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getRootView();
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        getAdapter().setViewType(1);
        setEmptyLayout(R.layout.layout_pacs_list_empty_view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshWith(queryParam);
    }
}

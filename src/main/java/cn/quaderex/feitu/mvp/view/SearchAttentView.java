package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.SearchHospitalBean;

/**
 * Search filter screen: the hospitals the user may search and the favourite classes of one hospital.
 */
public interface SearchAttentView {

    void error(String msg);

    void onHospitalListLoaded(List<SearchHospitalBean> items);

    void onClassifyListLoaded(List<AttentionClassifyModel> items);
}

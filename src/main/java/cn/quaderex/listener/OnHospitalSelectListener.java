package cn.quaderex.listener;

import cn.quaderex.model.entity.SearchHospitalBean;

/**
 * Tells which hospital of a hospital list was picked, with its index in that list.
 */
public interface OnHospitalSelectListener {
    void onHospitalSelected(int index, SearchHospitalBean hospital);
}

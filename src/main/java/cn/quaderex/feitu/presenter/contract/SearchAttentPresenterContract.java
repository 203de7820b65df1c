package cn.quaderex.feitu.presenter.contract;

/**
 * Loads the hospitals the user may search in and the favourite classes of one hospital.
 */
public interface SearchAttentPresenterContract {

    void loadHospitalList();

    void loadClassifyList(String hospitalCode);
}

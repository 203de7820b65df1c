package cn.quaderex.feitu.presenter.contract;

/**
 * Loads a hospital's settings: its report options and the address of its image file host.
 */
public interface ReportInfoPresenterContract {

    void loadHospitalConfig(String hospitalCode);
}

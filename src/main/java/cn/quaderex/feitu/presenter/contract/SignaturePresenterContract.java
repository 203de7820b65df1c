package cn.quaderex.feitu.presenter.contract;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;

/**
 * Loads a series' report and the address of each doctor's signature image.
 */
public interface SignaturePresenterContract {

    void loadReport(QrCodeEntity qrCodeEntity, String seriesId, String seriesUuid, String hospitalCode, String reportType);

    /** type is handed back unchanged with the address: 0 report doctor, 1 audit doctor. */
    void requestSignature(String signature, int type);
}

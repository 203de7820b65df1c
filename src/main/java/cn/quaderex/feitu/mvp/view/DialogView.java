package cn.quaderex.feitu.mvp.view;

import cn.quaderex.model.entity.PatPrivacyInfo;

/**
 * The patient's private details and registration-fee check, read and edited in dialogs.
 */
public interface DialogView {

    void error(String msg);

    void onPatPrivacyLoaded(PatPrivacyInfo patPrivacyInfo, Boolean patPrivacy);

    void onPrivacyEditSuccess();

    void onFeeCheckEditSuccess();
}

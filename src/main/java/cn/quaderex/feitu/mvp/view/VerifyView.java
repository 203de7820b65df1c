package cn.quaderex.feitu.mvp.view;

import cn.quaderex.model.entity.VerifyImagesBean;

/**
 * Slider captcha: a new image pair, and the answer to a slide.
 */
public interface VerifyView {

    void error(String msg);

    /** imagesBean is null when no image could be loaded. */
    void onVerifyImageLoaded(VerifyImagesBean imagesBean);

    void onVerifySuccess();

    void onVerifyError(String errorCode, String msg);
}

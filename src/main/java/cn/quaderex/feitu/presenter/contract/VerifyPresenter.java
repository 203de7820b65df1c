package cn.quaderex.feitu.presenter.contract;

/**
 * Slider captcha: fetch an image pair, and check a slide position against it.
 */
public interface VerifyPresenter {

    void loadVerifyImage();

    void verify(String sourceId, int sourceType, String verifyToken, int positionX);
}

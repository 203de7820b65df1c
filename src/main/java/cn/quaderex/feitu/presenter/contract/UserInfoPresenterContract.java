package cn.quaderex.feitu.presenter.contract;

/**
 * Resolves the user's photo key to an image address.
 */
public interface UserInfoPresenterContract {

    void loadPhoto(String photoKey);
}

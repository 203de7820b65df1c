package cn.quaderex.feitu.mvp.view;

/**
 * User profile screen: the user's photo, as an address the image loader can open.
 */
public interface UserInfoView {

    void error(String msg);

    void showUserPhoto(String localPath);
}

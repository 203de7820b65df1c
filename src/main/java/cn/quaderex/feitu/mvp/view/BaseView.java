package cn.quaderex.feitu.mvp.view;

/**
 * What every list screen shows when a request fails.
 */
public interface BaseView {

    void error(String errorMsg);
}

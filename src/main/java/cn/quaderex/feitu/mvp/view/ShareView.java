package cn.quaderex.feitu.mvp.view;

import cn.quaderex.model.entity.ShareDataBean;

/**
 * Share dialog: the share link the server created for a study.
 */
public interface ShareView {

    void error(String msg);

    void onShareDataLoaded(ShareDataBean shareData);
}

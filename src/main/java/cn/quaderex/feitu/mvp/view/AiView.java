package cn.quaderex.feitu.mvp.view;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.AIDataBean;

/**
 * The answer to restoring an archived study before its images open.
 */
public interface AiView {

    void onAiCheckResult(boolean success, AIDataBean data, SeriesEntity.ImageSeriesBean imageSeriesBean);
}

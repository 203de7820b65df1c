/*
 * What the image viewer needs to know about AI for the series it opens (the "ai_data" extra):
 * whether AI is shown, the series and its position, and whether the AI progress still shows.
 */
package cn.quaderex.model.entity;

import java.io.Serializable;

import cn.quaderex.common2.model.SeriesEntity;

public class AIDataBean implements Serializable {
    public boolean isShowAi;
    public SeriesEntity.ImageSeriesBean imageSeriesBean;
    public int index;
    public boolean isShowAiProgress;
}

package cn.quaderex.util;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * Whether the AI analysis can be offered for an image series: it needs the series uuid to
 * address the series and at least one image.
 */
public class AiUtils {

    public static boolean supportsAi(SeriesEntity.ImageSeriesBean series) {
        if (series == null || StringUtils.isEmpty(series.getSeriesUuid())) {
            return false;
        }
        try {
            return Integer.parseInt(series.getImageCount().trim()) > 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}

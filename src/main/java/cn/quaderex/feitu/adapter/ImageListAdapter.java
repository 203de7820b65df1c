/*
 * Adapts a list of image series to the rows of an AdapterView. getView inflates a row once, reuses
 * its holder from the view tag, and fills the title, AI mark and thumbnail from the item at that
 * position. The list and the thumbnail map are held by reference, so changes to them appear after
 * notifyDataSetChanged.
 */
package cn.quaderex.feitu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.administrator.feituapp.R;

import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.image.ImageLoader;
import cn.quaderex.util.AiUtils;

/**
 * The image series of a study, each with its thumbnail from the shared address map (keyed by
 * series id) and, where shown, a mark for series that AI can read.
 */
public class ImageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<SeriesEntity.ImageSeriesBean> series;
    private final Map<String, String> thumbnails;
    /**
     * When not null, this is used for image loading in place of context.
     */
    private final Activity activity;
    private boolean showAi;

    public ImageListAdapter(Context context, List<SeriesEntity.ImageSeriesBean> series, Map<String, String> thumbnails,
                            Activity activity, boolean showAi) {
        this.context = context;
        this.series = series;
        this.thumbnails = thumbnails;
        this.activity = activity;
        this.showAi = showAi;
    }

    public void setShowAi(boolean showAi) {
        this.showAi = showAi;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public SeriesEntity.ImageSeriesBean getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_series, parent, false);
            // The holder is not kept here; the getTag cast below relies on its constructor storing
            // itself as the view's tag.
            new SeriesItemHolder(convertView);
        }
        SeriesItemHolder holder = (SeriesItemHolder) convertView.getTag();
        SeriesEntity.ImageSeriesBean item = getItem(position);
        // A null or empty count shows as 0. For example, position 0 with count "12" gives "序列1
        // 共12张".
        String count = item.getImageCount() == null || item.getImageCount().isEmpty() ? "0" : item.getImageCount();
        holder.title.setText("序列" + (position + 1) + "  共" + count + "张");
        // The mark needs both the flag and AiUtils.supportsAi for this series.
        holder.aiMark.setVisibility(showAi && AiUtils.supportsAi(item) ? View.VISIBLE : View.GONE);
        // A series with no entry in the map passes a null address to the loader, together with the
        // dark gray resource.
        ImageLoader.load(activity != null ? activity : context, thumbnails.get(item.getSeriesId()),
                android.R.color.darker_gray, holder.thumbnail);
        return convertView;
    }
}

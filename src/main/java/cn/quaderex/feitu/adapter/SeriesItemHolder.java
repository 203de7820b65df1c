package cn.quaderex.feitu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * The views of one series row: thumbnail, title and the AI mark.
 */
public class SeriesItemHolder {
    final ImageView thumbnail;
    final TextView title;
    final TextView aiMark;

    SeriesItemHolder(View row) {
        thumbnail = row.findViewById(R.id.series_thumbnail);
        title = row.findViewById(R.id.series_title);
        aiMark = row.findViewById(R.id.series_ai);
        row.setTag(this);
    }
}

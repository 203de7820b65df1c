/*
 * Lists report series through a BaseAdapter, one numbered row each. getView reuses a recycled row
 * when one is given and rewrites its title every time. The title is the series' report type, or
 * the fixed 检查报告 when that type is null or empty.
 */
package cn.quaderex.feitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * The report series of a study, one row each.
 */
public class ReportListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must not be null: getCount calls size on it directly.
     */
    private final List<SeriesEntity.ReportSeriesBean> reports;

    public ReportListAdapter(Context context, List<SeriesEntity.ReportSeriesBean> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public SeriesEntity.ReportSeriesBean getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay with a series if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is handed back for reuse; the title is always
        // overwritten below, so a reused row never keeps an old one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_series, parent, false);
        }
        SeriesEntity.ReportSeriesBean item = getItem(position);
        // For example, position 0 with an empty type shows "1. 检查报告", and position 2 with a type
        // shows "3. " followed by that type.
        String type = item.getReportType() == null || item.getReportType().isEmpty() ? "检查报告" : item.getReportType();
        ((TextView) convertView.findViewById(R.id.report_title)).setText((position + 1) + ". " + type);
        return convertView;
    }
}

/*
 * Shows a dialog with two scrolling columns built in code: the zones of the stored user's area
 * hospitals and the hospitals of the currently chosen zone. The pending choice lives in zoneName
 * and hospital. show seeds it, taps on items change it and rebuild both columns through refresh,
 * and the confirm button dismisses the dialog and reports the choice to the listener. The zone
 * list is read from the stored user once, when the dialog is built, so this instance does not see
 * later changes to the stored user.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.model.entity.SearchHospitalBean;

/**
 * Picks a hospital of the user's areas: zones on the left, the hospitals of the chosen zone on
 * the right. Confirm reports the zone and the picked hospital, which is null when none was
 * picked in that zone.
 */
public class AreaHospitalPicker extends Dialog {
    private OnAreaHospitalSelectListener listener;
    /**
     * Snapshot of the user's area zones; it stays empty when no user or no areas are stored.
     */
    private final List<UserInfoBean.AreaHospitalsBean> zones = new ArrayList<>();
    private LinearLayout zoneColumn;
    private LinearLayout hospitalColumn;
    /**
     * Pending choice reported on confirm; hospital is reset to null whenever the zone changes.
     */
    private String zoneName;
    private SearchHospitalBean hospital;

    public AreaHospitalPicker(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UserInfoBean user = UserShared.getUserInfo(context);
        if (user != null && user.getAreaHospitals() != null) zones.addAll(user.getAreaHospitals());

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth((int) (300 * density));
        TextView title = new TextView(context);
        title.setText("选择区域医院");
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        root.addView(title);

        LinearLayout columns = new LinearLayout(context);
        zoneColumn = new LinearLayout(context);
        zoneColumn.setOrientation(LinearLayout.VERTICAL);
        zoneColumn.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        hospitalColumn = new LinearLayout(context);
        hospitalColumn.setOrientation(LinearLayout.VERTICAL);
        ScrollView zoneScroll = new ScrollView(context);
        zoneScroll.addView(zoneColumn);
        ScrollView hospitalScroll = new ScrollView(context);
        hospitalScroll.addView(hospitalColumn);
        // The zone and hospital columns share the width 2:3, and both are 320 dp high.
        columns.addView(zoneScroll, new LinearLayout.LayoutParams(0, (int) (320 * density), 2));
        columns.addView(hospitalScroll, new LinearLayout.LayoutParams(0, (int) (320 * density), 3));
        root.addView(columns);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        sure.setBackgroundColor(Color.TRANSPARENT);
        // Dismisses before notifying and reports the pending choice even when no hospital was
        // tapped; hospital is then whatever show left, possibly null.
        sure.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onAreaHospitalSelected(zoneName, hospital);
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnAreaHospitalSelectListener(OnAreaHospitalSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Opens on the given zone (the first one when it is unknown) with the given hospital marked.
     */
    public void show(String zoneName, SearchHospitalBean hospital) {
        this.zoneName = zoneName;
        this.hospital = hospital;
        // Falls back when the given zone is not among the user's zones: with zones A and B and
        // zoneName "C", the picker opens on A with no hospital marked. With no zones at all, the
        // given values stay and both columns are empty.
        if (findZone(zoneName) == null && !zones.isEmpty()) {
            this.zoneName = zones.get(0).getZoneName();
            this.hospital = null;
        }
        // Builds the columns for the seeded choice before the dialog appears.
        refresh();
        show();
    }

    /**
     * Linear search by name; zones with a null name never match, and a null name finds nothing.
     */
    private UserInfoBean.AreaHospitalsBean findZone(String name) {
        for (UserInfoBean.AreaHospitalsBean zone : zones) {
            if (zone.getZoneName() != null && zone.getZoneName().equals(name)) return zone;
        }
        return null;
    }

    /**
     * Rebuilds both columns from scratch on each call, which is how the highlight follows the
     * pending choice. The current zone gets a white background and blue text against the grey
     * column.
     */
    private void refresh() {
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        zoneColumn.removeAllViews();
        for (UserInfoBean.AreaHospitalsBean zone : zones) {
            final String name = zone.getZoneName();
            boolean current = name != null && name.equals(zoneName);
            TextView item = makeItem(name, current, pad);
            item.setBackgroundColor(current ? Color.WHITE : Color.TRANSPARENT);
            item.setOnClickListener(v -> {
                // Tapping the zone that is already current does nothing and keeps the picked
                // hospital; tapping another zone clears it.
                if (name != null && !name.equals(zoneName)) {
                    zoneName = name;
                    hospital = null;
                    refresh();
                }
            });
            zoneColumn.addView(item);
        }
        hospitalColumn.removeAllViews();
        UserInfoBean.AreaHospitalsBean zone = findZone(zoneName);
        // Leaves the hospital column empty when the zone is unknown or has no hospital list.
        if (zone == null || zone.getAreaHospitalList() == null) return;
        for (UserInfoBean.AreaHospitalsBean.AreaHospitalListBean bean : zone.getAreaHospitalList()) {
            final String code = bean.getHospitalCode();
            final String name = bean.getHospitalName();
            // The marked hospital is matched by code, not by object, so a bean passed to show
            // marks its row when the codes are equal.
            boolean current = hospital != null && code != null && code.equals(hospital.getHospitalCode());
            TextView item = makeItem(name, current, pad);
            item.setOnClickListener(v -> {
                // A new bean is built from the row's code and name, and refresh then moves the
                // blue highlight to this row.
                hospital = new SearchHospitalBean(code, name);
                refresh();
            });
            hospitalColumn.addView(item);
        }
    }

    /**
     * Blue text marks the current item; the zone column sets its own background on top.
     */
    private TextView makeItem(String text, boolean current, int pad) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(15);
        item.setPadding(pad, pad, pad, pad);
        item.setTextColor(current ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
        return item;
    }

    public interface OnAreaHospitalSelectListener {
        void onAreaHospitalSelected(String areaName, SearchHospitalBean hospital);
    }
}

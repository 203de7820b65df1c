/*
 * Read-only dialog built in code that lists one or more diagnosis reports. setData clears the
 * content and, for each report, lets the report replace its fields from the study and the patient
 * info. It then adds a heading and one labelled line per field that has a value. The static
 * helpers frame, addHeading and addLine build the title, scroll area, close button and lines, and
 * take the target dialog or layout as arguments.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;

/**
 * Read-only view of a remote-diagnosis study's reports: the patient and request fields (taken
 * from the study and patient info where they have them), the findings and the conclusion.
 */
public class ReportDialog extends Dialog {
    /**
     * Holds the report lines; setData replaces its children, and frame puts it in the scroll area.
     */
    private final LinearLayout content;

    public ReportDialog(Fragment fragment, Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // frame is given this dialog so its close button dismisses it.
        setContentView(frame(this, content, "诊断报告"));
    }

    public void setData(List<DiagnosisReportBean> reports, SeriesEntity study, PatDetailInfoBean patInfo, int diagnosisState) {
        // Cleared first, so calling setData again replaces the lines rather than appending to
        // them.
        content.removeAllViews();
        if (reports == null || reports.isEmpty()) {
            // Null or no reports show a single unlabelled line, which addLine never drops.
            addLine(content, null, "暂无报告");
            return;
        }
        for (int i = 0; i < reports.size(); i++) {
            DiagnosisReportBean report = reports.get(i);
            // Called on each report before its getters are read, with the study first and the
            // patient info second, so the lines show the replaced values.
            report.replaceReportField(study);
            report.replaceReportField(patInfo);
            // Numbering starts at 1 and only appears with two or more reports: three reports give
            // "报告 1" to "报告 3", and one report gives "报告".
            addHeading(content, reports.size() > 1 ? "报告 " + (i + 1) : "报告");
            addLine(content, "姓名", report.getPatName());
            addLine(content, "性别", report.getPatGender());
            addLine(content, "年龄", report.getPatAge());
            addLine(content, "病人号", report.getPatNo());
            addLine(content, "检查号", report.getStudyNo());
            addLine(content, "检查类型", report.getModality());
            addLine(content, "检查部位", report.getExamBodyPart());
            addLine(content, "检查项目", report.getExamItem());
            addLine(content, "申请科室", report.getApplyDept());
            addLine(content, "申请医生", report.getApplyDoctor());
            addLine(content, "临床诊断", report.getClinicDiagnosis());
            addLine(content, "影像所见", report.getFinding());
            addLine(content, "诊断意见", report.getConclusion());
        }
    }

    /** Title, scrolling content and a close button. */
    static LinearLayout frame(Dialog dialog, LinearLayout content, String title) {
        Context context = dialog.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setMinimumWidth((int) (300 * density));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        // The scroll area has a fixed height of 400 dp whatever the content, so long reports
        // scroll and short ones leave blank space.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (400 * density)));
        Button close = new Button(context);
        close.setText("关闭");
        close.setBackgroundColor(Color.TRANSPARENT);
        // Closes the dialog passed in.
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close);
        return root;
    }

    static void addHeading(LinearLayout content, String text) {
        TextView view = new TextView(content.getContext());
        view.setText(text);
        view.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        // 12 dp of top padding separates each report from the lines above it.
        view.setPadding(0, (int) (12 * content.getResources().getDisplayMetrics().density), 0, 0);
        content.addView(view);
    }

    /** One "label: value" line; a line with a label and no value is left out. */
    static void addLine(LinearLayout content, String label, String value) {
        // A null label means a free line whose value is shown as is, even when empty. With a
        // label, an empty or null value drops the line; "年龄" with "45" gives "年龄：45".
        if (label != null && TextUtils.isEmpty(value)) return;
        TextView view = new TextView(content.getContext());
        view.setText(label == null ? value : label + "：" + value);
        view.setTextColor(Color.BLACK);
        view.setTextSize(14);
        content.addView(view);
    }
}

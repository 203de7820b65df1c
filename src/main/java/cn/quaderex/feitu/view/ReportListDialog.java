/*
 * Fills one vertical LinearLayout, wrapped by ReportDialog.frame under a fixed title, with label
 * and value lines for a study's patient and status fields, then a heading and two lines for each
 * report. The layout is made once in the constructor. Each setData call empties it and rebuilds it
 * completely, so it can be called again with new data.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.PacsReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;

/**
 * Read-only view of a PACS study's reports with the patient fields of the study and its patient
 * info, and for each report its draft mark, findings and conclusion.
 */
public class ReportListDialog extends Dialog {
    /**
     * Indexed by pacsStatus. Indexes 4 and 5 show the same label, and a status outside 0 to 5 adds
     * no status line.
     */
    private static final String[] STATUS_NAMES = {"未报告", "报告中", "已报告", "审核中", "已审核", "已审核"};
    private final LinearLayout content;

    public ReportListDialog(Fragment fragment, Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(ReportDialog.frame(this, content, "检查报告"));
    }

    public void setData(List<PacsReportBean> reports, SeriesEntity study, int pacsStatus, PatDetailInfoBean patInfo) {
        content.removeAllViews();
        // Patient info takes precedence over the study for the name and number lines. When both
        // are null, no patient lines are added.
        if (patInfo != null) {
            ReportDialog.addLine(content, "姓名", patInfo.getPatName());
            ReportDialog.addLine(content, "性别", patInfo.getPatGender());
            ReportDialog.addLine(content, "年龄", patInfo.getPatAge());
            ReportDialog.addLine(content, "检查号", patInfo.getStudyNo());
        } else if (study != null) {
            ReportDialog.addLine(content, "姓名", study.getPatName());
            ReportDialog.addLine(content, "检查号", study.getStudyNo());
        }
        // Modality always comes from the study, even when patient info supplied the other lines.
        if (study != null) ReportDialog.addLine(content, "检查类型", study.getModality());
        if (pacsStatus >= 0 && pacsStatus < STATUS_NAMES.length) {
            ReportDialog.addLine(content, "报告状态", STATUS_NAMES[pacsStatus]);
        }
        // A null or empty list still keeps the patient and status lines above the placeholder
        // line.
        if (reports == null || reports.isEmpty()) {
            ReportDialog.addLine(content, null, "暂无报告");
            return;
        }
        for (int i = 0; i < reports.size(); i++) {
            PacsReportBean report = reports.get(i);
            // A single report gets a plain heading. Three reports get numbered headings 1, 2 and
            // 3, from i + 1.
            String heading = reports.size() > 1 ? "报告 " + (i + 1) : "报告";
            // Comparing on the literal means a null draft flag counts as not a draft.
            if ("1".equals(report.getDraftFlag())) heading += "（草稿）";
            ReportDialog.addHeading(content, heading);
            ReportDialog.addLine(content, "影像所见", report.getFinding());
            ReportDialog.addLine(content, "诊断意见", report.getConclusion());
        }
    }
}

/*
 * Shows study and patient facts above finding and conclusion fields, and saves them with flags for
 * auditing or rework. The three starters share one intent, and each adds one extra of its own:
 * show_default_findings, audit or back. onCreate either shows the passed report at once or first
 * fetches it by series UUID. Only showReport wires the save button, so save always works on a
 * report that is not null. save sends the ids, text and flags, posts the saved status and returns
 * the result before finishing.
 */
package cn.quaderex.feitu.activity.pacs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.PacsReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.utils.event.PacsStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Writes, audits or reworks the PACS report of a study (POST api/report/save). A report that is
 * not handed in is loaded by its series (api/report/detail) before it is shown. Opening posts a
 * PacsStatusEvent of 1 (writing) or 3 (auditing), a save 2 or 4. The saved report goes back to the
 * study screen as the "result" extra, with "NeedRefresh" true so that it reloads.
 */
public class PacsReportActivity extends BaseActivity {
    private SeriesEntity study;
    private PacsReportBean report;
    private EditText findingView;
    private EditText conclusionView;

    /**
     * Puts the extras common to every starter. The Fragment supplies the context and later
     * receives the result.
     */
    private static Intent intent(Fragment fragment, PacsReportBean report, SeriesEntity study,
                                 PatDetailInfoBean patDetailInfo, String instanceUuid, String seriesUuid) {
        Intent intent = new Intent(fragment.getContext(), PacsReportActivity.class);
        intent.putExtra("pacs_report", report);
        intent.putExtra("extra_study_entity", study);
        intent.putExtra("pat_detail_info", patDetailInfo);
        intent.putExtra("instance_uuid", instanceUuid);
        intent.putExtra("series_uuid", seriesUuid);
        return intent;
    }

    /** Opens the report for writing; showDefaultFindings is handed on as "show_default_findings". */
    public static void startOperateReportForResult(Fragment fragment, PacsReportBean report, SeriesEntity study,
                                                   PatDetailInfoBean patDetailInfo, String instanceUuid,
                                                   String seriesUuid, int requestCode, boolean showDefaultFindings) {
        fragment.startActivityForResult(intent(fragment, report, study, patDetailInfo, instanceUuid, seriesUuid)
                .putExtra("show_default_findings", showDefaultFindings), requestCode);
    }

    /** Opens the report for auditing. */
    public static void startAuditReportForResult(Fragment fragment, PacsReportBean report, SeriesEntity study,
                                                 PatDetailInfoBean patDetailInfo, String instanceUuid,
                                                 String seriesUuid, int requestCode) {
        fragment.startActivityForResult(intent(fragment, report, study, patDetailInfo, instanceUuid, seriesUuid)
                .putExtra("audit", true), requestCode);
    }

    /** Reworks a report that was sent back. */
    public static void startBackOperateReportForResult(Fragment fragment, PacsReportBean report, SeriesEntity study,
                                                       PatDetailInfoBean patDetailInfo, String instanceUuid,
                                                       String seriesUuid, int requestCode) {
        fragment.startActivityForResult(intent(fragment, report, study, patDetailInfo, instanceUuid, seriesUuid)
                .putExtra("back", true), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_report);
        initStatusBar();
        initBackBtn();
        Intent intent = getIntent();
        // audit decides the title, the button text, the opening status (3 or 1) and the saved
        // status (4 or 2).
        boolean audit = intent.getBooleanExtra("audit", false);
        initTitle(audit ? "审核报告" : "书写报告");
        study = (SeriesEntity) intent.getSerializableExtra("extra_study_entity");
        report = intent.getParcelableExtra("pacs_report");
        PatDetailInfoBean info = intent.getParcelableExtra("pat_detail_info");

        StringBuilder text = new StringBuilder();
        // The header holds only what the extras give. Without a study it starts with the clinical
        // diagnosis line, which then begins with a newline.
        if (study != null) {
            text.append("姓名：").append(study.getPatName()).append('\n')
                    .append("检查编号：").append(study.getStudyNo()).append('\n')
                    .append("检查项目：").append(study.getExamItem()).append('\n')
                    .append("检查部位：").append(study.getExamBodyPart());
        }
        if (info != null) {
            text.append('\n').append("临床诊断：").append(info.getClinicDiagnosis());
        }
        ((TextView) findViewById(R.id.pacs_report_info_text)).setText(text);
        findingView = findViewById(R.id.pacs_report_finding);
        conclusionView = findViewById(R.id.pacs_report_conclusion);
        Button saveButton = findViewById(R.id.pacs_report_save_btn);
        saveButton.setText(audit ? "审核" : "保存");
        if (study != null) {
            // The opening status is posted before any loading, so it goes out even if the detail
            // request then fails. A null study posts nothing.
            EventBus.getDefault().post(new PacsStatusEvent(study.getStudyId(), audit ? 3 : 1));
        }
        String seriesUuid = intent.getStringExtra("series_uuid");
        // A passed report is shown as it is. With no report, no series UUID or no study, there is
        // nothing to fetch and an empty report is shown. Only a null report together with both a
        // series UUID and a study goes to api/report/detail.
        if (report != null || TextUtils.isEmpty(seriesUuid) || study == null) {
            showReport(report == null ? new PacsReportBean() : report);
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", study.getHospitalCode());
        params.put("studyUuid", study.getStudyUuid());
        params.put("seriesUuid", seriesUuid);
        showLoadingDialog();
        HttpRequestManager.get(this, "api/report/detail", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // A null or JSON-null answer shows a fresh empty report, so the save button is
                // still wired.
                PacsReportBean loaded = entity.getResult() == null || entity.getResult().isJsonNull()
                        ? null : JsonUtils.fromJson(entity.getResult(), PacsReportBean.class);
                showReport(loaded == null ? new PacsReportBean() : loaded);
            }
        });
    }

    /** The save button acts only once the report is shown, so a loading report is never saved blank. */
    private void showReport(PacsReportBean shown) {
        // The shown report replaces the field, so save edits and sends this object.
        report = shown;
        findingView.setText(report.getFinding());
        conclusionView.setText(report.getConclusion());
        findViewById(R.id.pacs_report_save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        // The request needs the study's hospital code and ids, so without a study nothing is sent.
        if (study == null) {
            error("缺少检查信息");
            return;
        }
        // The typed text is written into the report first, so the local fallback result carries
        // the edits.
        report.setFinding(findingView.getText().toString());
        report.setConclusion(conclusionView.getText().toString());
        Intent intent = getIntent();
        // UUIDs already on the report take precedence, and empty ones fall back to the extras. For
        // example, a new report opened with a series UUID extra and no instance extra sends that
        // series UUID and an empty instanceUuid, because null becomes "".
        String seriesUuid = TextUtils.isEmpty(report.getSeriesUuid()) ? intent.getStringExtra("series_uuid") : report.getSeriesUuid();
        String instanceUuid = TextUtils.isEmpty(report.getInstanceUuid()) ? intent.getStringExtra("instance_uuid") : report.getInstanceUuid();
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", study.getHospitalCode());
        params.put("studyUuid", study.getStudyUuid());
        params.put("studyId", study.getStudyId());
        params.put("seriesUuid", seriesUuid == null ? "" : seriesUuid);
        params.put("instanceUuid", instanceUuid == null ? "" : instanceUuid);
        params.put("finding", report.getFinding());
        params.put("conclusion", report.getConclusion());
        // Each flag is sent as "1" or "0", so a plain write sends audit 0 and back 0.
        params.put("audit", intent.getBooleanExtra("audit", false) ? "1" : "0");
        params.put("back", intent.getBooleanExtra("back", false) ? "1" : "0");
        showLoadingDialog();
        HttpRequestManager.post(this, "api/report/save", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // The saved status is posted before the result is set: 4 after auditing, 2 after
                // writing.
                EventBus.getDefault().post(new PacsStatusEvent(study.getStudyId(),
                        getIntent().getBooleanExtra("audit", false) ? 4 : 2));
                PacsReportBean saved = entity.getResult() == null || entity.getResult().isJsonNull()
                        ? null : JsonUtils.fromJson(entity.getResult(), PacsReportBean.class);
                Intent data = new Intent();
                // The result falls back to the edited local report when the answer is empty.
                // NeedRefresh is always true on success, so the study screen reloads.
                data.putExtra("result", saved != null ? saved : report);
                data.putExtra("NeedRefresh", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests started with this activity are cancelled before it is destroyed, so a pending
        // detail or save answer is dropped.
        HttpRequestManager.cancelRequests(this);
        super.onDestroy();
    }
}

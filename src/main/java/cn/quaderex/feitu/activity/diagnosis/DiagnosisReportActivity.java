/*
 * Displays a study's diagnosis report, with its header fields merged in from the study and the
 * patient record. When opened as editable, the finding and conclusion can be saved. start sets no
 * save type, so a save from it sends saveType 0. startForResult always opens the report editable,
 * with the given save type and request code. A successful save returns the server's report, or the
 * edited local one when the answer is empty, posts ReportRefreshEvent and closes.
 */
package cn.quaderex.feitu.activity.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.utils.event.ReportRefreshEvent;

/**
 * Shows the diagnosis report of a study, or lets it be written, audited or edited (saveType, POST
 * api/diagnosis/save). The saved report goes back to the study screen as the "result" extra.
 */
public class DiagnosisReportActivity extends BaseActivity {
    private DiagnosisReportBean report;
    private SeriesEntity study;
    private EditText findingView;
    private EditText conclusionView;

    /**
     * Builds the intent shared by both starters from the report, study and patient record. Each
     * caller then adds editable, and startForResult also adds save_type.
     */
    private static Intent intent(Context context, DiagnosisReportBean report, SeriesEntity study, PatDetailInfoBean info) {
        Intent intent = new Intent(context, DiagnosisReportActivity.class);
        intent.putExtra("diagnosis_report", report);
        intent.putExtra("extra_study_entity", study);
        intent.putExtra("pat_detail_info", info);
        return intent;
    }

    /** Opens the report, editable or only to read. */
    public static void start(Context context, DiagnosisReportBean report, SeriesEntity study, PatDetailInfoBean info, boolean editable) {
        context.startActivity(intent(context, report, study, info).putExtra("editable", editable));
    }

    /** Opens the report for saving under saveType; the saved report comes back under requestCode. */
    public static void startForResult(Fragment fragment, DiagnosisReportBean report, SeriesEntity study,
                                      PatDetailInfoBean info, int saveType, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext(), report, study, info)
                .putExtra("editable", true).putExtra("save_type", saveType), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_report);
        initStatusBar();
        initBackBtn();
        initTitle("诊断报告");
        Intent intent = getIntent();
        report = intent.getParcelableExtra("diagnosis_report");
        // Without a report extra a fresh empty report is used, so the screen can also start a new
        // report.
        if (report == null) {
            report = new DiagnosisReportBean();
        }
        study = (SeriesEntity) intent.getSerializableExtra("extra_study_entity");
        // Study fields are merged in first and the patient record's second, and the header text
        // below reads the merged report.
        report.replaceReportField(study);
        report.replaceReportField((PatDetailInfoBean) intent.getParcelableExtra("pat_detail_info"));

        ((TextView) findViewById(R.id.diagnosis_report_info_text)).setText("姓名：" + report.getPatName()
                + "\n性别：" + report.getPatGender() + "  年龄：" + report.getPatAge()
                + "\n病人编号：" + report.getPatNo() + "\n检查编号：" + report.getStudyNo()
                + "\n检查类型：" + report.getModality() + "\n检查部位：" + report.getExamBodyPart()
                + "\n检查项目：" + report.getExamItem() + "\n申请科室：" + report.getApplyDept()
                + "\n申请医生：" + report.getApplyDoctor() + "\n临床诊断：" + report.getClinicDiagnosis());
        findingView = findViewById(R.id.diagnosis_report_finding);
        conclusionView = findViewById(R.id.diagnosis_report_conclusion);
        findingView.setText(report.getFinding());
        conclusionView.setText(report.getConclusion());

        // editable defaults to false. With false, the fields are disabled and the save button is
        // removed from the layout.
        boolean editable = intent.getBooleanExtra("editable", false);
        findingView.setEnabled(editable);
        conclusionView.setEnabled(editable);
        Button saveButton = findViewById(R.id.diagnosis_report_save_btn);
        saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        // The request needs the study's hospital code and ids, so without a study nothing is sent.
        if (study == null) {
            error("缺少检查信息");
            return;
        }
        // The typed text is written into the report before the request. The local report returned
        // on an empty answer therefore carries the edits.
        report.setFinding(findingView.getText().toString());
        report.setConclusion(conclusionView.getText().toString());
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", study.getHospitalCode());
        params.put("studyUuid", study.getStudyUuid());
        params.put("studyId", study.getStudyId());
        // Null series and instance UUIDs are sent as empty strings.
        params.put("seriesUuid", report.getSeriesUuid() == null ? "" : report.getSeriesUuid());
        params.put("instanceUuid", report.getInstanceUuid() == null ? "" : report.getInstanceUuid());
        params.put("finding", report.getFinding());
        params.put("conclusion", report.getConclusion());
        // Only startForResult puts save_type. From start this reads the default 0.
        params.put("saveType", String.valueOf(getIntent().getIntExtra("save_type", 0)));
        showLoadingDialog();
        HttpRequestManager.post(this, "api/diagnosis/save", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // A null or JSON-null result falls back to the edited local report, so the caller
                // always finds a report under "result".
                DiagnosisReportBean saved = entity.getResult() == null || entity.getResult().isJsonNull()
                        ? null : JsonUtils.fromJson(entity.getResult(), DiagnosisReportBean.class);
                setResult(RESULT_OK, new Intent().putExtra("result", saved != null ? saved : report));
                // The refresh event is posted before finish, while this screen still exists.
                EventBus.getDefault().post(new ReportRefreshEvent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests started with this activity are cancelled before it is destroyed.
        HttpRequestManager.cancelRequests(this);
        super.onDestroy();
    }
}

/*
 * Lets the user edit a patient's name, phone, address and clinical diagnosis. The form is
 * prefilled from a PatDetailInfoBean extra; without one, only the name is filled, from the study
 * extra. save checks that a study is present and that the trimmed name is not empty, then posts
 * all four fields with the study's hospital code and uuid. On success, the answer's result parsed
 * as PatDetailInfoBean and a change notice go out on the default EventBus, and then the screen
 * closes.
 */
package cn.quaderex.feitu.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.utils.event.PatDetailChangedEvent;
import cn.quaderex.utils.event.PatDetailInfoEvent;

/**
 * Edits a patient's details (POST api/patient/update); an empty name is refused. The saved
 * details are posted on the EventBus, so the study screens that show them reload.
 */
public class EditPatInfoActivity extends BaseActivity {
    private SeriesEntity study;
    private EditText nameView, phoneView, addrView, diagnosisView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pat_info);
        initStatusBar();
        initBackBtn();
        initTitle("编辑患者信息");
        study = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        PatDetailInfoBean info = getIntent().getParcelableExtra("pat_detail_info");
        nameView = findViewById(R.id.edit_pat_name);
        phoneView = findViewById(R.id.edit_pat_phone);
        addrView = findViewById(R.id.edit_pat_addr);
        diagnosisView = findViewById(R.id.edit_clinic_diagnosis);
        if (info != null) {
            nameView.setText(info.getPatName());
            phoneView.setText(info.getPatPhone());
            addrView.setText(info.getPatAddr());
            diagnosisView.setText(info.getClinicDiagnosis());
        } else if (study != null) {
            nameView.setText(study.getPatName());
        }
        findViewById(R.id.edit_pat_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Checked before the name, so no request is built without hospitalCode and studyUuid.
        if (study == null) {
            error("缺少检查信息");
            return;
        }
        // Only a blank name is refused. The name is sent untrimmed, so " A " goes out with its
        // spaces, and phone, address and diagnosis may be empty.
        if (nameView.getText().toString().trim().isEmpty()) {
            error("请输入患者姓名");
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", study.getHospitalCode());
        params.put("studyUuid", study.getStudyUuid());
        params.put("patName", nameView.getText().toString());
        params.put("patPhone", phoneView.getText().toString());
        params.put("patAddr", addrView.getText().toString());
        params.put("clinicDiagnosis", diagnosisView.getText().toString());
        showLoadingDialog();
        HttpRequestManager.post(this, "api/patient/update", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // Both events are posted before finish, while this screen is still alive. A
                // refused answer goes to error instead, and the screen stays open with the user's
                // input.
                EventBus.getDefault().post(new PatDetailInfoEvent(JsonUtils.fromJson(entity.getResult(), PatDetailInfoBean.class)));
                EventBus.getDefault().post(new PatDetailChangedEvent());
                finish();
            }
        });
    }
}

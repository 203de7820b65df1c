/*
 * Collects the three verification fields, prefilled from the stored user when one exists, and
 * posts them with the token parameters. The submit button is the only path to the request. An
 * answer replaces the stored user before the screen returns RESULT_OK to its caller.
 */
package cn.quaderex.feitu.activity.real;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;

import com.example.administrator.feituapp.R;

/**
 * Submits the user's real name, hospital and section for verification again. The fields start
 * with the saved profile; a successful submission saves the user the server answers and closes the
 * screen with RESULT_OK.
 */
public class RealNameOneActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText hospitalEdit;
    private EditText sectionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_one);
        initStatusBar();
        initBackBtn();
        nameEdit = findViewById(R.id.real_name);
        hospitalEdit = findViewById(R.id.real_hospital);
        sectionEdit = findViewById(R.id.real_section);
        // With no stored user, all three fields start empty for the user to fill in.
        UserInfoBean user = UserShared.getUserInfo(this);
        if (user != null) {
            nameEdit.setText(user.getName());
            hospitalEdit.setText(user.getOwnHospitalName());
            sectionEdit.setText(user.getOwnSection());
        }
        findViewById(R.id.submit_btn).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Values are trimmed, so input made only of spaces counts as empty in the check below.
        String name = nameEdit.getText().toString().trim();
        String hospital = hospitalEdit.getText().toString().trim();
        String section = sectionEdit.getText().toString().trim();
        // All three are required; one empty field shows a dialog and sends nothing.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(hospital) || TextUtils.isEmpty(section)) {
            showDialog("请填写完整的认证信息");
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("name", name);
        params.put("hospitalName", hospital);
        params.put("section", section);
        showLoadingDialog();
        HttpRequestManager.post(this, "api/user/realname", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // Stores the user as the server returns it rather than the typed values, so
                // whatever the server saved is what is kept.
                UserShared.saveUserInfo(RealNameOneActivity.this, JsonUtils.fromJson(entity.getResult(), UserInfoBean.class));
                // RESULT_OK is set before finish so the caller's onActivityResult receives it;
                // leaving with the back button returns RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

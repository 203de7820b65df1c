/*
 * Edits a single profile text chosen by the type extra. onCreate fills the box from the stored
 * user, and save posts the trimmed text under the matching field name. The stored user changes
 * only after the server accepts the text, and then the screen closes with RESULT_OK.
 */
package cn.quaderex.feitu.activity.real;

import android.os.Bundle;
import android.widget.EditText;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.overlay.TokenHelper;

import com.example.administrator.feituapp.R;

/**
 * Edits one text of the profile: the "type" extra "1" is the skill, "2" the introduction, and the
 * "title" extra names it in the title bar. Saved on the server first, then in UserShared, and the
 * screen closes with RESULT_OK.
 */
public class ShowInfoActivity extends BaseActivity {
    private EditText infoEdit;
    /**
     * Any value other than "1", including a missing extra, selects the introduction.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);
        initStatusBar();
        initBackBtn();
        initTitle(getIntent().getStringExtra("title"));
        type = getIntent().getStringExtra("type");
        infoEdit = findViewById(R.id.info_edit);
        UserInfoBean user = UserShared.getUserInfo(this);
        if (user != null) {
            infoEdit.setText("1".equals(type) ? user.getSkill() : user.getIntroduce());
        }
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        // Empty text is not rejected, so saving a cleared box sends an empty value.
        final String text = infoEdit.getText().toString().trim();
        // Example: type "1" sends {"skill": text}, while type "2" or null sends {"introduce":
        // text}.
        final String field = "1".equals(type) ? "skill" : "introduce";
        Map<String, String> params = TokenHelper.params();
        params.put(field, text);
        showLoadingDialog();
        HttpRequestManager.post(this, "api/user/info/update", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                UserInfoBean user = UserShared.getUserInfo(ShowInfoActivity.this);
                // Without a stored user nothing is saved locally, but the screen still closes with
                // RESULT_OK.
                if (user != null) {
                    if ("skill".equals(field)) {
                        user.setSkill(text);
                    } else {
                        user.setIntroduce(text);
                    }
                    UserShared.saveUserInfo(ShowInfoActivity.this, user);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

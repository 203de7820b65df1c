/*
 * Signs a user in through a fixed sequence. The account and password are checked for blanks, then
 * the slider dialog must be passed, and only its listener sends the sign-in request. On success
 * the user is stored and the rights are set and persisted. The main screen then replaces this one,
 * and openMain dismisses the dialog before finishing.
 */
package cn.quaderex.feitu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.example.administrator.feituapp.R;

import java.util.HashMap;
import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.VerifyImageDialog;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;

/**
 * The launcher: account and password, then the slider check (VerifyImageDialog), then one
 * sign-in request (POST api/user/login). The answered user is saved with its rights, and the main
 * screen opens. A user already signed in goes straight to the main screen.
 */
public class LoginActivity extends BaseActivity {
    private EditText accountView, passwordView;
    private VerifyImageDialog verifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user skips the layout, so the view fields stay null on this path and no
        // listener is set.
        if (UserShared.getUserInfo(this) != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        initStatusBar();
        accountView = findViewById(R.id.edit_login_account);
        passwordView = findViewById(R.id.edit_login_password);
        findViewById(R.id.bt_login).setOnClickListener(v -> verify());
    }

    private void verify() {
        String account = accountView.getText().toString().trim();
        // Only the account is trimmed. The password is checked and sent as typed, so surrounding
        // spaces count as characters.
        if (account.isEmpty() || passwordView.getText().toString().isEmpty()) {
            error(account.isEmpty() ? "请输入账号" : "请输入密码");
            return;
        }
        // The dialog is kept in a field so openMain can dismiss it. Its listener, login, runs only
        // after the slider check passes.
        verifyDialog = new VerifyImageDialog(this).setSourceId(account).setListener(this::login);
        verifyDialog.show();
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("account", accountView.getText().toString().trim());
        params.put("password", passwordView.getText().toString());
        showLoadingDialog();
        HttpRequestManager.post(this, "api/user/login", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                UserInfoBean user = JsonUtils.fromJson(entity.getResult(), UserInfoBean.class);
                UserShared.saveUserInfo(LoginActivity.this, user);
                // Rights are set in memory first and then saved, so saveToLocal writes the list
                // just taken from the answer.
                ApiAuthority.setApiAuthority(user.getAuthorizeFuncs());
                ApiAuthority.saveToLocal();
                openMain();
            }
        });
    }

    private void openMain() {
        // The showing slider dialog is dismissed before finish, so it is not left on a finished
        // activity. On the early path from onCreate no dialog was ever made.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

/*
 * Validates the subject, then posts it with the password and token parameters to the meeting
 * creation request. On success it shows the new room number, broadcasts a plain string event on
 * the default EventBus and closes.
 */
package cn.quaderex.feitu.activity.videomeet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.model.entity.MeetingListInfoEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.util.ToastUtils2;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates a meeting from a subject and an optional password. The server answers with the new
 * meeting; "MeetingCreateSuccess" is posted so the meeting list reloads, and the screen closes.
 */
public class MeetingCreateActivity extends BaseActivity {
    private EditText subjectEdit;
    private EditText passwordEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MeetingCreateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_create);
        initStatusBar();
        initBackBtn();
        subjectEdit = findViewById(R.id.meeting_subject_edit);
        passwordEdit = findViewById(R.id.meeting_password_edit);
        findViewById(R.id.create_btn).setOnClickListener(v -> create());
    }

    private void create() {
        String subject = subjectEdit.getText().toString().trim();
        // The subject is trimmed first, so one made only of spaces is refused with a dialog and
        // nothing is sent.
        if (TextUtils.isEmpty(subject)) {
            showDialog("请输入会议主题");
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("subject", subject);
        // The password is optional; an empty box sends an empty string rather than leaving the key
        // out.
        params.put("password", passwordEdit.getText().toString().trim());
        showLoadingDialog();
        HttpRequestManager.post(this, "api/meeting/create", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // A result that does not parse gives null; the toast is skipped, but the event and
                // finish below still run.
                MeetingListInfoEntity meeting = JsonUtils.fromJson(entity.getResult(), MeetingListInfoEntity.class);
                if (meeting != null) {
                    ToastUtils2.show(MeetingCreateActivity.this, "会议已创建，会议室号：" + meeting.getRoomNumber());
                }
                // The event is a bare String, so only subscribers whose parameter type accepts a
                // String receive it, and they have to compare its text.
                EventBus.getDefault().post("MeetingCreateSuccess");
                finish();
            }
        });
    }
}

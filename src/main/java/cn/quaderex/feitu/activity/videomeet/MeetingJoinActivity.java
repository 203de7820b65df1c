/*
 * Fills the room number and password from the start extras when they are given. On the join button
 * it checks the room number, posts both with the token parameters and writes the outcome into the
 * status line: the joined meeting on success, cleared text on failure. The screen stays open
 * either way.
 */
package cn.quaderex.feitu.activity.videomeet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.model.entity.MeetingListInfoEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;

import com.example.administrator.feituapp.R;

/**
 * Joins a meeting by room number and password: typed in or handed over from the list.
 * The server checks them and answers with the meeting, which is then shown; the video call
 * itself belongs to the meeting SDK, which is only a stand-in here.
 */
public class MeetingJoinActivity extends BaseActivity {
    private EditText roomNumberEdit;
    private EditText passwordEdit;
    private TextView statusView;

    /** Opens the screen with empty fields. */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MeetingJoinActivity.class));
    }

    /** Opens the screen for a known meeting. */
    public static void start(Activity activity, String roomNumber, String password) {
        Intent intent = new Intent(activity, MeetingJoinActivity.class);
        // The keys must match the getStringExtra calls in onCreate.
        intent.putExtra("roomNumber", roomNumber);
        intent.putExtra("password", password);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_join);
        initStatusBar();
        initBackBtn();
        roomNumberEdit = findViewById(R.id.room_number_edit);
        passwordEdit = findViewById(R.id.meeting_password_edit);
        statusView = findViewById(R.id.join_status);
        // With no extras, getStringExtra returns null, and setText(null) leaves the box empty.
        roomNumberEdit.setText(getIntent().getStringExtra("roomNumber"));
        passwordEdit.setText(getIntent().getStringExtra("password"));
        findViewById(R.id.join_btn).setOnClickListener(v -> join());
    }

    private void join() {
        String roomNumber = roomNumberEdit.getText().toString().trim();
        // Only the room number is required; a blank password is sent as an empty string.
        if (TextUtils.isEmpty(roomNumber)) {
            showDialog("请输入会议室号");
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("roomNumber", roomNumber);
        params.put("password", passwordEdit.getText().toString().trim());
        showLoadingDialog();
        HttpRequestManager.post(this, "api/meeting/join", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                MeetingListInfoEntity meeting = JsonUtils.fromJson(entity.getResult(), MeetingListInfoEntity.class);
                // The ternary covers only the text after the prefix. For example, subject "周会" and
                // room "8001" give "已加入会议：周会（会议室号：8001）". A result that does not parse shows the
                // typed room number instead.
                statusView.setText("已加入会议：" + (meeting == null ? roomNumber : meeting.getSubject()
                        + "（会议室号：" + meeting.getRoomNumber() + "）"));
            }

            @Override
            protected boolean onFailure(String message) {
                // Clears any earlier success text before the inherited failure handling runs, and
                // passes its return value through unchanged.
                statusView.setText("");
                return super.onFailure(message);
            }
        });
    }
}

/*
 * Shows the stored user from UserShared: name, phone, hospital, section, skill, introduction and a
 * verification badge chosen from auditingStatus. The avatar is requested through UserInfoPresenter
 * with the stored photo key and arrives in showUserPhoto. It is requested again on each
 * UserPhotoEvent while the activity is registered with EventBus, from onCreate to onDestroy. Taps
 * open other screens. Skill and introduction open ShowInfoActivity with request 279, which rereads
 * the user on return. Re-verification uses request 179, which closes this screen with result 114.
 * The avatar opens PersonPhotoActivity.
 */
package cn.quaderex.feitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.activity.real.PersonPhotoActivity;
import cn.quaderex.feitu.activity.real.RealNameOneActivity;
import cn.quaderex.feitu.activity.real.ShowInfoActivity;
import cn.quaderex.feitu.mvp.presenter.UserInfoPresenter;
import cn.quaderex.feitu.mvp.view.UserInfoView;
import cn.quaderex.feitu.presenter.contract.UserInfoPresenterContract;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.image.ImageLoader;
import cn.quaderex.utils.event.UserPhotoEvent;
import cn.quaderex.view.CircleImageView;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：用户信息界面
 */

public class UserInfoActivity extends BaseActivity implements UserInfoView, View.OnClickListener {


    private static String logTag = UserInfoActivity.class.getSimpleName();

    private CircleImageView userPhoto;
    private TextView userNameView;
    private TextView phoneView;
    private ImageView verifyIcon;
    private TextView verifyStatusView;
    private TextView verifyAgainView;
    private TextView hospitalView;
    private TextView apartmentView;
    private TextView rightView;
    private TextView skillView;
    private TextView introduceView;

    private UserInfoBean userInfo;

    private Context context;
    private UserInfoPresenterContract presenter;
    /**
     * Null until showUserPhoto first runs, so an early avatar tap sends a null imageUrl.
     */
    private String photoKey;

    /**
     * Needs userInfo and context set. The whole text is coloured by auditingStatus: 0 blue, 1 or 5
     * red, 3 green, 2 or 4 white. Any other value, null included, leaves the text uncoloured,
     * although updateVerifyStatus labels such values 已认证.
     */
    private SpannableStringBuilder buildStatusText(String text) {
        String auditingStatus = userInfo.getAuditingStatus();

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        if ("0".equalsIgnoreCase(auditingStatus)) {
            int blue = context.getResources().getColor(R.color.verify_blue);
            ForegroundColorSpan color = new ForegroundColorSpan(blue);
            style.setSpan(color, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ·1· ·5· 认证不通过
        else if ("1".equalsIgnoreCase(auditingStatus) || "5".equalsIgnoreCase(auditingStatus)) {
            int red = context.getResources().getColor(R.color.verify_red);
            ForegroundColorSpan color = new ForegroundColorSpan(red);
            style.setSpan(color, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ·3· 认证中
        else if ("3".equalsIgnoreCase(auditingStatus)) {
            int green = context.getResources().getColor(R.color.verify_green);
            ForegroundColorSpan color = new ForegroundColorSpan(green);
            style.setSpan(color, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ·2· ·4· 已认证
        else if ("2".equalsIgnoreCase(auditingStatus) || "4".equalsIgnoreCase(auditingStatus)) {
            int white = context.getResources().getColor(R.color.white);
            ForegroundColorSpan color = new ForegroundColorSpan(white);
            style.setSpan(color, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return style;
    }

    private void initView() {
        userPhoto = findViewById(R.id.user_photo);
        userNameView = findViewById(R.id.user_name);
        phoneView = findViewById(R.id.user_phone);
        verifyIcon = findViewById(R.id.verify_iv);
        verifyStatusView = findViewById(R.id.verify_tv);
        verifyAgainView = findViewById(R.id.verify_again);
        hospitalView = findViewById(R.id.user_hospital);
        apartmentView = findViewById(R.id.user_apartment);

        rightView = findViewById(R.id.user_right);

        skillView = findViewById(R.id.good_at);


        introduceView = findViewById(R.id.introduce_tv);

        userPhoto.setOnClickListener(this);
        verifyAgainView.setOnClickListener(this);
        skillView.setOnClickListener(this);
        introduceView.setOnClickListener(this);

        // Listeners are attached before this check, so taps still work with no stored user. The
        // text views then stay empty and the verify status is never set.
        if (userInfo == null) {
            return;
        }
        userNameView.setText(userInfo.getName());
        phoneView.setText(userInfo.getMobile());
        hospitalView.setText(userInfo.getOwnHospitalName());
        apartmentView.setText(userInfo.getOwnSection());

        // updateVerifyStatus dereferences userInfo, so it must stay behind the null check.
        updateVerifyStatus();
    }


    /**
     * The comparisons put the literal first, so a null status does not throw. For example, null
     * matches no branch and ends as the success icon with 已认证 in the default colour.
     */
    private void updateVerifyStatus() {
        String verifyText;
        String auditingStatus = userInfo.getAuditingStatus();
        if ("0".equalsIgnoreCase(auditingStatus)) {
            verifyIcon.setImageResource(R.mipmap.verify_no_submit);
            verifyText = "未认证";
            // ·1· ·5· 认证不通过
        } else if ("1".equalsIgnoreCase(auditingStatus) || "5".equalsIgnoreCase(auditingStatus)) {
            verifyIcon.setImageResource(R.mipmap.verify_fail);
            verifyText = "认证不通过";
            // ·3· 认证中
        } else if ("3".equalsIgnoreCase(auditingStatus)) {
            verifyIcon.setImageResource(R.mipmap.verifying);
            verifyText = "认证中";
            // 其他状态 -> 认证成功
        } else {
            verifyIcon.setImageResource(R.mipmap.verify_success);
            verifyText = "已认证";
        }
        Logger.d(logTag, "PersonFragment title" + auditingStatus + verifyText);
        verifyStatusView.setText(buildStatusText(verifyText));
        skillView.setText(userInfo.getSkill());
        introduceView.setText(userInfo.getIntroduce());
    }

    @Override
    public void showUserPhoto(String localPath) {
        // Kept so a later avatar tap can pass the same key to PersonPhotoActivity.
        photoKey = localPath;
        Logger.d(logTag, "showUserPhoto url" + localPath);
        ImageLoader.load(this, localPath, R.mipmap.user_defult_logo, userPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult requestCode" + requestCode + "  resultCode" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Handled whatever resultCode is: returning from RealNameOneActivity always closes this
        // screen with result 114.
        if (requestCode == 179) {
            setResult(114);
            finish();
        }
        // Only skill and introduction are refreshed, since only they can change in
        // ShowInfoActivity here. A null stored user would throw on getSkill.
        if (requestCode == 279) {
            userInfo = UserShared.getUserInfo(context);
            skillView.setText(userInfo.getSkill());
            introduceView.setText(userInfo.getIntroduce());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.good_at:
                intent = new Intent(context, ShowInfoActivity.class);
                intent.putExtra("title", "擅长");
                // Type "1" is skill and "2" is introduction. Both share request 279, so
                // onActivityResult handles them the same way.
                intent.putExtra("type", "1");
                startActivityForResult(intent, 279);

                break;
            case R.id.introduce_tv:
                intent = new Intent(context, ShowInfoActivity.class);
                intent.putExtra("title", "自我介绍");
                intent.putExtra("type", "2");
                startActivityForResult(intent, 279);
                break;
            case R.id.verify_again:
                startActivityForResult(new Intent(context, RealNameOneActivity.class), 179);
                break;

            case R.id.user_photo:
                intent = new Intent(context, PersonPhotoActivity.class);
                intent.putExtra("imageUrl", photoKey);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initStatusBar();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initBackBtn();
        // Must be set before initView, because buildStatusText reads colours through context.
        context = this;
        userInfo = UserShared.getUserInfo(this);
        initView();
        presenter = new UserInfoPresenter(this);
        // No photo request is made without a stored user, and the avatar view keeps its layout
        // default.
        if (userInfo != null) {
            presenter.loadPhoto(userInfo.getPhotoKey());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoEvent event) {
        // Runs on the main thread. The event's contents are ignored; the user is read again for the
        // new photo key.
        userInfo = UserShared.getUserInfo(context);
        // The same guard as in onCreate; a missing user skips the reload.
        if (userInfo != null) {
            presenter.loadPhoto(userInfo.getPhotoKey());
        }
    }
}

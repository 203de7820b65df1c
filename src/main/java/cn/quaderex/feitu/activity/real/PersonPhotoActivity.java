/*
 * Lets the user view and replace the profile photo. onCreate shows the passed address and wires
 * the title-bar button to the system picker. onActivityResult hands a picked Uri to upload, which
 * reads the whole picture into memory and sends it Base64-encoded with the token parameters. On
 * success it stores the returned user, shows the picked picture and posts UserPhotoEvent.
 */
package cn.quaderex.feitu.activity.real;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.image.ImageLoader;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.utils.event.UserPhotoEvent;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the user's photo full size. The address comes in the "imageUrl" extra; without one the
 * default picture is shown. The title bar's button picks another picture, which is sent to the
 * server; once it is saved the answered user is kept and UserPhotoEvent tells the screens showing
 * the photo to load it again.
 */
public class PersonPhotoActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult, so results from other requests never start an
     * upload.
     */
    private static final int REQUEST_PICK = 1;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_photo);
        initStatusBar();
        initBackBtn();
        photoView = findViewById(R.id.photo_view);
        ImageLoader.load(this, getIntent().getStringExtra("imageUrl"), R.mipmap.user_defult_logo, photoView);
        findViewById(R.id.right_btn).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, does nothing; only this request code with
        // RESULT_OK reaches upload.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(final Uri picture) {
        // The picture is buffered whole because Base64.encodeToString needs the complete byte
        // array.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass appends
            // only the n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            error("图片读取失败");
            return;
        }
        Map<String, String> params = TokenHelper.params();
        // NO_WRAP keeps the encoded photo on one line, without the line breaks Base64.DEFAULT
        // inserts every 76 characters.
        params.put("photo", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        showLoadingDialog();
        HttpRequestManager.post(this, "api/user/photo/update", params, new ScreenCallback() {
            @Override
            protected void onAnswer(ResponseEntity entity) {
                // The server's answer replaces the stored user, so later reads of UserShared get
                // the server's version of the profile.
                UserShared.saveUserInfo(PersonPhotoActivity.this, JsonUtils.fromJson(entity.getResult(), UserInfoBean.class));
                // Shows the locally picked Uri rather than an address from the answer, so the view
                // updates without reading one out of the result.
                ImageLoader.load(PersonPhotoActivity.this, picture.toString(), R.mipmap.user_defult_logo, photoView);
                EventBus.getDefault().post(new UserPhotoEvent());
            }
        });
    }
}

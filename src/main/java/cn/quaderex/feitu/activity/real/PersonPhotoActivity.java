package cn.quaderex.feitu.activity.real;

import android.os.Bundle;
import android.widget.ImageView;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.image.ImageLoader;

import com.example.administrator.feituapp.R;

/**
 * Shows the user's photo full size. The address comes in the "imageUrl" extra; without one the
 * default picture is shown.
 */
public class PersonPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_photo);
        initStatusBar();
        initBackBtn();
        ImageView photoView = findViewById(R.id.photo_view);
        ImageLoader.load(this, getIntent().getStringExtra("imageUrl"), R.mipmap.user_defult_logo, photoView);
    }
}

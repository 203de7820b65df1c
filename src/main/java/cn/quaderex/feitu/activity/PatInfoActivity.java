package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.fragment.PatInfoFragment;
import cn.quaderex.model.entity.PatDetailInfoBean;

/**
 * The patient page of the study screens: the read-only PatInfoFragment, which shows the given
 * record or loads it, and an edit button that hands the loaded record on to EditPatInfoActivity.
 * A saved edit posts PatDetailInfoEvent, on which the fragment loads the record again.
 */
public class PatInfoActivity extends BaseActivity {
    private PatInfoFragment infoFragment;

    private static Intent intent(Context context, SeriesEntity study, PatDetailInfoBean info, int from, int code) {
        return new Intent(context, PatInfoActivity.class).putExtra("extra_study_entity", study)
                .putExtra("pat_detail_info", info).putExtra("from", from).putExtra("pat_info_code", code);
    }

    public static void start(Activity activity, SeriesEntity study, PatDetailInfoBean info, int from, int code) {
        activity.startActivity(intent(activity, study, info, from, code));
    }

    public static void start(Fragment fragment, SeriesEntity study, PatDetailInfoBean info, int from, int code) {
        fragment.startActivity(intent(fragment.getContext(), study, info, from, code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pat_info);
        initStatusBar();
        initBackBtn();
        SeriesEntity study = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        if (savedInstanceState == null) {
            infoFragment = PatInfoFragment.newInstance(study, getIntent().getParcelableExtra("pat_detail_info"), 0);
            getSupportFragmentManager().beginTransaction().add(R.id.pat_info_content, infoFragment).commit();
        } else {
            infoFragment = (PatInfoFragment) getSupportFragmentManager().findFragmentById(R.id.pat_info_content);
        }
        findViewById(R.id.right_btn).setOnClickListener(v -> {
            if (!infoFragment.isInfoReady() || infoFragment.getPatInfo() == null) {
                error("患者信息加载中");
                return;
            }
            // The editor reads the same extras as this page, with the loaded record in place.
            startActivity(new Intent(getIntent()).setClass(this, EditPatInfoActivity.class)
                    .putExtra("pat_detail_info", infoFragment.getPatInfo()));
        });
    }
}

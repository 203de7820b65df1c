/*
 * Hosts a DiagnosisStudyDetailFragment for one study, passing it the series and side type from the
 * intent. The fragment is created only on a first launch. After a restore, the fragment the
 * manager recreated is found by its container id, so no second copy is added. Back presses go to
 * the fragment first.
 */
package cn.quaderex.feitu.activity.diagnosis;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.diagnosis.detail.DiagnosisStudyDetailFragment;

/**
 * The detail of one remote-diagnosis study, shown by a DiagnosisStudyDetailFragment: type 0 is the
 * applying side, 1 the receiving side. Leaving goes through the fragment, which asks first while a
 * report is kept.
 */
public class DiagnosisStudyDetailsActivity extends BaseActivity {
    private DiagnosisStudyDetailFragment detailFragment;

    public static void startMySelf(Fragment fragment, SeriesEntity series, int type) {
        Intent intent = new Intent(fragment.getContext(), DiagnosisStudyDetailsActivity.class);
        intent.putExtra("diagnosis_series", series);
        intent.putExtra("diagnosis_type", type);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_study_details);
        initStatusBar();
        initBackBtn();
        SeriesEntity series = (SeriesEntity) getIntent().getSerializableExtra("diagnosis_series");
        // A missing series or patient name gives a generic detail title.
        initTitle(series == null || series.getPatName() == null ? "检查详情" : series.getPatName());
        if (savedInstanceState == null) {
            // A missing type extra defaults to 0, the applying side.
            detailFragment = DiagnosisStudyDetailFragment.newInstance(series, getIntent().getIntExtra("diagnosis_type", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.diagnosis_details_content, detailFragment).commit();
        } else {
            detailFragment = (DiagnosisStudyDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.diagnosis_details_content);
        }
    }

    @Override
    public void onBackPressed() {
        // True from handleBackPressed means the fragment took the press. Only false, or a fragment
        // that is null, lets the default back handling close the screen.
        if (detailFragment == null || !detailFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}

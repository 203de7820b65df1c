/*
 * Hosts a PacsStudyDetailFragment for the study passed as "pacs_series". The fragment is added
 * only when there is no saved state, and otherwise it is looked up by its container. Back presses
 * are offered to the fragment's handleExit before the default handling.
 */
package cn.quaderex.feitu.activity.pacs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.example.administrator.feituapp.R;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.pacs.study.PacsStudyDetailFragment;

/**
 * The detail of one cloud PACS study, shown by a PacsStudyDetailFragment. Leaving goes through the
 * fragment, which asks first while a report is being written or audited.
 */
public class CloudPacsStudyDetailsActivity extends BaseActivity {
    private PacsStudyDetailFragment detailFragment;

    public static void startMySelf(Fragment fragment, SeriesEntity series) {
        Intent intent = new Intent(fragment.getContext(), CloudPacsStudyDetailsActivity.class);
        intent.putExtra("pacs_series", series);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pacs_study_details);
        initStatusBar();
        initBackBtn();
        SeriesEntity series = (SeriesEntity) getIntent().getSerializableExtra("pacs_series");
        // A missing series or patient name gives a generic detail title.
        initTitle(series == null || series.getPatName() == null ? "检查详情" : series.getPatName());
        // Adding the fragment only on a fresh start keeps a restored activity from stacking a
        // second fragment on the one the manager recreated.
        if (savedInstanceState == null) {
            detailFragment = PacsStudyDetailFragment.newInstance(series);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cloud_pacs_details_content, detailFragment).commit();
        } else {
            detailFragment = (PacsStudyDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.cloud_pacs_details_content);
        }
    }

    @Override
    public void onBackPressed() {
        // True from handleExit keeps the screen open. False, or a fragment that is null, lets it
        // close normally.
        if (detailFragment == null || !detailFragment.handleExit()) {
            super.onBackPressed();
        }
    }
}

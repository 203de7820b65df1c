/*
 * Lists the earlier studies handed over in the "extra_study_history" extra, one line per study
 * labelled by its UUID. Both start methods put the ArrayList as a Serializable extra, and onCreate
 * casts it back unchecked.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.quaderex.model.entity.StudyHistoryBean;

/**
 * The patient's earlier studies, as the study screen loaded them.
 */
public class StudyHistoryActivity extends SimpleListActivity {
    private static final String EXTRA_HISTORY = "extra_study_history";

    public static void start(Activity activity, ArrayList<StudyHistoryBean> history) {
        activity.startActivity(new Intent(activity, StudyHistoryActivity.class).putExtra(EXTRA_HISTORY, history));
    }

    public static void start(Fragment fragment, ArrayList<StudyHistoryBean> history) {
        fragment.startActivity(new Intent(fragment.getContext(), StudyHistoryActivity.class).putExtra(EXTRA_HISTORY, history));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("影像历史");
        List<String> items = new ArrayList<>();
        // A missing extra gives null and leaves the list empty, so the empty note shows. A history
        // of two studies gives two lines.
        ArrayList<StudyHistoryBean> history = (ArrayList<StudyHistoryBean>) getIntent().getSerializableExtra(EXTRA_HISTORY);
        if (history != null) {
            for (StudyHistoryBean bean : history) {
                items.add("检查 " + bean.getStudyUuid());
            }
        }
        showLines(items);
    }
}

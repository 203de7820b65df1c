/*
 * Shows six buttons and turns a click on three of them into opening AIDemoListActivity with an
 * integer type and the button's text. The other three only show a toast. All six share this
 * fragment as their click listener, wired in initButtons after onCreateView inflates the layout.
 */
package cn.quaderex.feitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.quaderex.base.BaseFragment;
import cn.quaderex.feitu.activity.AIDemoListActivity;

import com.example.administrator.feituapp.R;

public class CloudAiFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Button pulmonaryNoduleBtn;
    private Button boneAgeBtn;
    private Button eyeGroundBtn;
    private Button cervicalCancerBtn;
    private Button gastroscopeBtn;
    private Button thyroidBtn;

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever isFastClick() returns false.
        if (!isFastClick()) {
            return;
        }

        // A type of -1 means there is nothing to open, and the three toast cases leave it at -1.
        // Pulmonary nodule maps to 0, bone age to 1 and eye ground to 2; for example, a bone-age
        // tap opens the list with type 1 and that button's label.
        int type = -1;
        switch (v.getId()) {
            case R.id.bt_bone_age:
                type = 1;
                break;
            case R.id.bt_cervical_cancer:
                toast("该功能暂未开放");
                break;
            case R.id.bt_eye_ground:
                type = 2;
                break;
            case R.id.bt_gastroscope_pathological:
                toast("该功能暂未开放");
                break;
            case R.id.bt_pulmonary_nodule:
                type = 0;
                break;
            case R.id.bt_thyroid_gland:
                toast("该功能暂未开放");
                break;
        }
        // The instanceof check guards the cast, and only the mapped buttons pass type != -1.
        if (v instanceof Button && type != -1) {
            Button bt = (Button) v;
            CharSequence name = bt.getText();
            openAiDemo(type, name);
        }

    }

    private void openAiDemo(int type, CharSequence item) {
        AIDemoListActivity.start(getContext(), type, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_ai, container, false);
        initButtons();
        return rootView;
    }

    /**
     * Needs rootView from onCreateView. Each findViewById result is cast to Button, so the layout
     * must hold Buttons with these ids.
     */
    private void initButtons() {
        pulmonaryNoduleBtn = rootView.findViewById(R.id.bt_pulmonary_nodule);
        boneAgeBtn = rootView.findViewById(R.id.bt_bone_age);
        eyeGroundBtn = rootView.findViewById(R.id.bt_eye_ground);
        cervicalCancerBtn = rootView.findViewById(R.id.bt_cervical_cancer);
        gastroscopeBtn = rootView.findViewById(R.id.bt_gastroscope_pathological);
        thyroidBtn = rootView.findViewById(R.id.bt_thyroid_gland);
        pulmonaryNoduleBtn.setOnClickListener(this);
        boneAgeBtn.setOnClickListener(this);
        eyeGroundBtn.setOnClickListener(this);
        cervicalCancerBtn.setOnClickListener(this);
        gastroscopeBtn.setOnClickListener(this);
        thyroidBtn.setOnClickListener(this);
    }
}

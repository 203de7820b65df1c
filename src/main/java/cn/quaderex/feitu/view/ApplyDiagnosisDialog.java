/*
 * Bottom sheet that sends a diagnosis request for one study to a hospital the user picks.
 * showForSeries sets the study and the hospital list, then shows the dialog. Tapping the picker
 * row opens a popup over that list, and a pick enables the send button. Send passes the study,
 * hospital code, urgent flag and trimmed description to the presenter, which calls back error or
 * onApplySuccess. Success stops the progress, posts a StudyEvent, shows a toast and closes the
 * dialog.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.listener.OnHospitalSelectListener;
import cn.quaderex.feitu.mvp.presenter.diagnosis.ApplyPresenterImpl;
import cn.quaderex.feitu.mvp.view.diagnosis.ApplyView;
import cn.quaderex.feitu.presenter.contract.diagnosis.ApplyPresenter;
import cn.quaderex.helper.InputFilterUtils;
import cn.quaderex.util.ToastUtils2;
import cn.quaderex.model.entity.SearchHospitalBean;
import cn.quaderex.utils.event.StudyEvent;
import cn.quaderex.view.HospitalPickerPopup;
import cn.quaderex.widget.SubmitProgressButton;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ApplyDiagnosisDialog extends Dialog implements View.OnClickListener, ApplyView {
    private final static String TAG = ApplyDiagnosisDialog.class.getSimpleName();
    private String mSuccessStr;
    private SubmitProgressButton mSendImagesSpb;
    /**
     * Filled by showForSeries or showHospitals; the picker popup is passed this same list object.
     */
    private List<SearchHospitalBean> mReceiveHospitalBeanList = new ArrayList<>();
    private SearchHospitalBean mReceiveHospitalData;
    private TextView mSelectReceivedHospitalTv;
    private EditText mApplyDescriptionEt;
    private CheckBox mUrgentCheck;
    private SeriesEntity mStudy;

    /**
     * Built with this dialog as its view, so the ApplyView callbacks below receive the presenter's
     * results.
     */
    private ApplyPresenter mPresenter = new ApplyPresenterImpl(this);

    public ApplyDiagnosisDialog(Context context) {
        super(context, R.style.ApplyDiagnosisDialog);
    }

    @Override
    public void error(String errorMsg) {
        // Only the progress is stopped. The dialog stays open with its inputs, and the error
        // message is not shown.
        mSendImagesSpb.stopProgress();
    }

    @Override
    public void onApplySuccess() {
        mSendImagesSpb.stopProgress();
        // Uses mStudy, which the send guard checked before the request went out.
        EventBus.getDefault().post(new StudyEvent(mStudy.getStudyId(), 1));
        ToastUtils2.show(getContext(), mSuccessStr);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                dismiss();
                break;
            case R.id.ll_select_hospital_parent:
                Logger.d(TAG, "mReceiveHospitalBeanList:" + mReceiveHospitalBeanList);
                HospitalPickerPopup popup = new HospitalPickerPopup(getContext(), 0,
                        mReceiveHospitalBeanList);
                popup.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
                popup.setOnHospitalSelectListener(new OnHospitalSelectListener() {
                    @Override
                    public void onHospitalSelected(int type, SearchHospitalBean bean) {
                        // A null pick clears the stored hospital but leaves the label and the
                        // enabled button as they were. The send guard then ignores taps until a
                        // real pick is made.
                        mReceiveHospitalData = bean;
                        if (mReceiveHospitalData != null) {
                            String name = mReceiveHospitalData.getHospitalName();
                            mSelectReceivedHospitalTv.setText(name);
                            mSendImagesSpb.setEnabled(true);
                        }
                    }
                });
                Logger.d(TAG, "select hospital");
                break;
            case R.id.spb_send:
                // both the study and the receiving hospital are needed for the request
                if (mStudy == null || mReceiveHospitalData == null) {
                    // Returning before startProgress keeps the button idle, because no presenter
                    // call means no callback would stop the progress.
                    break;
                }
                mSendImagesSpb.startProgress();
                mSendImagesSpb.setProgressText(R.string.submitting);
                boolean isEmergency = mUrgentCheck.isChecked();
                String description = mApplyDescriptionEt.getText().toString().trim();
                mPresenter.applyDiagnosis(mStudy.getStudyUuid(),
                        mReceiveHospitalData.getHospitalCode(),
                        mStudy.getStudyId(),
                        isEmergency,
                        description);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after this runs on the first show, which is why showForSeries
        // checks for them first.
        setContentView(R.layout.dialog_diagnosis_apply);
        mSelectReceivedHospitalTv = findViewById(R.id.tv_select_hospital);
        findViewById(R.id.ll_select_hospital_parent).setOnClickListener(this);
        mApplyDescriptionEt = findViewById(R.id.et_description);
        InputFilter commonInputFilter = InputFilterUtils.getCommonFilter(getContext());
        // Descriptions are capped at 120, on top of the shared common filter.
        InputFilter maxLengthInputFilter = InputFilterUtils.getMaxLengthFilter(getContext(), 120);
        mApplyDescriptionEt.setFilters(new InputFilter[]{commonInputFilter, maxLengthInputFilter});
        mSendImagesSpb = findViewById(R.id.spb_send);
        mSendImagesSpb.setOnClickListener(this);
        // Stays disabled until a hospital is picked in the popup.
        mSendImagesSpb.setEnabled(false);
        mUrgentCheck = findViewById(R.id.cb_urgent);

        findViewById(R.id.bt_close).setOnClickListener(this);


        Resources resources = getContext().getResources();
        Window window = getWindow();

        // full width, 80% of the screen height, anchored to the bottom
        if (window != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Example: a 2000-pixel-tall screen gives a 1600-pixel-tall dialog.
            lp.height = (int) (metrics.heightPixels * 0.8f);
            window.setAttributes(lp);
            // Removing the decor padding lets the content reach the screen edges at full width.
            window.getDecorView().setPadding(0, 0, 0, 0);

            window.setGravity(Gravity.BOTTOM);
        }

        mSuccessStr = resources.getString(R.string.send_apply_success);

        // Outside taps do not close the dialog; the close button, the back key and a successful
        // send still do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void showHospitals(List<SearchHospitalBean> hospitals) {
        // A null list keeps the current hospitals instead of emptying them.
        if (hospitals != null) {
            mReceiveHospitalBeanList.clear();
            mReceiveHospitalBeanList.addAll(hospitals);
        }
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * Call this rather than show to open the dialog for a study. On the first call the views do
     * not exist yet, so only the state is reset here, and onCreate then builds the views with the
     * send button disabled.
     */
    public void showForSeries(List<SearchHospitalBean> bean, SeriesEntity study) {
        mReceiveHospitalBeanList.clear();
        mStudy = study;
        // A hospital picked for an earlier study is dropped, so the new study starts unchosen.
        mReceiveHospitalData = null;
        if (mSendImagesSpb != null) {
            mSelectReceivedHospitalTv.setText(null);
            mSendImagesSpb.setEnabled(false);
        }
        if (bean != null) {
            // A null list leaves the picker empty, whereas showHospitals keeps the old list when
            // given null.
            mReceiveHospitalBeanList.addAll(bean);
        }
        super.show();
    }
}

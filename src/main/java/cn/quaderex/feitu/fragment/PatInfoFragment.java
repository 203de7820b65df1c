/*
 * Shows a patient's detail record as a read-only form of text fields and two check boxes. The
 * study, the detail bean and an sms type travel in the argument bundle, which newInstance or
 * applyArguments writes and onViewCreated reads back. If a bean was passed it is shown at once.
 * Otherwise a StudyHistoryPresenter loads it with the study's hospital code, uuid and time, and
 * onPatInfoLoaded stores and shows the result. A PatDetailInfoEvent on the EventBus, registered
 * from onCreate to onDestroy, starts the same load again.
 */
package cn.quaderex.feitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.quaderex.base.BaseFragment;
import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.presenter.StudyHistoryPresenter;
import cn.quaderex.feitu.mvp.view.ImageListView;
import cn.quaderex.feitu.presenter.contract.StudyHistoryContract;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.utils.event.PatDetailInfoEvent;

import com.example.administrator.feituapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatInfoFragment extends BaseFragment implements ImageListView {
    private SeriesEntity study;
    private StudyHistoryContract presenter;
    private PatDetailInfoBean patInfo;
    /**
     * Copied onto the bean in fillInfo, so a shown bean carries the sms type the fragment was
     * opened with.
     */
    private int smsType;
    /**
     * True unless a load started in onViewCreated is still pending; onPatInfoLoaded sets it back
     * to true, but error leaves it false.
     */
    private boolean infoReady = true;
    private View rootView;

    /**
     * The three keys must match those read in onViewCreated; the bean goes in as a Parcelable and
     * the study as a Serializable.
     */
    public static PatInfoFragment newInstance(SeriesEntity study, PatDetailInfoBean patInfo, int smsType) {
        PatInfoFragment patInfoFragment = new PatInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("pat_study", study);
        arguments.putInt("pat_sms_type", smsType);
        arguments.putParcelable("pat_detail_info", patInfo);
        patInfoFragment.setArguments(arguments);
        return patInfoFragment;
    }

    /**
     * Builds a fresh bundle with the same keys as newInstance, so any earlier arguments are
     * replaced rather than merged.
     */
    public void applyArguments(SeriesEntity study, PatDetailInfoBean patInfo, int smsType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pat_study", study);
        bundle.putInt("pat_sms_type", smsType);
        bundle.putParcelable("pat_detail_info", patInfo);
        super.setArguments(bundle);
    }

    @Override
    public void error(String errorInfo) {
        super.error(errorInfo);
        // Takes down the loading view shown by a pending load; infoReady is left as it was, so
        // isInfoReady stays false after a failed first load.
        hideLoading();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the bus drops its reference once the fragment is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself;
        // rootView is kept for the lookups in setTextView and fillInfo.
        rootView = inflater.inflate(R.layout.fragment_read_patinfo_layout, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers the event on the UI thread, so the presenter call and later view updates
     * happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPatDetailInfoChanged(PatDetailInfoEvent event) {
        PatDetailInfoBean detailInfoBean = event.getPatDetailInfo();
        Logger.d("ReadPatInfoFragment", "onPatDetailInfoChanged :" + detailInfoBean);
        // The event's bean only gates the reload: a null bean, or no stored study to key the load
        // by, is ignored, and any other bean triggers a fresh load instead of being shown directly.
        if (detailInfoBean != null && study != null) {
            // The presenter exists only if onViewCreated started a load, so a fragment opened with
            // a ready bean creates it here on the first event.
            if (this.presenter == null) {
                this.presenter = new StudyHistoryPresenter(this);
            }
            this.presenter.loadPatDetailInfo(study.getHospitalCode(), study.getStudyUuid(), study.getStudyTime());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            patInfo = arguments.getParcelable("pat_detail_info");
            smsType = arguments.getInt("pat_sms_type", 0);
            study = (SeriesEntity) arguments.getSerializable("pat_study");
            // With neither a study nor a bean there is nothing to show or load, so the view stays
            // as inflated.
            if (study == null && patInfo == null)
                return;
        }
        // No bean was passed, so the info is marked not ready and the loading view stays up until
        // onPatInfoLoaded or error answers.
        if (patInfo == null) {
            this.presenter = new StudyHistoryPresenter(this);
            showLoading();
            infoReady = false;
            this.presenter.loadPatDetailInfo(study.getHospitalCode(), study.getStudyUuid(), study.getStudyTime());
        } else {
            fillInfo(patInfo);
        }
    }

    public boolean isInfoReady() {
        return infoReady;
    }

    public PatDetailInfoBean getPatInfo() {
        return patInfo;
    }

    private void setTextView(int id, String text) {
        TextView textView = rootView.findViewById(id);
        textView.setText(text);
    }

    /**
     * Needs rootView from onCreateView; a null bean leaves every field as it was.
     */
    private void fillInfo(PatDetailInfoBean info) {
        if (info == null)
            return;
        info.setSmsType(smsType);
        setTextView(R.id.tv_name, info.getPatName());
        setTextView(R.id.tv_age, info.getPatAge());
        setTextView(R.id.tv_birth, info.getBirth());
        setTextView(R.id.tv_job, info.getIdentity());
        setTextView(R.id.tv_address, info.getPatAddr());
        setTextView(R.id.tv_phone_num, info.getPatPhone());
        setTextView(R.id.tv_id_num, info.getPatIdCard());
        setTextView(R.id.tv_study_num, info.getStudyNo());
        setTextView(R.id.tv_pat_num, info.getPatNo());
        setTextView(R.id.tv_clinic_id, info.getClinicId());
        setTextView(R.id.tv_exam_item, info.getExamItem());
        setTextView(R.id.tv_exam_body_part, info.getExamBodyPart());
        setTextView(R.id.tv_pat_section, info.getPatSection());
        setTextView(R.id.tv_pat_room, info.getPatRoom());
        setTextView(R.id.tv_bed_num, info.getPatBed());
        setTextView(R.id.tv_apply_dept, info.getApplyDept());
        setTextView(R.id.tv_apply_doctor, info.getApplyDoctor());
        setTextView(R.id.tv_conclusion_linchuang, info.getConclusion());
        setTextView(R.id.tv_exam_purpose, info.getAdvice());
        setTextView(R.id.tv_case_abstract, info.getClinicDiagnosis());
        ((CheckBox) rootView.findViewById(R.id.cb_fetation)).setChecked(info.getFetation() == 1);
        ((CheckBox) rootView.findViewById(R.id.cb_urgent)).setChecked(info.getUrgent() == 1);
        // The two check boxes above are ticked only when the value is exactly 1. Gender, marriage,
        // insurance type and clinic source go through GenderFormatter lookups instead of being
        // shown as stored.
        setTextView(R.id.tv_gender, GenderFormatter.format(info.getPatGender()));
        String marriage = info.getPatMarriage();
        setTextView(R.id.tv_marriage, GenderFormatter.marriageMap.get(marriage));
        String insuranceType = info.getInsuranceType();
        setTextView(R.id.tv_insurance_type, GenderFormatter.insuranceTypeMap.get(insuranceType));
        String clinicSource = info.getClinicSource();
        setTextView(R.id.tv_clinic_source, GenderFormatter.clinicSourceMap.get(clinicSource));
    }

    public void onPatInfoCleared(PatDetailInfoBean patInfo) {

    }

    /**
     * Refreshed beans are ignored; only onPatInfoLoaded updates patInfo and the form.
     */
    @Override
    public void onPatInfoUpdated(PatDetailInfoBean info) {
    }

    @Override
    public void onPatInfoLoaded(PatDetailInfoBean info) {
        // Stored before display, so getPatInfo returns the loaded bean with the smsType that
        // fillInfo sets on it.
        patInfo = info;
        hideLoading();
        infoReady = true;
        fillInfo(info);
    }
}

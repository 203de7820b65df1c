/*
 * Shows one remote-diagnosis study from the applying side (studyType 0) or the receiving side
 * (other values), and sets the bottom action buttons from the study's diagnosis state, lock scene
 * and the user's permissions. Loading is a chain of presenter callbacks. initData requests patient
 * info, onPatInfoLoaded requests the study detail, showStudyDetail refreshes the state and
 * requests series and reports, and updateStudy and showReports fill the lists and enable the
 * buttons. studyEntity, diagnosisState, lockScene, firstReport and reportResult are shared by
 * these callbacks and the click handlers. EventBus events about the shown study, including the DiagnosisStatusEvent
 * this fragment posts itself, trigger reloads of the detail.
 */
package cn.quaderex.feitu.diagnosis.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.base.BaseConfig;
import cn.quaderex.base.BaseFragment;
import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.common2.util.FreeSpaceUtil;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.activity.AdditionActivity;
import cn.quaderex.feitu.activity.ApplicationFormDetailsActivity;
import cn.quaderex.feitu.activity.CommonWebView;
import cn.quaderex.feitu.activity.PatInfoActivity;
import cn.quaderex.feitu.activity.FilmActivity;
import cn.quaderex.feitu.activity.ReportActivity;
import cn.quaderex.feitu.activity.ScreenActivity;
import cn.quaderex.feitu.activity.ShowPDFActivity;
import cn.quaderex.feitu.activity.StudyHistoryActivity;
import cn.quaderex.feitu.activity.diagnosis.DiagnosisReportActivity;
import cn.quaderex.feitu.activity.setting.CacheSettingsActivity;
import cn.quaderex.feitu.adapter.ImageListAdapter;
import cn.quaderex.feitu.adapter.ReportListAdapter;
import cn.quaderex.feitu.adapter.SeriesItemHolder;
import cn.quaderex.feitu.mvp.presenter.AdditionPresenter;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.presenter.StudyHistoryPresenter;
import cn.quaderex.feitu.mvp.presenter.diagnosis.ApplyPresenterImpl;
import cn.quaderex.feitu.mvp.presenter.diagnosis.DetailPresenterImpl;
import cn.quaderex.feitu.mvp.presenter.diagnosis.ReceivePresenterImpl;
import cn.quaderex.feitu.mvp.presenter.diagnosis.ReportPresenterImpl;
import cn.quaderex.feitu.mvp.view.ImageListView;
import cn.quaderex.feitu.mvp.view.PatientInfoView;
import cn.quaderex.feitu.mvp.view.diagnosis.ApplyView;
import cn.quaderex.feitu.mvp.view.diagnosis.OnFilmCallback;
import cn.quaderex.feitu.mvp.view.diagnosis.OnImageCallback;
import cn.quaderex.feitu.mvp.view.diagnosis.OnPatInfoCallback;
import cn.quaderex.feitu.presenter.contract.AdditionContract;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.feitu.presenter.contract.StudyHistoryContract;
import cn.quaderex.feitu.presenter.contract.diagnosis.ApplyPresenter;
import cn.quaderex.feitu.presenter.contract.diagnosis.DetailPresenter;
import cn.quaderex.feitu.presenter.contract.diagnosis.ReceivePresenter;
import cn.quaderex.feitu.presenter.contract.diagnosis.ReportPresenter;
import cn.quaderex.feitu.ui.NetworkUtil;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.ApplyDiagnosisDialog;
import cn.quaderex.feitu.view.CacheWarningDialog;
import cn.quaderex.feitu.view.dialog.AddressListener;
import cn.quaderex.feitu.view.LoadingDialog;
import cn.quaderex.feitu.view.NetworkWarningDialog;
import cn.quaderex.feitu.view.ReportDialog;
import cn.quaderex.image.ImageActivity;
import cn.quaderex.listener.SelectListener;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.SearchHospitalBean;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.util.FileUtils;
import cn.quaderex.util.StringUtils;
import cn.quaderex.utils.event.DiagnosisStatusEvent;
import cn.quaderex.utils.event.LocationImageUpdate;
import cn.quaderex.utils.event.PatDetailInfoEvent;
import cn.quaderex.utils.event.ReportRefreshEvent;
import cn.quaderex.utils.event.StudyEvent;
import cn.quaderex.view.ConfirmDialog2;
import cn.quaderex.widget.stepview.HorizontalStepView;
import cn.quaderex.widget.stepview.model.StepItem;

import com.example.administrator.feituapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiagnosisStudyDetailFragment extends BaseFragment implements OnPatInfoCallback, ApplyView, OnImageCallback, OnFilmCallback, View.OnClickListener, AddressListener, ImageListView, StudyDetailView, PatientInfoView {
    private static final String TAG = DiagnosisStudyDetailFragment.class.getSimpleName();
    /**
     * Set by onPatInfoLoaded and null until then; passed on to the patient-info editor, the report
     * dialog and the report screen.
     */
    private PatDetailInfoBean patDetailInfo;//病人信息
    /**
     * The study on screen. initData reads it from the arguments, showStudyDetail updates it field
     * by field, and updateStudy replaces it with the full series object.
     */
    private SeriesEntity studyEntity;
    /**
     * Last LocationImageUpdate received over EventBus; forwarded to the image viewer as
     * location_data, and null if none has arrived.
     */
    private LocationImageUpdate locationUpdate;
    /**
     * Filled through setGrpcAddress and passed to the image viewer as grpcAddressHost; stays empty
     * until that callback runs.
     */
    private String grpcAddress = "";


    /**
     * Position and list saved when the network warning dialog is shown, so onDialogConfirm can open
     * that same series afterwards.
     */
    private int clickedPosition;
    /**
     * 0 selects the applying flow and most branches treat any other value as the receiving flow.
     * The write-permission checks in showStudyDetail and updateStudy only match 1.
     */
    private int studyType;//检查类型 0申请诊断 1接收诊断

    /**
     * Set when a status or report event arrives. onStart reloads the detail while it is still set,
     * and showStudyDetail clears it once fresh data is shown.
     */
    private boolean needReload;//是否需要刷新

    /**
     * Created once in onViewCreated. It serves the patient info, detail, series, report,
     * thumbnail, restore, application form and addition info requests.
     */
    private DetailPresenter detailPresenter;//病例详情P层

    /**
     * ImageListAdapter keeps this list, so updateStudy clears and refills it in place and then
     * notifies the adapter instead of assigning a new list.
     */
    private final List<SeriesEntity.ImageSeriesBean> imageSeries = new ArrayList<>();//诊断学习影像序列
    /**
     * ReportListAdapter keeps this list, so it is refilled in place by updateStudy; the item click
     * listener reads it by position.
     */
    private final List<SeriesEntity.ReportSeriesBean> reportSeries = new ArrayList<>();//诊断学习报告序列
    private final List<SeriesEntity.FilmSeriesBean> filmSeries = new ArrayList<>();//诊断学习影片格式序列

    private LoadingDialog loadingDialog;
    private ConfirmDialog2 archivedDialog;
    /**
     * Steps of the progress bar: three for the applying flow and for an abandoned receive, seven
     * for the receiving flow. setStepList uses the size to skip rebuilding.
     */
    private List<StepItem> stepList = new ArrayList<>();//进度条步骤

    private String notApplyText;//未申请
    private String appliedText;//已申请
    private String completedText;//已诊断
    private String newApplicationText;//新申请
    private String notReportText;//未报告
    private String reportingText;//出报告
    private String reportedText;//已报告
    private String auditingText;//审核中
    private String auditedText;//已审核
    private String issuedText;//已发放

    /**
     * Thumbnail URL per series id. ImageListAdapter gets this same map, so putting an entry and
     * notifying the adapter is enough to show a thumbnail.
     */
    private Map<String, String> imageJpegs = new HashMap<>();
    private ImageListAdapter imageAdapter;
    private ReportListAdapter reportAdapter;

    /**
     * Copied from studyEntity at the start of updateDetailViews. The click handlers, showReports,
     * showHospitals and the event handlers all branch on this copy.
     */
    private int diagnosisState;//当前病例状态

    /**
     * Read once in initViews. setRightButtonPermission and the issued-state branch paint the right
     * button with one of these to match its enabled state.
     */
    private int disabledColor;//底部按钮禁用色
    private int enabledColor;//底部按钮启用色

    /**
     * Created once in onViewCreated together with detailPresenter. hospitalPresenter is created
     * again for every new view.
     */
    private AdditionContract additionPresenter;
    private StudyHistoryContract studyHistoryPresenter;
    private ReportInfoPresenterContract hospitalPresenter;

    /**
     * initData creates only applyPresenter when studyType is 0, and otherwise reportPresenter and
     * receivePresenter.
     */
    private ApplyPresenter applyPresenter;//申请病例P层
    private ReceivePresenter receivePresenter;//接收病例P层
    private ReportPresenter reportPresenter;//报告P层

    /**
     * Series uuid of the first report series in the last detail; used to request the diagnosis
     * reports.
     */
    private String reportSeriesUuid;
    /**
     * Checked together with the stored app setting before the network warning dialog, and passed
     * to the image viewer as show_network_warning. onDialogConfirm clears it and onDialogDismissed
     * sets it again.
     */
    private boolean networkWarningEnabled = true;
    private NetworkWarningDialog networkWarningDialog;
    private ReportDialog reportDialog;
    private ListView imageListView;
    private View imageLayout;
    private AdapterView<?> clickedView;
    /**
     * Lock scene copied from studyEntity in updateDetailViews. reported_lock and audited_lock turn
     * the write or audit actions into edit actions.
     */
    private String lockScene;//锁的场景
    /**
     * Report bean returned by the report screen under request code 1. While it is non-null, the
     * right button reopens it directly, unlockReport sends its series uuid, and handleBackPressed
     * asks before leaving.
     */
    private DiagnosisReportBean reportResult;
    /**
     * Enabled states saved by unlockReport before it disables both buttons; onUnlockResult
     * restores them when the fragment is visible.
     */
    private boolean leftButtonWasEnabled;
    private boolean rightButtonWasEnabled;
    // 弹窗相关
    private ConfirmDialog2 exitDialog; // 退出时的警告窗口

    /**
     * Last list passed to showReports; handed to the report dialog behind the left button and, for
     * users without the doctor permission, behind the right button in state 7.
     */
    private List<DiagnosisReportBean> reportList;


    private CacheWarningDialog cacheWarningDialog;
    private ImageView leftBottomIcon;
    private TextView leftBottomText;
    private ImageView rightBottomIcon;
    private TextView rightBottomText;
    private TextView patientName;
    private TextView patientAgeGender;
    private TextView modality;
    private TextView hospitalName;
    private TextView patientNo;
    private TextView studyNo;
    private TextView studyTime;
    private View imageTitleLayout;
    private ImageView loadingImage;
    private View emptyView;
    private View loadingView;

    private TextView receiverHospitalLabel;
    private TextView receiverHospitalName;
    private TextView applyTimeText;
    private TextView issueTimeText;
    private View operatingDoctorLayout;
    private TextView operatingDoctorText;
    private View unlockReportButton;
    private View hospitalLayout;
    private View applyTimeLayout;
    private View issueTimeLayout;
    private View additionLayout;
    private View leftBottomLayout;//底部导航左侧按钮
    private View rightBottomLayout;//底部导航右侧按钮
    private View receiveTitleLayout;
    private View filmLayout;//拍片文件
    private View filmTitleLayout;
    private View reportLayout;
    private View reportTitleLayout;
    private TextView filmSizeText;
    private TextView filmText;
    private TextView imageSizeText;
    private View patDetailInfoButton;
    private TextView reportSizeText;
    private ListView reportListView;

    /**
     * Created on the first apply click and reused, with the current hospital list and study given
     * on every show.
     */
    private ApplyDiagnosisDialog hospitalSelectDialog;
    /**
     * 申请单按钮
     */
    private Button applicationButton;
    /**
     * 影像历史按钮
     */
    private Button studyHistoryButton;
    private HorizontalStepView diagnosisStepView;
    /**
     * Filled in place by showHospitals and passed to the apply dialog; empty until the hospital
     * search answers.
     */
    private List<SearchHospitalBean> hospitalList = new ArrayList<>();


    /**
     * Prior studies of the patient, without the current one; set by showStudyHistory and opened by
     * the history button.
     */
    private ArrayList<StudyHistoryBean> studyHistoryList;//影像历史
    /**
     * Set by showApplicationForm when a form exists; the application button opens it.
     */
    private ApplicationFormBean applicationForm;

    /**
     * Does nothing when no loading dialog has been created yet; the presenter callbacks that end a
     * request call this.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Ends a failed request. It hides the loading dialog and shows the base error message only
     * while the fragment is visible to the user. Then it swaps the loading animation for the empty
     * view, whose reload button runs initData again.
     */
    @Override
    public void error(String msg) {
        dismissLoading();
        if (getUserVisibleHint()) {
            super.error(msg);
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStudyRefresh() {
        // The fragment is itself subscribed, so this post also reaches onEvent. Status 7 always
        // reloads there, whatever the current state.
        EventBus.getDefault().post(new DiagnosisStatusEvent(studyEntity.getStudyId(), 7));//病例列表刷新
    }

    @Override
    public void onReceiveSuccess() {
        dismissLoading();
        // The receive request is only sent from state 6, so onEvent sees status 1 differ from the
        // current state and reloads the detail. The reloaded detail then shows the write-report
        // button.
        EventBus.getDefault().post(new DiagnosisStatusEvent(studyEntity.getStudyId(), 1));//病例列表刷新
    }

    /**
     * The dialog is created on the first call and reused afterwards, so dismissLoading always
     * hides the same instance.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one this fragment uses when starting DiagnosisReportActivity. A
        // null Intent leaves the previously kept report in place.
        if (requestCode == 1 && data != null) {//接收报告界面
            reportResult = data.getParcelableExtra("result");
        }
    }

    /**
     * Dispatches the clicks registered in initViews by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pat_detail_info:
                // 2 marks the applying side and 3 the receiving side for the patient-info editor,
                // following studyType.
                int patInfoCode = 2;//申请
                if (studyType != 0) {
                    patInfoCode = 3;//接收
                }
                PatInfoActivity.start(this, studyEntity, patDetailInfo, 2, patInfoCode);
                break;
            case R.id.bt_study_history:
                // The list is set by showStudyHistory when other studies exist, which is also when
                // the button gets enabled.
                StudyHistoryActivity.start(this, studyHistoryList);
                break;
            case R.id.rl_bottom_left:
                showReportList();
                break;
            case R.id.rl_bottom_right:
                onBottomRightClick();
                break;
            case R.id.bt_application_form:
                ApplicationFormDetailsActivity.start(this, applicationForm);
                break;
            case R.id.view_unlock_report:
                unlockReport();
                break;
            case R.id.bt_screen:
                ScreenActivity.start(getContext(), studyEntity.getHospitalCode(), studyEntity.getStudyId(), studyEntity.getStudyUuid());
                break;
            case R.id.film_layout:
                FilmActivity.start(this, studyEntity, null);
                break;
            case R.id.bt_addition:
                AdditionActivity.start(this, studyEntity, false);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the progress bar, the hospital and time rows and the two bottom buttons from
     * studyEntity, then fills the basic patient fields. Most buttons are left disabled here.
     * showReports, showHospitals and setRightButtonPermission enable them once reports, hospitals
     * or permissions are known. showStudyDetail calls this before requesting reports, so the later
     * showReports call works on the buttons set up here.
     */
    private void updateDetailViews() {//根据病例状态 显示相应内容
        Logger.d(TAG, "mSeriesEntity:" + studyEntity);
        diagnosisState = studyEntity.getDiagnosisState();
        // Copied here so that the click handlers and showReports compare against the same lock
        // scene the labels were built from.
        lockScene = studyEntity.getLockScene();

        // Reset first so that a new state does not keep the doctor row or the unlock button from
        // an earlier state; showStudyDetail shows the unlock button again when the user holds the
        // lock.
        operatingDoctorLayout.setVisibility(View.GONE);
        unlockReportButton.setVisibility(View.INVISIBLE);
        String lockerName = studyEntity.getLockerName();
        // A null locker name becomes empty, and line breaks are stripped. An empty name keeps the
        // operating doctor row hidden in states 2 and 4.
        if (lockerName == null) {
            lockerName = "";
        }
        lockerName = lockerName.replace("\n", "");
        lockerName = lockerName.replace("\r", "");

        if (studyType == 0) {//申请诊断
            receiveTitleLayout.setVisibility(View.GONE);//接收诊断titile
            // diagnosisStateToStep maps states 0..7 to the three applying steps. State 0 stays on
            // the first step, states 1 to 6 show the middle step and state 7 the last step; other
            // states leave the bar unchanged.
            if (diagnosisState < diagnosisStateToStep.length && diagnosisState >= 0) {
                diagnosisStepView.setCurrentStep(diagnosisStateToStep[diagnosisState]);//进度条
            }
            if (diagnosisState == 0) {//未申请
                hospitalLayout.setVisibility(View.GONE);
                applyTimeLayout.setVisibility(View.GONE);//仅已申请显示
                issueTimeLayout.setVisibility(View.GONE);//仅已诊断显示
                String ownHospitalCode = UserShared.getUserInfo(this.getContext()).getOwnHospitalCode();
                // The apply button is shown in showHospitals when this search answers, not here.
                applyPresenter.searchHospitals(ownHospitalCode);
            } else if (diagnosisState == 7) {//已诊断
                hospitalLayout.setVisibility(View.VISIBLE);//仅已申请以后显示
                receiverHospitalLabel.setText(R.string.remote_hospital_colon);//远程诊断医院
                receiverHospitalName.setText(studyEntity.getReceiverHospitalName());
                applyTimeLayout.setVisibility(View.VISIBLE);//仅已申请显示
                applyTimeText.setText(studyEntity.getApplyTime());
                issueTimeLayout.setVisibility(View.VISIBLE);//仅已诊断显示
                String issueTime = studyEntity.getIssueTime();
                Logger.d(TAG, "issueTime" + issueTime);
                issueTimeText.setText(issueTime);
                leftBottomLayout.setVisibility(View.GONE);
                rightBottomLayout.setVisibility(View.VISIBLE);
                // Stays disabled until showReports receives at least one report and checks the
                // report-info permission.
                rightBottomLayout.setEnabled(false);
                rightBottomText.setText(R.string.view_the_diagnosis_result);
                rightBottomIcon.setImageResource(R.mipmap.bt_view_report);
                rightBottomLayout.setEnabled(false);
            } else {//已申请
                hospitalLayout.setVisibility(View.VISIBLE);//仅已申请以后显示
                receiverHospitalLabel.setText(R.string.remote_hospital_colon);//远程诊断医院
                receiverHospitalName.setText(studyEntity.getReceiverHospitalName());
                applyTimeLayout.setVisibility(View.VISIBLE);//仅已申请显示
                applyTimeText.setText(studyEntity.getApplyTime());
                issueTimeLayout.setVisibility(View.GONE);//仅已诊断显示
                leftBottomLayout.setVisibility(View.GONE);
                rightBottomLayout.setVisibility(View.GONE);
            }
        } else {//接收诊断
            receiveTitleLayout.setVisibility(View.VISIBLE);
            // stateToStepIndex covers states 0..7. State 10, the abandoned case, switches to the
            // three-step bar on step 1, and other states leave the bar unchanged.
            if (stateToStepIndex.length > diagnosisState && diagnosisState >= 0) {
                setStepList(true);
                diagnosisStepView.setCurrentStep(stateToStepIndex[diagnosisState]);
            } else if (diagnosisState == 10) {//当前病例医生放弃接收诊断任务
                setStepList(false);
                diagnosisStepView.setCurrentStep(1);
            }
            hospitalLayout.setVisibility(View.VISIBLE);
            receiverHospitalLabel.setText(R.string.apply_hospital_colon);//申请方医院
            receiverHospitalName.setText(studyEntity.getHospitalName());
            applyTimeLayout.setVisibility(View.VISIBLE);
            applyTimeText.setText(studyEntity.getApplyTime());
            // The issue time row is shown only by the state 7 branch below.
            if (diagnosisState != 7) {//非已诊断状态
                issueTimeLayout.setVisibility(View.GONE);
            }
            if (diagnosisState == 6) {//接收待诊断
                leftBottomLayout.setVisibility(View.GONE);//左侧会诊单按钮不显示
                rightBottomLayout.setVisibility(View.VISIBLE);//右侧接收诊断按钮显示
                rightBottomText.setText(R.string.receive_diagnosis);
                rightBottomIcon.setImageResource(R.mipmap.bt_receive_diagnosis);

                // Enabled and coloured only if the user holds the receive permission.
                setRightButtonPermission("cd_study_rec");
            } else if (diagnosisState == 1) {//已接收未报告
                leftBottomLayout.setVisibility(View.GONE);//左侧会诊单按钮不显示
                rightBottomLayout.setVisibility(View.VISIBLE);//右侧写报告按钮显示
                // Stays disabled until showStudyDetail or updateStudy applies the write permission
                // for state 1.
                rightBottomLayout.setEnabled(false);
                rightBottomText.setText(R.string.write_report);
                rightBottomIcon.setImageResource(R.mipmap.icon_write_report);

            } else if (diagnosisState == 2) {//填写报告
                // With reported_lock the written report is being edited, so the buttons become
                // review and edit; both wait for showReports to enable them.
                if ("reported_lock".equals(lockScene)) {//填写报告
                    leftBottomLayout.setVisibility(View.VISIBLE);//审核报告
                    rightBottomLayout.setVisibility(View.VISIBLE);//编辑报告
                    leftBottomLayout.setEnabled(false);
                    rightBottomLayout.setEnabled(false);
                    leftBottomText.setText(R.string.review_report);
                    rightBottomText.setText(R.string.edit_report);
                } else {//写报告
                    leftBottomLayout.setVisibility(View.GONE);
                    rightBottomLayout.setVisibility(View.VISIBLE);
                    rightBottomText.setText(R.string.write_report);
                    rightBottomIcon.setImageResource(R.mipmap.icon_write_report);

                    // Without a reported lock, the write button follows the write permission
                    // directly.
                    setRightButtonPermission("cd_diagnosis_rpt_write");
                }
                // Shows who is writing the report when the locker name is known.
                if (!TextUtils.isEmpty(lockerName)) {
                    operatingDoctorLayout.setVisibility(View.VISIBLE);
                    String tipText = this.getString(R.string.doctor_reporting, lockerName);
                    operatingDoctorText.setText(tipText);
                }
            } else if (diagnosisState == 3) {//已报告
                leftBottomLayout.setVisibility(View.VISIBLE);//左侧审核报告按钮显示
                rightBottomLayout.setVisibility(View.VISIBLE);  //右侧审核报告按钮显示
                rightBottomText.setText(R.string.audit_report);
                rightBottomIcon.setImageResource(R.mipmap.audit_pacs_img);//右按钮 审核报告
                leftBottomText.setText(R.string.review_report);
                leftBottomIcon.setImageResource(R.mipmap.bt_view_report_gray);
                leftBottomLayout.setEnabled(false);
                rightBottomLayout.setEnabled(false);
            } else if (diagnosisState == 4) {//审核
                if (!TextUtils.isEmpty(lockerName)) {
                    operatingDoctorLayout.setVisibility(View.VISIBLE);
                    String tipText = this.getString(R.string.doctor_auditing, lockerName);
                    operatingDoctorText.setText(tipText);
                }
                leftBottomLayout.setEnabled(false);
                rightBottomLayout.setEnabled(false);
                if ("audited_lock".equals(lockScene)) {
                    leftBottomLayout.setVisibility(View.VISIBLE);//左侧审核报告按钮显示
                    rightBottomLayout.setVisibility(View.VISIBLE);//右侧编辑报告按钮显示
                    leftBottomText.setText(R.string.review_report);
                    rightBottomText.setText(R.string.edit_report);
                } else {
                    leftBottomLayout.setVisibility(View.VISIBLE);//左侧审核报告按钮显示
                    rightBottomLayout.setVisibility(View.VISIBLE);//右侧审核报告按钮显示
                    rightBottomText.setText(R.string.audit_report);
                    rightBottomIcon.setImageResource(R.mipmap.audit_pacs_img);//右按钮 审核报告
                }
                leftBottomText.setText(R.string.review_report);
                leftBottomIcon.setImageResource(R.mipmap.bt_view_report_gray);
                leftBottomLayout.setEnabled(false);
                rightBottomLayout.setEnabled(false);
                if (!TextUtils.isEmpty(lockerName)) {
                    operatingDoctorLayout.setVisibility(View.VISIBLE);
                    String tipText = this.getString(R.string.doctor_auditing, lockerName);
                    operatingDoctorText.setText(tipText);
                }
            } else if (diagnosisState == 5) {//已审核
                leftBottomLayout.setVisibility(View.VISIBLE);//审核报告
                rightBottomLayout.setVisibility(View.VISIBLE);//签发报告
                rightBottomText.setText(R.string.issue_report);
                rightBottomIcon.setImageResource(R.mipmap.bt_issue_report);
                leftBottomText.setText(R.string.review_report);
                leftBottomIcon.setImageResource(R.mipmap.bt_view_report_gray);

                leftBottomLayout.setEnabled(false);//默认禁用
                rightBottomLayout.setEnabled(false);
            } else if (diagnosisState == 7) {//已诊断
                issueTimeLayout.setVisibility(View.VISIBLE);//仅已诊断显示
                issueTimeText.setText(studyEntity.getIssueTime());

                rightBottomLayout.setVisibility(View.VISIBLE);

                Logger.d(TAG, "getDcDoctorPermission():" + ApiAuthority.getDcDoctorPermission());
                if (ApiAuthority.getDcDoctorPermission()) {
                    rightBottomText.setText(R.string.edit_report);//编辑报告
                    rightBottomIcon.setImageResource(R.mipmap.icon_write_report);
                    leftBottomText.setText(R.string.review_report);
                    leftBottomIcon.setImageResource(R.mipmap.bt_view_report_gray);
                    leftBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    rightBottomText.setText(R.string.review_report);//审核报告
                    rightBottomIcon.setImageResource(R.mipmap.icon_write_report);
                    leftBottomLayout.setVisibility(View.GONE);
                }

                leftBottomLayout.setEnabled(false);//默认禁用
                rightBottomLayout.setEnabled(false);
                // Painted grey here; showReports repaints it with the enabled colour when reports
                // arrive.
                rightBottomLayout.setBackgroundColor(disabledColor);
            } else {
                leftBottomLayout.setVisibility(View.GONE);
                rightBottomLayout.setVisibility(View.GONE);
            }
        }
        //基本病例信息 数据项
        patientName.setText(studyEntity.getPatName());
        String age = studyEntity.getPatAge();
        // The formatted gender and the age are joined with a slash; for example a formatted gender
        // G and age 45Y give G/45Y.
        String gender = GenderFormatter.format(studyEntity.getPatGender());
        String genderAndAge = gender + "/" + age;
        patientAgeGender.setText(genderAndAge);
        modality.setText(studyEntity.getModality());
        hospitalName.setText(studyEntity.getHospitalName());
        patientNo.setText(studyEntity.getPatNo());
        studyNo.setText(studyEntity.getStudyNo());
        studyTime.setText(studyEntity.getStudyTime());
    }

    /**
     * Opens the report dialog behind the left button. The dialog is created once but gets the
     * latest reports, study, patient info and state on each show, so it reflects current data
     * rather than what existed at creation.
     */
    private void showReportList() {
        Logger.d(TAG, "mDiagnosisReportList size:" + reportList.size());
        Logger.d(TAG, "mDiagnosisReportList:" + reportList);
        if (reportDialog == null) {
            reportDialog = new ReportDialog(this, getContext());
        }
        reportDialog.setData(reportList, studyEntity, patDetailInfo, diagnosisState);
        reportDialog.show();
    }

    /**
     * Runs the action the right button currently shows, chosen by studyType, diagnosisState and
     * lockScene the same way updateDetailViews labelled it. Each action either opens the report
     * screen with the kept reportResult, or shows the loading dialog and asks a presenter, whose
     * answer arrives in a callback such as onReportSaved.
     */
    private void onBottomRightClick() {
        if (studyType == 0) {//申请诊断
            if (diagnosisState == 0) {//待申请
                if (hospitalSelectDialog == null) {
                    hospitalSelectDialog = new ApplyDiagnosisDialog(getContext());
                }
                // The dialog is created on first use and given the current hospital list and study
                // each time.
                hospitalSelectDialog.showForSeries(hospitalList, studyEntity);//显示申请单
            } else if (diagnosisState == 7) {//已诊断

                // Opens the first report received by showReports, which is also where this button
                // gets enabled.
                DiagnosisReportActivity.start(getContext(), firstReport, studyEntity, patDetailInfo, false);

            }
        } else {
            if (diagnosisState == 6) {//待诊断
                showLoading("");
                receivePresenter.receiveStudy(studyEntity.getStudyUuid(), studyEntity.getStudyId());
            } else if (diagnosisState == 1) {//诊断中 写报告
                showLoading("");//进入诊断报告界面填写报告
                reportPresenter.writeReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
            } else if (diagnosisState == 2) {//诊断中 编辑报告
                // With reported_lock, a kept result is reopened in mode 3, the save type
                // onReportSaved maps to the reported_lock scene. Otherwise the first report is
                // requested again for editing under the current lock scene.
                if ("reported_lock".equals(lockScene)) {//填写报告
                    if (reportResult != null) {
                        DiagnosisReportActivity.startForResult(this, reportResult, studyEntity, patDetailInfo, 3, 1);
                    } else {
                        if (firstReport != null) {
                            showLoading("");
                            reportPresenter.editReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode(), firstReport.getSeriesUuid(), firstReport.getInstanceUuid(), lockScene);
                        }
                    }
                } else {
                    // Without that lock, a kept result is reopened in mode 0; otherwise a new
                    // report is requested for writing.
                    if (reportResult != null) {
                        DiagnosisReportActivity.startForResult(this, reportResult, studyEntity, patDetailInfo, 0, 1);
                    } else {
                        showLoading("");//进入诊断报告界面填写报告
                        reportPresenter.writeReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
                    }
                }
            } else if (diagnosisState == 3) {//已报告 审核报告
                // Auditing needs the first report's series and instance uuids; with no report, the
                // click does nothing.
                if (firstReport != null) {
                    String instanceUuid = firstReport.getInstanceUuid();
                    String seriesUuid = firstReport.getSeriesUuid();
                    showLoading("");
                    reportPresenter.auditReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode(), seriesUuid, instanceUuid);
                }

            } else if (diagnosisState == 4) {//审核报告
                // audited_lock reopens a kept result in mode 3 or requests the first report for
                // editing. Otherwise a kept result is reopened in mode 1 or the first report is
                // requested for auditing.
                if ("audited_lock".equals(lockScene)) {
                    if (reportResult != null) {
                        DiagnosisReportActivity.startForResult(this, reportResult, studyEntity, patDetailInfo, 3, 1);
                    } else {
                        if (firstReport != null) {
                            showLoading("");
                            reportPresenter.editReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode(), firstReport.getSeriesUuid(), firstReport.getInstanceUuid(), lockScene);
                        }
                    }
                } else {
                    if (reportResult != null) {
                        DiagnosisReportActivity.startForResult(this, reportResult, studyEntity, patDetailInfo, 1, 1);
                    } else {
                        if (firstReport != null) {
                            String instanceUuid = firstReport.getInstanceUuid();
                            String seriesUuid = firstReport.getSeriesUuid();
                            showLoading("");
                            reportPresenter.auditReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode(), seriesUuid, instanceUuid);
                        }
                    }
                }
            } else if (diagnosisState == 5) {//已审核 签发报告
                // Issuing needs only the study identifiers.
                showLoading("");
                reportPresenter.issueReport(studyEntity.getStudyUuid(), studyEntity.getStudyId());
            } else if (diagnosisState == 7) {//已诊断 编辑报告 & 审核报告
                // The doctor permission decides between editing the issued report and only viewing
                // the report list.
                if (ApiAuthority.getDcDoctorPermission()) {//有权限的用户点击可以进入编辑报告(已签发状态)
                    showLoading(null);
                    reportPresenter.editReport(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode(), firstReport.getSeriesUuid(), firstReport.getInstanceUuid(), lockScene);

                } else {    //无权限的用户点击只能查看报告
                    if (reportDialog == null) {
                        reportDialog = new ReportDialog(this, getContext());
                    }
                    reportDialog.setData(reportList, studyEntity, patDetailInfo, diagnosisState);
                    reportDialog.show();
                }
            }
        }
    }

    /**
     * Asks reportPresenter to release the lock for the current lock scene, using the kept report's
     * series uuid or null when none is kept. The enabled states of both buttons are saved and both
     * are disabled until onUnlockResult answers.
     */
    private void unlockReport() {
        String seriesUuid = null;
        if (reportResult != null) {
            seriesUuid = reportResult.getSeriesUuid();
        }
        String studyId = studyEntity.getStudyId();
        String hospitalCode = studyEntity.getHospitalCode();
        String studyUuid = studyEntity.getStudyUuid();
        leftButtonWasEnabled = leftBottomLayout.isEnabled();
        rightButtonWasEnabled = rightBottomLayout.isEnabled();
        rightBottomLayout.setEnabled(false);
        leftBottomLayout.setEnabled(false);
        reportPresenter.unlockReport(seriesUuid, studyId, hospitalCode, studyUuid, lockScene);
    }

    /**
     * On success while visible, the kept report is dropped, a toast is shown and the unlock button
     * is hidden. Any success reloads the detail, which redraws the buttons. The saved enabled
     * states are restored only while visible; a hidden fragment keeps the buttons disabled until
     * the reload enables them.
     */
    @Override
    public void onUnlockResult(boolean result) {
        boolean visible = getUserVisibleHint();
        if (result && visible) {
            reportResult = null;
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.unlock_success, Toast.LENGTH_SHORT).show();
            }
            unlockReportButton.setVisibility(View.INVISIBLE);
        }
        if (result) {
            detailPresenter.loadStudyDetail(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
        }
        if (visible) {
            if (rightButtonWasEnabled) {
                rightBottomLayout.setEnabled(true);
            }
            if (leftButtonWasEnabled) {
                leftBottomLayout.setEnabled(true);
            }
        }
    }

    /**
     * Enables and colours the right button from a second-level permission code, for example
     * cd_study_rec for receiving. Without that permission the button is greyed out and disabled.
     */
    private void setRightButtonPermission(String code) {
        //判断右侧按钮权限
        if (ApiAuthority.getSecondApiPermission(code)) {
            rightBottomLayout.setBackgroundColor(enabledColor);
            rightBottomLayout.setEnabled(true);
        } else {
            rightBottomLayout.setBackgroundColor(disabledColor);
            rightBottomLayout.setEnabled(false);

        }
    }

    /**
     * 申请与接收时步骤的对应,与接口对应
     */
    private final int[] diagnosisStateToStep = {
            0, 1, 1,
            1, 1, 1,
            1, 2
    };

    /**
     * Maps receiving states to the seven-step bar. States 0..5 map to the same index, state 6
     * (waiting to be received) to the first step and state 7 (issued) to the last step, 6. State
     * 10 is handled separately.
     */
    private final int[] stateToStepIndex = {
            0, 1, 2,
            3, 4, 5,
            0, 6
    };

    /**
     * Image counts arrive as strings. Null or empty counts as 0 and "120" gives 120; other
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private int parseCount(String countString) {
        if (TextUtils.isEmpty(countString)) {
            return 0;
        }
        return Integer.parseInt(countString);
    }

    /**
     * 创建诊断病例详情页
     */
    public static DiagnosisStudyDetailFragment newInstance(SeriesEntity seriesEntity, int studyType) {
        // The study is stored as a Serializable argument and the type as an int, so both survive
        // fragment recreation and are read back in initData.
        DiagnosisStudyDetailFragment diagnosisStudyDetailFragment = new DiagnosisStudyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("diagnosis_study_bean", seriesEntity);
        bundle.putInt("diagnosis_study_type", studyType);
        diagnosisStudyDetailFragment.setArguments(bundle);
        return diagnosisStudyDetailFragment;
    }

    /**
     * Reads the arguments, creates the flow's presenters, starts the load chain with the patient
     * info and hospital info requests, and draws the views from the argument data. The reload
     * button also runs it, so reportPresenter and receivePresenter are only created when missing,
     * while applyPresenter and the step bar are rebuilt each time.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            studyEntity = (SeriesEntity) bundle.getSerializable("diagnosis_study_bean");
            studyType = bundle.getInt("diagnosis_study_type", 0);
            if (studyType == 0) {
                applyPresenter = new ApplyPresenterImpl(this);
            } else {
                if (reportPresenter == null) {
                    reportPresenter = new ReportPresenterImpl(this);
                }
                if (receivePresenter == null) {
                    receivePresenter = new ReceivePresenterImpl(this);
                }
            }
            // onPatInfoLoaded answers this request and then requests the study detail, so the rest
            // of the page follows from this call.
            detailPresenter.loadPatDetailInfo(studyEntity.getHospitalCode(), studyEntity.getStudyUuid(), studyEntity.getStudyId());
            hospitalPresenter.loadHospitalConfig(studyEntity.getHospitalCode());
            // Draws the buttons from the argument data before fresh data arrives; showStudyDetail
            // calls it again with the reloaded state.
            updateDetailViews();
        }
        Resources resources = getResources();
        notApplyText = resources.getString(R.string.not_apply);
        appliedText = resources.getString(R.string.applied);
        newApplicationText = resources.getString(R.string.new_application);
        notReportText = resources.getString(R.string.not_report);
        reportingText = resources.getString(R.string.reporting);
        reportedText = resources.getString(R.string.reported);
        auditingText = resources.getString(R.string.auditing);
        auditedText = resources.getString(R.string.audited);
        issuedText = resources.getString(R.string.issued);
        completedText = resources.getString(R.string.completed);
        // Cleared after the labels are read, so that setStepList, which keeps a list that already
        // has the expected size, builds the bar again with these labels instead of keeping the one
        // built by updateDetailViews above.
        stepList.clear();
        int state = studyEntity.getDiagnosisState();
        Logger.d(TAG, "diagnosisState:" + state);
        if (studyType == 0) {
            //申请时的步骤
            StepItem notApply = new StepItem(notApplyText, 1);
            StepItem applied = new StepItem(appliedText, 1);
            StepItem finished = new StepItem(completedText, 1);
            stepList.add(notApply);
            stepList.add(applied);
            stepList.add(finished);
            diagnosisStepView.setSteps(stepList);
            //申请诊断初始状态与接口的对应,步骤
            if (diagnosisStateToStep.length > state && state >= 0) {
                diagnosisStepView.setCurrentStep(diagnosisStateToStep[state]);
            }
        } else {
            if (stateToStepIndex.length > state && state >= 0) {//接收诊断状态影响底部导航与首次加载
                setStepList(true);
                diagnosisStepView.setCurrentStep(stateToStepIndex[state]);
            } else if (state == 10) {//当前病例医生放弃接收诊断任务
                setStepList(false);
                diagnosisStepView.setCurrentStep(1);
            }
        }
    }

    /**
     * Only inflates and wires the views; data loading starts in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis_study_detail, container, false);
        initViews(view);
        return view;
    }

    /**
     * Finds and wires the views, hides and disables both bottom buttons, attaches the adapters to
     * the shared lists and starts the loading animation. No data is requested here.
     */
    private void initViews(View view) {
        filmSizeText = view.findViewById(R.id.file_size);
        receiveTitleLayout = view.findViewById(R.id.rl_receive_diagnosis_title);
        unlockReportButton = view.findViewById(R.id.view_unlock_report);
        unlockReportButton.setOnClickListener(this);

        // 诊断状态 步骤
        diagnosisStepView = view.findViewById(R.id.hsv_diagnosis_status);
        hospitalLayout = view.findViewById(R.id.ll_hospital_parent);
        receiverHospitalLabel = view.findViewById(R.id.tv_receiver_hospital_name_label);//接收方医院label
        receiverHospitalName = view.findViewById(R.id.tv_receiver_hospital_name);
        //场景status !=0 才显示
        applyTimeLayout = view.findViewById(R.id.ll_apply_time);
        applyTimeText = view.findViewById(R.id.tv_apply_time);

        issueTimeLayout = view.findViewById(R.id.ll_issue_time);//仅已诊断状态显示
        issueTimeText = view.findViewById(R.id.tv_issue_time);

        operatingDoctorLayout = view.findViewById(R.id.ll_operating_doctor);
        operatingDoctorText = view.findViewById(R.id.tv_operating_doctor);
        patientName = view.findViewById(R.id.tv_patient_name);
        patientAgeGender = view.findViewById(R.id.tv_patient_age_and_gender);
        modality = view.findViewById(R.id.tv_modality);
        hospitalName = view.findViewById(R.id.tv_hospital);

        patientNo = view.findViewById(R.id.tv_patient_no);
        studyNo = view.findViewById(R.id.tv_study_num);
        studyTime = view.findViewById(R.id.tv_study_time);

        //申请单按钮
        applicationButton = view.findViewById(R.id.bt_application_form);
        //影像历史按钮
        studyHistoryButton = view.findViewById(R.id.bt_study_history);

        View screen = view.findViewById(R.id.bt_screen);
        screen.setOnClickListener(this);
        applicationButton.setOnClickListener(this);
        studyHistoryButton.setOnClickListener(this);

        patDetailInfoButton = view.findViewById(R.id.bt_pat_detail_info);
        patDetailInfoButton.setOnClickListener(this);

        additionLayout = view.findViewById(R.id.bt_addition);
        additionLayout.setOnClickListener(this);

        reportListView = view.findViewById(R.id.report_lv);
        reportTitleLayout = view.findViewById(R.id.report_title);
        reportSizeText = view.findViewById(R.id.report_size);
        reportLayout = view.findViewById(R.id.report_lv_layout);

        filmTitleLayout = view.findViewById(R.id.film_title);
        filmText = view.findViewById(R.id.film_tv);

        filmLayout = view.findViewById(R.id.film_layout);
        filmLayout.setOnClickListener(this);

        imageTitleLayout = view.findViewById(R.id.image_title);
        imageSizeText = view.findViewById(R.id.image_size);
        imageListView = view.findViewById(R.id.image_lv);
        imageLayout = view.findViewById(R.id.image_layout);

        // 配置颜色
        Context context = getContext();
        Resources resources = context.getResources();
        // Read once here and used by setRightButtonPermission and the state 7 branches.
        disabledColor = resources.getColor(R.color.pacs_study_detail_bottom_disable);
        enabledColor = resources.getColor(R.color.pacs_study_detail_bottom_enable);

        leftBottomLayout = view.findViewById(R.id.rl_bottom_left);
        leftBottomLayout.setOnClickListener(this);
        // Both bottom buttons start hidden and disabled. updateDetailViews decides what to show,
        // and the data callbacks decide when to enable them.
        leftBottomLayout.setEnabled(false);
        leftBottomLayout.setVisibility(View.GONE);
        leftBottomText = view.findViewById(R.id.tv_bottom_left);
        leftBottomIcon = view.findViewById(R.id.iv_bottom_left);

        rightBottomLayout = view.findViewById(R.id.rl_bottom_right);
        rightBottomLayout.setVisibility(View.GONE);
        rightBottomLayout.setEnabled(false);
        rightBottomLayout.setBackgroundColor(disabledColor);
        rightBottomLayout.setOnClickListener(this);
        rightBottomText = view.findViewById(R.id.tv_bottom_right);
        rightBottomIcon = view.findViewById(R.id.iv_bottom_right);

        imageAdapter = new ImageListAdapter(this.getContext(), imageSeries, imageJpegs, this.getActivity(), false);//主要访问传入的listData做显示
        reportAdapter = new ReportListAdapter(this.getContext(), reportSeries);
        reportListView.setAdapter(reportAdapter);
        imageListView.setAdapter(imageAdapter);

        // Turns the clicked report's source value into a display label, with null for unknown
        // sources. PDF reports open in the PDF viewer and other types in the report screen.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = null;
                // A position past the current list end is ignored.
                if (reportSeries.size() > position) {   // 怕出现数组越界
                    SeriesEntity.ReportSeriesBean reportSeriesBean = reportSeries.get(position);
                    String reportSourceStr = reportSeriesBean.getReportSource();
                    if (!TextUtils.isEmpty(reportSourceStr)) {

                        if (reportSourceStr.equals("FtReport")) {
                            title = "云PACS报告";
                        } else if (reportSourceStr.equals("QuadeRex")) {
                            title = "院内报告";
                        } else if (reportSourceStr.equals("FTDiagnosis")) {
                            title = "诊断中心报告";
                        }
                    }
                    Logger.d(TAG, "--------reportType------" + reportSourceStr);
                    if (reportSeriesBean.getReportType().equals("pdf")) {
                        ShowPDFActivity.start(DiagnosisStudyDetailFragment.this, reportSeriesBean, studyEntity.getHospitalCode());
                    } else {
                        ReportActivity.start(DiagnosisStudyDetailFragment.this, studyEntity, reportSeriesBean, null, title, reportSourceStr);
                    }
                }
            }
        });

        // Before opening a series, blocks with a storage message when free space is known and
        // below 1 GiB. Then, on network type 1, it shows the network warning unless this
        // fragment's flag or the stored app setting turns it off.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long free = FreeSpaceUtil.getAvailableSize();
                // A result of -1 skips the storage check; 1073741824 bytes is 1 GiB.
                if (free != -1 && free < 1073741824L) {//可用空间不足1G时提示
                    ConfirmDialog2 dialog = new ConfirmDialog2(getContext(), "", "手机内部储存空间不足", null, null);
                    dialog.show();
                    return;
                }

                int netType = NetworkUtil.getNetworkType(getContext());
                Boolean warningEnabled = PrefsUtils.get("app_setting", "app_setting_network_warning", true);
                // The clicked list and position are kept so onDialogConfirm can open the same series
                // when the warning dialog reports it was shown.
                if (netType == 1 && networkWarningEnabled && warningEnabled) {
                    clickedView = parent;
                    clickedPosition = position;
                    if (networkWarningDialog == null) {
                        networkWarningDialog = new NetworkWarningDialog(getContext());
                        networkWarningDialog.setListener(DiagnosisStudyDetailFragment.this);
                    }
                    networkWarningDialog.show();
                } else {
                    // The flag becomes true only on network type 1, for example when warnings are
                    // switched off in the stored setting, and false on any other network. It then
                    // reaches the image viewer as show_network_warning.
                    networkWarningEnabled = netType == 1;
                    onImageItemClicked(parent, position);
                }
            }
        });

        loadingView = view.findViewById(R.id.load_detail_anim);
        emptyView = view.findViewById(R.id.load_detail_empty);
        loadingImage = view.findViewById(R.id.load_empty_img_pro);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_detail_anim);
        loadingImage.startAnimation(animation);
        // The loading animation stays until showStudyDetail, updateStudy or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        //处理加载异常提示及重新加载
        View reLoad = view.findViewById(R.id.reload_detail_btn);
        // Runs the whole initData chain again, including new requests for patient and hospital
        // info.
        reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新初始化数据即网络刷新数据
                initData();
            }
        });
    }

    /**
     * Reloads the detail when another state is announced for the shown study, or for any status
     * while it is already issued (state 7). Both buttons stay disabled until the new data enables them.
     * needReload stays set until showStudyDetail runs, so onStart reloads again if that answer has
     * not arrived yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiagnosisStatusEvent event) {
        Logger.d(TAG, "DiagnosisReceiveStatusChangedEvent :" + event);
        Logger.d(TAG, "mDiagnosisState:" + diagnosisState);
        if (TextUtils.equals(event.getStudyId(), studyEntity.getStudyId())
                && (event.getStatus() != diagnosisState || diagnosisState == 7)) {
            needReload = true;
            rightBottomLayout.setEnabled(false);
            leftBottomLayout.setEnabled(false);
            //重新拉取病例状态
            detailPresenter.loadStudyDetail(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
        }
    }

    /**
     * Sent after the patient info was edited; reloading patient info also reloads the detail
     * through onPatInfoLoaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPatDetailInfoChanged(PatDetailInfoEvent event) {
        detailPresenter.loadPatDetailInfo(studyEntity.getHospitalCode(), studyEntity.getStudyUuid(), studyEntity.getStudyId());//修改病例信息成功的EventBus通知
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationImageUpdate event) {
        // Kept for the next start of the image viewer.
        locationUpdate = event;
    }

    /**
     * Only marks the page for reload and disables the buttons; the reload itself happens in
     * onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportRefresh(ReportRefreshEvent refreshEvent) {
        needReload = true;
        rightBottomLayout.setEnabled(false);
        leftBottomLayout.setEnabled(false);
    }


    /**
     * First entry of the latest non-empty report list. The edit, audit and view actions use its
     * series and instance uuids, and an empty list leaves the previous value in place.
     */
    private DiagnosisReportBean firstReport;

    /**
     * Enables the buttons that updateDetailViews left disabled, now that reports exist. The
     * applying side checks the report-info permission. The receiving side checks the audit
     * permission in states 3 and 4 and the multi-issue permission in state 5, while states 7 and 2
     * are enabled without a check. In states 2 and 4 the right button is then disabled again if
     * the logged-in user is not the lock holder. An empty or null list only disables the left
     * button.
     */
    @Override
    public void showReports(List<DiagnosisReportBean> beans) {
        reportList = beans;
        if (beans != null && beans.size() > 0) {
            firstReport = beans.get(0);
            if (studyType == 0) {
                setRightButtonPermission("cd_diagnosis_rpt_getinfo");
            } else {
                if (diagnosisState == 3 || diagnosisState == 4) {
                    setRightButtonPermission("cd_diagnosis_rpt_audit");
                    leftBottomLayout.setEnabled(true);
                } else if (diagnosisState == 5) {
                    setRightButtonPermission("cd_diagnosis_studies_multi_issue");
                    leftBottomLayout.setEnabled(true);
                } else if (diagnosisState == 7) {//已诊断
                    leftBottomLayout.setEnabled(true);
                    rightBottomLayout.setEnabled(true);
                    rightBottomLayout.setBackgroundColor(enabledColor);
                } else if (diagnosisState == 2) {//写报告
                    rightBottomLayout.setEnabled(true);
                    if ("reported_lock".equals(lockScene)) {
                        leftBottomLayout.setEnabled(true);
                    } else {
                        // Without reported_lock, state 2 does not offer the left review button.
                        leftBottomLayout.setVisibility(View.GONE);
                    }
                }
            }
            Context context = getContext();
            if (context != null) {
                // Only the lock holder may continue writing or auditing; a non-empty user id that
                // differs from the locker id disables the action.
                if (diagnosisState == 2 || diagnosisState == 4) {
                    String lockUserId = studyEntity.getLockerId();
                    String userId = UserShared.getUserInfo(context).getUserId();
                    if (!TextUtils.isEmpty(userId) && !userId.equals(lockUserId)) {
                        rightBottomLayout.setEnabled(false);
                    }
                }
            }
        } else {//什么都做不了
            leftBottomLayout.setEnabled(false);
        }
    }

    /**
     * Applies the fresh detail. The series request goes out first, even when series is null.
     * Status, lock and issue fields are then copied into studyEntity, while patient and exam
     * fields are only overwritten by non-empty values. After that, updateDetailViews redraws, the
     * first report series triggers loadReports, and the unlock button appears when the logged-in
     * user holds the lock in state 2 or 4.
     */
    @Override
    public void showStudyDetail(SeriesEntity series) {
        Logger.d(TAG, "showDiagnosisStudyDetails:" + series);
        dismissLoading();
        needReload = false;
        if (studyEntity != null) {
            detailPresenter.loadSeries(studyEntity.getStudyId(), studyEntity.getStudyUuid(), studyEntity.getHospitalCode());
        }
        if (series == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        int status = series.getStatus();
        Logger.d(TAG, "showDiagnosisStudyDetails DiagnosisState:" + status);
        // Stored before updateDetailViews, which copies it into diagnosisState.
        studyEntity.setDiagnosisState(status);
        String bodyPart = series.getExamBodyPart();
        String examItem = series.getExamItem();
        String patName = series.getPatName();
        String patAge = series.getPatAge();
        String patGender = series.getPatGender();
        String studyNo = series.getStudyNo();

        studyEntity.setLockScene(series.getLockScene());
        studyEntity.setLockerId(series.getLockerId());
        studyEntity.setLockerName(series.getLockerName());
        studyEntity.setIssueTime(series.getIssueTime());
        studyEntity.setAttach(series.getAttach());

        if (!TextUtils.isEmpty(bodyPart)) {
            studyEntity.setExamBodyPart(bodyPart);
        }
        if (!TextUtils.isEmpty(examItem)) {
            studyEntity.setExamItem(examItem);
        }
        if (!TextUtils.isEmpty(patName)) {
            studyEntity.setPatName(patName);
        }
        if (!TextUtils.isEmpty(patAge)) {
            studyEntity.setPatAge(patAge);
        }
        if (!TextUtils.isEmpty(patGender)) {
            studyEntity.setPatGender(patGender);
        }
        if (!TextUtils.isEmpty(studyNo)) {
            studyEntity.setStudyNo(studyNo);
        }
        updateDetailViews();

        // Only the first report series is used to request the reports that showReports receives.
        List<SeriesEntity.ReportSeriesBean> reportSeries = series.getReportSeries();
        if (reportSeries != null && reportSeries.size() > 0) {
            SeriesEntity.ReportSeriesBean reportSeriesBean = reportSeries.get(0);
            if (reportSeriesBean != null) {
                reportSeriesUuid = reportSeriesBean.getSeriesUuid();
                String hospitalCode = studyEntity.getHospitalCode();
                detailPresenter.loadReports(reportSeriesUuid, hospitalCode);
            }
        }

        // In state 1 the write button is enabled here from the write permission, whether or not
        // reports exist.
        if (studyType == 1) {//接收诊断
            if (diagnosisState == 1) {//已接收
                setRightButtonPermission("cd_diagnosis_rpt_write");
            }
        }

        Context context = getContext();
        if (context != null) {
            if (diagnosisState == 2 || diagnosisState == 4) {
                String lockUserId = studyEntity.getLockerId();
                String userId = UserShared.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId) && userId.equals(lockUserId)) {
                    // 当前用户持有锁时显示解锁按钮
                    unlockReportButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces studyEntity with the full series object and refills the report, image and film
     * lists, requesting a thumbnail for each image series. It then requests the study history,
     * application form and addition info, which arrive in showStudyHistory, showApplicationForm
     * and showAdditionInfo.
     */
    @Override
    public void updateStudy(SeriesEntity series) {
        if (series == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Receiver, receiver hospital name, apply time, issue time, the diagnosis state and the
        // lock are carried over from the previous entity, so later redraws and the report steps
        // keep these values after the swap.
        SeriesEntity previousStudy = studyEntity;
        studyEntity = series;
        series.setReceiver(previousStudy.getReceiver());
        series.setReceiverHospitalName(previousStudy.getReceiverHospitalName());
        series.setApplyTime(previousStudy.getApplyTime());
        series.setIssueTime(previousStudy.getIssueTime());
        series.setDiagnosisState(previousStudy.getDiagnosisState());
        series.setLockScene(previousStudy.getLockScene());
        series.setLockerId(previousStudy.getLockerId());
        series.setLockerName(previousStudy.getLockerName());

        reportSeries.clear();
        // This local list shadows the field of the same name; the field is reached through
        // this.reportSeries.
        List<SeriesEntity.ReportSeriesBean> reportSeries = studyEntity.getReportSeries();
        if (reportSeries != null) {
            this.reportSeries.addAll(reportSeries);
        }
        int len = this.reportSeries.size();
        if (len > 0) {
            reportLayout.setVisibility(View.VISIBLE);
            reportTitleLayout.setVisibility(View.VISIBLE);
            // For example, three reports give 共3份.
            reportSizeText.setText("共" + len + "份");
        } else {
            reportLayout.setVisibility(View.GONE);
            reportTitleLayout.setVisibility(View.GONE);
        }
        reportAdapter.notifyDataSetChanged();

        int imageCount = 0;//总图像数量
        String hospitalCode = studyEntity.getHospitalCode();
        String studyUuid = studyEntity.getStudyUuid();
        // Series without an icon key get their first image through loadImageList and
        // onImageResult; the others load their icon through putImageJpeg. Counts add up, so series
        // counted "120" and "" give 120.
        for (SeriesEntity.ImageSeriesBean imageSeriesBean : series.getImageSeries()) {
            if (StringUtils.isEmpty(imageSeriesBean.getIconKey())) {
                detailPresenter.loadImageList(imageSeriesBean, hospitalCode, studyUuid);
            } else {
                detailPresenter.loadSeriesIcon(imageSeriesBean.getIconKey(), hospitalCode, studyUuid, imageSeriesBean.getSeriesUuid(), imageSeriesBean.getSeriesId(), studyEntity.getDownloadDomain(), studyEntity.getUrlReplaceStr());
            }

            imageCount += parseCount(imageSeriesBean.getImageCount());
        }
        imageSeries.clear();
        imageSeries.addAll(studyEntity.getImageSeries());

        if (imageSeries.size() > 0) {
            imageTitleLayout.setVisibility(View.VISIBLE);
            imageSizeText.setVisibility(View.VISIBLE);
            // For example, 2 series holding 120 images give 2序列  共120张.
            imageSizeText.setText(imageSeries.size() + "序列  共" + imageCount + "张");
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageTitleLayout.setVisibility(View.GONE);
            imageSizeText.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();
        filmSeries.clear();
        filmSeries.addAll(studyEntity.getFilmSeries());

        // Film rows are hidden when no film series exist; otherwise both count labels get the same
        // formatted text.
        if (filmSeries.size() == 0) {//胶片要隐藏
            filmLayout.setVisibility(View.GONE);
            filmTitleLayout.setVisibility(View.GONE);
        } else {
            filmLayout.setVisibility(View.VISIBLE);
            filmTitleLayout.setVisibility(View.VISIBLE);
            String showText = getString(R.string.film_total_size, filmSeries.size());
            filmSizeText.setText(showText);
            filmText.setText(showText);
        }

        // Same state 1 write-permission step as in showStudyDetail, applied again after the series
        // data is in place.
        if (studyType == 1) {//接收诊断
            if (diagnosisState == 1) {//已接收
                setRightButtonPermission("cd_diagnosis_rpt_write");
            }
        }
        //加载影像历史
        studyHistoryPresenter.loadStudyHistory(hospitalCode, studyUuid, studyEntity.getStudyTime());
        detailPresenter.loadApplicationForm(series);
        detailPresenter.loadAdditionInfo(studyEntity);
    }

    /**
     * Builds the progress bar steps. true gives the seven receiving steps with small, scrollable
     * labels, and false the three steps used for an abandoned receive. A list already of the
     * target size is kept, so repeated calls do nothing and only a switch between the two rebuilds
     * the bar.
     */
    private void setStepList(boolean receiveDiagnosis) {
        Logger.d(TAG, "setReceiveDiagnosisStatusStepList:" + receiveDiagnosis);
        if (receiveDiagnosis) {//接收诊断
            if (stepList.size() == 7) {
                return;
            }
            stepList.clear();
            StepItem apply = new StepItem(newApplicationText, 1);
            StepItem notReport = new StepItem(notReportText, 1);
            StepItem reporting = new StepItem(reportingText, 1);
            StepItem reported = new StepItem(reportedText, 1);
            StepItem auditing = new StepItem(auditingText, 1);
            StepItem audited = new StepItem(auditedText, 1);
            StepItem issued = new StepItem(issuedText, 1);
            stepList.add(apply);
            stepList.add(notReport);
            stepList.add(reporting);
            stepList.add(reported);
            stepList.add(auditing);
            stepList.add(audited);
            stepList.add(issued);
            diagnosisStepView.setSteps(stepList);
            // Seven labels need a smaller text and horizontal scrolling to fit.
            diagnosisStepView.setTextSize(5);
            diagnosisStepView.setScrollEnabled(true);
        } else {
            if (stepList.size() == 3) {
                return;
            }
            stepList.clear();
            StepItem apply = new StepItem("新申请", 1);
            StepItem notReport = new StepItem("已转诊", 1);
            StepItem issued = new StepItem("已签发", 1);
            stepList.add(apply);
            stepList.add(notReport);
            stepList.add(issued);
            diagnosisStepView.setSteps(stepList);
        }
    }

    @Override
    public void onImageResult(SeriesEntity.ImageSeriesBean imageSeries, List<ImageListResponse.ImageListEntity> entityList) {
        // Uses the JPEG of the first image in the returned list as the thumbnail, keyed by series
        // id in the map shared with the adapter.
        imageJpegs.put(imageSeries.getSeriesId(), entityList.get(0).getImageResult().getJpeg());
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void putImageJpeg(String seriesId, String seriesUrl) {
        // Stores the loaded icon URL for the series and redraws the list.
        imageJpegs.put(seriesId, seriesUrl);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a series in the image viewer. If the study must first be restored from archive, the
     * restore request carries the series instead, and onRestoreResult opens it on success.
     */
    private void openImage(SeriesEntity.ImageSeriesBean currentSeries) {
        if (studyEntity.isNeedRestore()) {//云存储归档后需要先恢复
            ArrayList<IPatientInfoPresenter.Restore> restores = new ArrayList<>();
            IPatientInfoPresenter.Restore restore = new IPatientInfoPresenter.Restore();
            restore.setHospitalCode(studyEntity.getHospitalCode());
            restore.setStudyId(studyEntity.getStudyId());
            restore.setStudyUuid(studyEntity.getStudyUuid());
            restores.add(restore);
            showLoading("");
            detailPresenter.restore(restores, currentSeries);
        } else {
            Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("extra_series_id", currentSeries.getSeriesId());
            intent.putExtra("extra_series_uuid", currentSeries.getSeriesUuid());
            intent.putExtra("grpcAddressHost", grpcAddress);
            intent.putExtra("extra_study_entity", studyEntity);
            intent.putExtra("location_data", locationUpdate);
            // can_ko and can_save_pr are both turned off for the viewer opened from this page.
            intent.putExtra("can_ko", false);
            intent.putExtra("can_save_pr", false);
            intent.putExtra("show_network_warning", networkWarningEnabled);
            startActivity(intent);
        }
    }

    /**
     * Reads the series from the adapter at the clicked position. One particular hospital code
     * opens the study in a web view with the position; all others use the native viewer.
     */
    private void onImageItemClicked(AdapterView<?> parent, int position) {
        SeriesEntity.ImageSeriesBean currentSeries = (SeriesEntity.ImageSeriesBean) parent.getItemAtPosition(position);
        if (currentSeries != null) {//非Null
            //该医院用H5浏览DICOM
            if (studyEntity.getHospitalCode().equals("02103982")) {
                CommonWebView.start((BaseActivity) getActivity(), studyEntity.getHospitalCode(), studyEntity.getStudyUuid(), studyEntity.getStudyId(), String.valueOf(position));
            } else {
                openImage(currentSeries);
            }
        }
    }

    @Override
    public void onAuthorizationChecked(SeriesItemHolder holder, boolean isAuthorization) {
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showStudyHistory(List<StudyHistoryBean> list) {
        if (list != null && list.size() > 0) {
            int count = list.size();
            String studyUuid = studyEntity.getStudyUuid();
            if (studyUuid != null) {
                for (int i = (count - 1); i >= 0; i--) {
                    StudyHistoryBean item = list.get(i);
                    if (studyUuid.equals(item.getStudyUuid())) {
                        list.remove(item);
                    }
                }
            }
            if (list.size() > 0) {
                studyHistoryList = new ArrayList<>(list);
                studyHistoryButton.setEnabled(true);
            }
        } else {
            studyHistoryButton.setEnabled(false);
        }
    }

    @Override
    public void setTransferEnabled(boolean canTransfer) {
    }

    @Override
    public void onRestoreResult(boolean result, SeriesEntity.ImageSeriesBean series) {
        dismissLoading();
        if (result) {//应该只修改一次即可
            studyEntity.setNeedRestore(false);
            openImage(series);
        } else {
            if (archivedDialog == null) {
                archivedDialog = new ConfirmDialog2(getContext(), null, "影像文件已归档，需要重新获取，\n请3-5分钟后继续查看", null, null);
            }
            archivedDialog.show();
        }
    }

    @Override
    public void onDialogConfirm(Dialog dialog) {
        if (dialog == networkWarningDialog) {
            onImageItemClicked(clickedView, clickedPosition);
            networkWarningEnabled = false;
        }
    }

    @Override
    public void onDialogDismissed(Dialog dialog) {
        if (dialog == networkWarningDialog) {
            networkWarningEnabled = true;
        } else if (dialog == cacheWarningDialog) {
            CacheSettingsActivity.start(this);
        }
    }

    /**
     * Computes the state the study enters after the report action and the matching lock scene,
     * then opens the report screen for result and posts that state. For example, state 3 with save
     * type 3 becomes 2 with reported_lock, and other types become 4 with audit_lock; state 5 with
     * type 3 becomes 4 with audited_lock. The state is only posted, not stored, so onEvent reloads
     * only when it differs from the current one or is 7.
     */
    @Override
    public void onReportSaved(DiagnosisReportBean result, int saveType, String toastMsg) {
        dismissLoading();
        if (result != null) {
            int state = studyEntity.getDiagnosisState();//病例状态
            switch (state) {
                case 1:
                    state = 2;
                    studyEntity.setLockScene("report_lock");
                    break;
                case 3:
                    if (saveType == 3) {
                        state = 2;
                        studyEntity.setLockScene("reported_lock");
                    } else {
                        state = 4;
                        studyEntity.setLockScene("audit_lock");
                    }
                    break;
                case 5:
                    if (saveType != 3) {
                        studyEntity.setLockScene("audit_lock");
                    } else {
                        state = 4;
                        studyEntity.setLockScene("audited_lock");
                    }
                    break;
                case 2:
                    if (saveType == 3) {
                        studyEntity.setLockScene("reported_lock");
                    } else {
                        studyEntity.setLockScene("report_lock");
                    }
                    state = 2;
                    break;
                case 4:
                    if (saveType == 3) {
                        studyEntity.setLockScene("audited_lock");
                    } else {
                        studyEntity.setLockScene("audit_lock");
                    }
                    state = 4;
                    break;
                case 7:
                    state = 7;
                    break;
                default:
                    break;
            }


            // The report's fields are filled from the study and the patient info before the screen
            // opens.
            result.replaceReportField(studyEntity);
            result.replaceReportField(patDetailInfo);

            DiagnosisReportActivity.startForResult(this, result, studyEntity, patDetailInfo, saveType, 1);//跳转至诊断报告界面
            EventBus.getDefault().post(new DiagnosisStatusEvent(studyEntity.getStudyId(), state));//病例列表刷新
        }
    }

    @Override
    public void onPatInfoLoaded(PatDetailInfoBean bean) {
        patDetailInfo = bean;
        if (bean != null) {
            patDetailInfoButton.setEnabled(true);
        }
        detailPresenter.loadStudyDetail(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
    }

    @Override
    public void onPatInfoUpdated(PatDetailInfoBean bean) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void showHospitals(List<SearchHospitalBean> hospitalList) {
        Logger.d(TAG, "hospitalBeanList:" + hospitalList);
        if (diagnosisState == 0) {
            //未申请  右下角会显示
            leftBottomLayout.setVisibility(View.GONE);
            rightBottomLayout.setVisibility(View.VISIBLE);
            rightBottomText.setText(R.string.apply_for_remote_diagnosis);
            rightBottomIcon.setImageResource(R.mipmap.bt_apply_for_remote_diagnosis);

            setRightButtonPermission("cd_studies_report_apply");
        }
        this.hospitalList.clear();
        if (hospitalList != null) {
            this.hospitalList.addAll(hospitalList);
        }
    }

    @Override
    public void showAdditionInfo(List<? extends AdditionInfoBean> list) {
        if (list != null && list.size() > 0) {
            additionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showApplicationForm(ApplicationFormBean result) {
        if (result != null) {
            applicationForm = result;
            applicationButton.setEnabled(true);
        } else {
            applicationButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needReload) {
            if (studyEntity != null) {
                detailPresenter.loadStudyDetail(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
                needReload = false;
            }
        }
        long freeSpace = FreeSpaceUtil.getAvailableSize();
        if (freeSpace != -1 && freeSpace < 1073741824L) {//可用空间不足1G时提示
            Context context = getContext();
            if (context != null) {
                ConfirmDialog2 dialog = new ConfirmDialog2(context, "", "手机内部储存空间不足", null, null);
                dialog.show();
            }
            return;
        }
        //缓存超过阈值时提示
        Boolean cacheWarning = PrefsUtils.get("app_setting", "app_setting_cache_warning", false);
        if (cacheWarning != null && cacheWarning) {
            // -1 or null means no threshold is stored yet; the first entry of cacheThresholds
            // becomes the default and is saved.
            Long threshold = PrefsUtils.get("app_setting", "app_setting_cache_threshold", -1L);
            if (threshold == null) {
                threshold = -1L;
            }
            if (threshold == -1) {
                threshold = BaseConfig.cacheThresholds[0];
                PrefsUtils.put("app_setting", "app_setting_cache_threshold", threshold);
            }
            long cacheUsedSize = FileUtils.getCacheSize();
            Context context = getContext();
            // Warns from 98% of the threshold; a threshold of 1000 warns at a cache size of 980 or
            // more.
            if (cacheUsedSize >= (threshold * 0.98f) && context != null) {//达到阈值的98%即提示
                if (cacheWarningDialog == null) {
                    cacheWarningDialog = new CacheWarningDialog(context);
                    cacheWarningDialog.setListener(this);
                }
                // The dialog is created once and not shown again while it is already showing.
                if (!cacheWarningDialog.isShowing()) {
                    cacheWarningDialog.show();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view may be created again while the fragment lives on; it stays registered until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (detailPresenter == null) {
            detailPresenter = new DetailPresenterImpl(this);
            studyHistoryPresenter = new StudyHistoryPresenter(this);
            additionPresenter = new AdditionPresenter();
            additionPresenter.attachView(this);
        }
        hospitalPresenter = new ReportInfoPresenter(this, true);
        initData();
    }


    @Override
    public void setGrpcAddress(String grpcAddress) {
        this.grpcAddress = grpcAddress;
    }

    /**
     * Consumes the back press while a report from the report screen is kept, asking first.
     * Confirming unlocks the report, forgets it and finishes the activity; cancelling only closes
     * the dialog. Returns false otherwise, so the caller handles back as usual.
     */
    public boolean handleBackPressed() {
        if (reportResult != null) {
            // 当前界面有锁，返回时提示
            if (exitDialog == null) {
                exitDialog = new ConfirmDialog2(getContext(), "退出检查详情", "离开当前页面，则放弃报告修改", "确定", "取消");
                exitDialog.setSelectListener(new SelectListener() {
                    @Override
                    public void selectCancel() {
                        exitDialog.dismiss();
                    }

                    @Override
                    public void selectSure() {
                        unlockReport();
                        exitDialog.dismiss();
                        reportResult = null;
                        getActivity().finish();
                    }
                });
            }
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StudyEvent studyEvent) {
        if (studyEvent.getStatus() == diagnosisState || !TextUtils.equals(studyEvent.getStudyId(), studyEntity.getStudyId())) {
            // no need to refresh, or another study's event
            return;
        }
        rightBottomLayout.setEnabled(false);
        leftBottomLayout.setEnabled(false);
        reportResult = null;
        detailPresenter.loadStudyDetail(studyEntity.getStudyUuid(), studyEntity.getStudyId(), studyEntity.getHospitalCode());
    }
}

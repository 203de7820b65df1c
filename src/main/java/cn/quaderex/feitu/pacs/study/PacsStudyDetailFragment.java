/*
 * Shows one PACS study on a detail screen: a patient header, a five-step report-status bar, lists
 * of report, image and film series, and a bottom action button whose label, icon and enabled state
 * follow the study status and lock scene. The study arrives as a serialized fragment argument.
 * onViewCreated builds the presenters, and loadStudy asks them for the detail, additions and
 * report list. The presenters answer through the view callbacks (updateStudy, showStudyDetail,
 * onPacsReportsLoaded, setDraftReport and others), which fill the fields that the report launchers
 * read later. EventBus events and activity results set needRefresh, and onResume reloads the study
 * whenever it is set.
 */
package cn.quaderex.feitu.pacs.study;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import cn.quaderex.common2.util.FreeSpaceUtil;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.adapter.ImageListAdapter;
import cn.quaderex.feitu.adapter.ReportListAdapter;
import cn.quaderex.feitu.adapter.SeriesItemHolder;
import cn.quaderex.feitu.activity.AdditionActivity;
import cn.quaderex.feitu.activity.ApplicationFormDetailsActivity;
import cn.quaderex.feitu.activity.CommonWebView;
import cn.quaderex.feitu.activity.PatInfoActivity;
import cn.quaderex.feitu.activity.FilmActivity;
import cn.quaderex.feitu.activity.ReportActivity;
import cn.quaderex.feitu.activity.ScreenActivity;
import cn.quaderex.feitu.activity.ShowPDFActivity;
import cn.quaderex.feitu.activity.StudyHistoryActivity;
import cn.quaderex.feitu.activity.pacs.PacsReportActivity;
import cn.quaderex.feitu.activity.setting.CacheSettingsActivity;
import cn.quaderex.feitu.mvp.presenter.StudyHistoryPresenter;
import cn.quaderex.feitu.mvp.presenter.StudyPresenterImpl;
import cn.quaderex.feitu.mvp.presenter.UnlockPresenter;
import cn.quaderex.feitu.mvp.presenter.AdditionPresenter;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.view.PatientInfoView;
import cn.quaderex.feitu.mvp.view.ReportListView;
import cn.quaderex.feitu.mvp.view.PacsReportView;
import cn.quaderex.feitu.mvp.view.ImageListView;
import cn.quaderex.feitu.ui.NetworkUtil;
import cn.quaderex.feitu.presenter.contract.AdditionContract;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.feitu.presenter.contract.StudyContract;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.feitu.presenter.contract.UnlockContract;
import cn.quaderex.feitu.presenter.contract.StudyHistoryContract;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.CacheWarningDialog;
import cn.quaderex.feitu.view.NetworkWarningDialog;
import cn.quaderex.feitu.view.ReportListDialog;
import cn.quaderex.feitu.view.dialog.AddressListener;
import cn.quaderex.listener.SelectListener;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.util.FileUtils;
import cn.quaderex.util.StringUtils;
import cn.quaderex.image.ImageActivity;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.PacsReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.utils.event.LocationImageUpdate;
import cn.quaderex.utils.event.PacsStatusEvent;
import cn.quaderex.utils.event.PatDetailInfoEvent;
import cn.quaderex.utils.event.ReportRefreshEvent;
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

/**
 * Serves as the view for several presenters at once. Every callback writes into the same fields
 * (study, pacsStatus, pacsReports, draftReport, the bottom-button state), so the order in which
 * the asynchronous answers arrive decides what the screen shows.
 */
public class PacsStudyDetailFragment extends BaseFragment
        implements PacsReportView, ReportListView, View.OnClickListener, AddressListener, ImageListView,
        StudyDetailView, PatientInfoView {
    private static final String TAG = PacsStudyDetailFragment.class.getSimpleName();
    /**
     * Holds the list and row tapped when the network warning dialog opened, so that
     * onDialogConfirm can look up and open the same series after the user confirms.
     */
    private AdapterView<?> pendingItemView;
    private int imagePosition;

    /**
     * Created in onViewCreated before loadStudy runs. Every load method below assumes these
     * presenters already exist.
     */
    private StudyContract studyPresenter;
    private UnlockContract unlockPresenter;
    private Button historyButton;
    private TextView patientName;
    private TextView modality;
    private TextView hospitalName;
    private TextView patientNo;
    private TextView patientAgeGender;
    private TextView studyNo;
    private TextView studyTime;
    private View patDetailButton;
    private Button applicationButton;
    /**
     * Holds the report currently being edited or audited. It is replaced from the activity result
     * with request code 1 and cleared on a status event, a successful unlock, confirmed exit and
     * onDestroy. When it is null, some launchers take the series and instance UUIDs from the first
     * entry of pacsReports instead.
     */
    private PacsReportBean pacsReport;
    private PatDetailInfoBean patDetailInfo;
    private AdditionContract additionPresenter;
    private View additionButton;
    private ListView reportList;
    private ImageListAdapter imageAdapter;
    private ReportListAdapter reportAdapter;
    private ListView imageList;
    /**
     * imageSeries and reportSeries are handed by reference to the adapters in initViews. updateStudy
     * therefore clears and refills them in place, because assigning a new list would leave the
     * adapters drawing the old one.
     */
    private List<SeriesEntity.ImageSeriesBean> imageSeries = new ArrayList<>();
    private List<SeriesEntity.ReportSeriesBean> reportSeries = new ArrayList<>();
    private List<SeriesEntity.FilmSeriesBean> filmSeries = new ArrayList<>();
    /**
     * Reused by the three setSteps methods. Each one clears it before adding its five items.
     */
    private List<StepItem> stepItems = new ArrayList<>();
    /**
     * Filled by setGrpcAddress and passed to ImageActivity under "grpcAddressHost". It stays empty
     * until the presenter supplies a host.
     */
    private String grpcAddress = "";
    private HorizontalStepView stepView;
    /**
     * Starts as the argument copy, is replaced wholesale in updateStudy, and is patched field by
     * field in showStudyDetail and onPacsStatusChanged.
     */
    private SeriesEntity study;
    private View reportLayout;
    private View reportTitle;
    private View imageTitle;
    private View filmTitle;
    private View imageLayout;
    private View writeReportView;
    private int disabledColor;
    private int enabledColor;
    private TextView reportSizeText;
    private TextView imageSizeText;
    private TextView filmSizeText;
    private TextView filmText;
    private ImageView loadingImage;
    private View loadingView;
    private View emptyView;
    private ImageView bottomButtonIcon;
    private TextView bottomButtonText;
    /**
     * Maps thumbnail URLs by series id (from onImageResult and putImageJpeg). The image adapter
     * shares this map, so a put followed by notifyDataSetChanged
     * is enough to redraw.
     */
    private Map<String, String> iconUrls = new HashMap<>();
    /**
     * reporting is set by a PacsStatusEvent with status 1 and auditing by status 3. Both are
     * cleared by status 2 or 4 or by a successful unlock. While either is true, handleExit asks
     * for confirmation and unlocks before finishing.
     */
    private boolean reporting = false;
    private boolean auditing = false;
    /**
     * Requested only when the loaded detail carries draft flag "1", and reset to null at the start
     * of every showStudyDetail. Each report launcher merges it into pacsReport before starting
     * the editor.
     */
    private PacsReportBean draftReport;
    private ConfirmDialog2 archivedDialog;

    /**
     * Opens the editor for a report locked in a reported or audited scene. The last argument is
     * true in status 3 when no loaded report has status 4 or 5, and true in status 1 when at least
     * one report has status 2. It is false in every other status. Example: status 3 with two
     * reports of status 2 gives an empty audited list, so the flag is true.
     */
    private void startEditReport() {
        Logger.d(TAG, "mPacsReportBeanResult == null: " + (pacsReport == null));

        Logger.d(TAG, "mPatDetailInfoBean:" + patDetailInfo);

        String instanceUUid = null;
        String seriesUUid = null;

        List<PacsReportBean> tempUnAuditedList = new ArrayList<>();
        List<PacsReportBean> tempAuditedList = new ArrayList<>();
        // Sorts the loaded reports into a status 2 bucket and a status 4-or-5 bucket. Only the
        // bucket sizes are used below. Reports not loaded yet count as none.
        for (PacsReportBean pacsReportBean : pacsReports == null ? new ArrayList<PacsReportBean>() : pacsReports) {
            if (pacsReportBean.getStatus() == 2) {
                tempUnAuditedList.add(pacsReportBean);
            } else if (pacsReportBean.getStatus() == 4 || pacsReportBean.getStatus() == 5) {
                tempAuditedList.add(pacsReportBean);
            }
        }
        // The UUIDs come from the current report, or from the first loaded report when there is
        // no current report.
        if (pacsReport != null) {
            instanceUUid = pacsReport.getInstanceUuid();
            seriesUUid = pacsReport.getSeriesUuid();
        } else {
            if (pacsReports != null && pacsReports.size() > 0) {
                PacsReportBean pacsReportBean = pacsReports.get(0);
                instanceUUid = pacsReportBean.getInstanceUuid();
                seriesUUid = pacsReportBean.getSeriesUuid();
            }
        }
        Log.d(TAG, "----------------------------editReport-----");
        // An existing report keeps its object but takes the draft's finding and conclusion and
        // gets draft flag "1". With no report, the draft itself becomes the report. This runs
        // after the UUID lookup, so that lookup still saw the pre-merge state.
        if (draftReport != null) {
            if (pacsReport != null) {
                pacsReport.setFinding(draftReport.getFinding());
                pacsReport.setConclusion(draftReport.getConclusion());
                pacsReport.setDraftFlag("1");
            } else {
                pacsReport = draftReport;
            }
        }

        boolean needShowDefaultFindings = false;
        if (pacsStatus == 3) {
            needShowDefaultFindings = tempAuditedList.size() == 0;

        } else if (pacsStatus == 1) {
            needShowDefaultFindings = tempUnAuditedList.size() > 0;
        }
        // Request code 1 is the one onActivityResult checks to pick up the returned report.
        PacsReportActivity.startOperateReportForResult(PacsStudyDetailFragment.this, pacsReport, study,
                patDetailInfo, instanceUUid, seriesUUid, 1, needShowDefaultFindings);
    }

    /**
     * Draws the header from the argument right away, then sets reloading so that a report result
     * arriving during the load cannot set needRefresh. Clearing networkWarningDue makes the
     * mobile-network warning appear again for every series after a reload. The reload button in
     * initViews also calls this.
     */
    private void loadStudy() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            study = (SeriesEntity) arguments.getSerializable("pacs_series");
            refreshStudyView();
            reloading = true;
            studyPresenter.loadStudy(study.getHospitalCode(), study.getStudyUuid(), study.getStudyId());
        }
        additionPresenter.loadAdditions(study.getHospitalCode(), study.getStudyUuid());
        hospitalConfigPresenter.loadHospitalConfig(study.getHospitalCode());
        networkWarningDue.clear();
    }

    /**
     * Builds the dialog once and hands it the current reports, study, status and patient info on
     * every show, so it always reflects the latest callbacks.
     */
    private void showReportList() {
        if (reportListDialog == null) {
            reportListDialog = new ReportListDialog(this, getContext());
        }
        Logger.d(TAG, "------show Report List:------" + pacsReports);
        reportListDialog.setData(pacsReports, study, pacsStatus, patDetailInfo);
        reportListDialog.show();
    }

    /**
     * Chosen by refreshStudyView when the interim flag is not "1" but a return doctor is set. All
     * five steps start with status value 1, and setCurrentStep marks progress afterwards. The
     * three step variants differ only in the third label.
     */
    private void setStepsReturned() {
        stepItems.clear();
        int pendingStatus = 1;
        StepItem unreportStep = new StepItem("未报告", pendingStatus);
        StepItem reportingStep = new StepItem("报告中", pendingStatus);
        StepItem reportedStep = new StepItem("已回退", pendingStatus);
        StepItem auditingStep = new StepItem("审核中", pendingStatus);
        StepItem auditedStep = new StepItem("已审核", pendingStatus);

        stepItems.add(unreportStep);
        stepItems.add(reportingStep);
        stepItems.add(reportedStep);
        stepItems.add(auditingStep);
        stepItems.add(auditedStep);

        stepView.setSteps(stepItems);
    }

    /**
     * The default step layout. refreshStudyView falls back to it when there is no interim flag and
     * no return doctor, and initViews draws it before any data arrives.
     */
    private void setStepsReported() {
        stepItems.clear();
        int pendingStatus = 1;
        StepItem unreportStep = new StepItem("未报告", pendingStatus);
        StepItem reportingStep = new StepItem("报告中", pendingStatus);
        StepItem reportedStep = new StepItem("已报告", pendingStatus);
        StepItem auditingStep = new StepItem("审核中", pendingStatus);
        StepItem auditedStep = new StepItem("已审核", pendingStatus);

        stepItems.add(unreportStep);
        stepItems.add(reportingStep);
        stepItems.add(reportedStep);
        stepItems.add(auditingStep);
        stepItems.add(auditedStep);

        stepView.setSteps(stepItems);
    }

    /**
     * Chosen by refreshStudyView when the study's interim flag equals "1". This check comes before
     * the return-doctor check.
     */
    private void setStepsInterim() {
        stepItems.clear();
        int pendingStatus = 1;
        StepItem unreportStep = new StepItem("未报告", pendingStatus);
        StepItem reportingStep = new StepItem("报告中", pendingStatus);
        StepItem reportedStep = new StepItem("临时报告", pendingStatus);
        StepItem auditingStep = new StepItem("审核中", pendingStatus);
        StepItem auditedStep = new StepItem("已审核", pendingStatus);

        stepItems.add(unreportStep);
        stepItems.add(reportingStep);
        stepItems.add(reportedStep);
        stepItems.add(auditingStep);
        stepItems.add(auditedStep);

        stepView.setSteps(stepItems);
    }

    /**
     * Copied from the study in refreshStudyView and sent with every unlock request.
     */
    private String lockScene;

    /**
     * The only place pacsStatus is assigned. It redraws the step bar, the patient header and the
     * bottom controls from study. Statuses above 5 are clamped to 5, so for example status 7
     * becomes 5 and takes the audited branch. The bottom button is left disabled in statuses 2 to
     * 5 and in status 1 under "reported_lock"; onPacsReportsLoaded enables it once reports exist.
     */
    private void refreshStudyView() {
        pacsStatus = study.getStatus();
        if (study != null && study.getInterimReport() != null) {
            if (study.getInterimReport().equals("1")) {
                setStepsInterim();
            } else if (!StringUtils.isEmpty(study.getReturnDoctor())) {
                setStepsReturned();
            } else {
                setStepsReported();
            }
        } else {
            setStepsReported();
        }
        if (pacsStatus > 5) {
            pacsStatus = 5;
        }
        lockScene = study.getLockScene();
        Logger.d(TAG, "lock scene:" + lockScene);
        //report status
        stepView.setCurrentStep(pacsStatus);
        //草稿
        if (!StringUtils.isEmpty(study.getDraftFlag())
                && study.getDraftFlag().equals("1")
                && pacsStatus == 0) {
            stepView.setCurrentStep(1);
        }

        patientName.setText(study.getPatName());
        // Hides the unlock view, the left button and the doctor line on every refresh, and the
        // branches below show them again. Only showStudyDetail makes the unlock view visible,
        // and only for the user who holds the lock.
        unlockView.setVisibility(View.INVISIBLE);
        bottomLeftView.setVisibility(View.GONE);
        operatingDoctorLayout.setVisibility(View.GONE);
        // Status 0 enables the button at once and clears reloading, so a later report result can
        // again request a refresh.
        if (pacsStatus == 0) {
            //未报告
            reloading = false;
            setBottomEnabled(true);
            bottomButtonText.setText(R.string.write_report);
            bottomButtonIcon.setImageResource(R.mipmap.icon_write_report);
        } else if (pacsStatus == 2) {
            if (StringUtils.isEmpty(study.getReturnDoctor())) {
                //已报告
                setBottomEnabled(false);
                bottomButtonText.setText(R.string.audit_report);
                bottomButtonIcon.setImageResource(R.mipmap.audit_pacs_img);
                bottomLeftView.setVisibility(View.VISIBLE);
                bottomLeftView.setEnabled(false);
            } else {
                //编辑
                setBottomEnabled(false);
                bottomButtonText.setText(R.string.edit_report);
                bottomButtonIcon.setImageResource(R.mipmap.icon_audit_report);
                bottomLeftView.setVisibility(View.VISIBLE);
                bottomLeftView.setEnabled(false);
            }
        } else if (pacsStatus == 4 || pacsStatus == 5) {
            //已审核
            setBottomEnabled(false);
            bottomButtonText.setText(R.string.review_report);
            bottomButtonIcon.setImageResource(R.mipmap.icon_read_report);
        } else if (pacsStatus == 1) {
            setBottomEnabled(true);
            operatingDoctorLayout.setVisibility(View.VISIBLE);
            String lockerName = study.getLockerName();
            if (lockerName == null) {
                lockerName = "";
            }
            lockerName = lockerName.replace("\n", "").replace("\r", "");
            String lockStateInfo = lockerName + "  " + "报告中";
            operatingDoctorText.setText(lockStateInfo);

            bottomButtonText.setText(R.string.write_report);
            bottomButtonIcon.setImageResource(R.mipmap.icon_read_report);
            // Under "reported_lock" the button becomes an edit action and stays disabled until the
            // report list arrives.
            if ("reported_lock".equals(lockScene)) {
                setBottomEnabled(false);
                bottomLeftView.setVisibility(View.VISIBLE);
                bottomLeftView.setEnabled(false);
                bottomButtonText.setText(R.string.edit_report);
            }
        } else if (pacsStatus == 3) {
            setBottomEnabled(false);
            operatingDoctorLayout.setVisibility(View.VISIBLE);
            String lockerName = study.getLockerName();
            if (lockerName == null) {
                lockerName = "";
            }
            lockerName = lockerName.replace("\n", "").replace("\r", "");
            String lockStateInfo = getString(R.string.doctor_auditing, lockerName);
            operatingDoctorText.setText(lockStateInfo);

            bottomButtonText.setText(R.string.audit_report);
            bottomButtonIcon.setImageResource(R.mipmap.audit_pacs_img);
            if ("audited_lock".equals(lockScene)) {
                bottomButtonText.setText(R.string.edit_report);
            }
            bottomLeftView.setVisibility(View.VISIBLE);
            bottomLeftView.setEnabled(false);
        }


        // Builds "<formatted gender>/<age>" with the raw age string after the slash.
        String age = study.getPatAge();
        String ageGender = GenderFormatter.format(study.getPatGender()) + "/" + age;
        patientAgeGender.setText(ageGender);
        modality.setText(study.getModality());
        hospitalName.setText(study.getHospitalName());
        patientNo.setText(study.getPatNo());
        studyNo.setText(study.getStudyNo());
        studyTime.setText(study.getStudyTime());
    }

    /**
     * Routes a tap on the bottom button by the clamped status. Statuses 0 and 1 behave alike:
     * under "reported_lock" they open startEditReport, otherwise writeReport, and both need
     * cp_report_startV2. Only the denial message differs, doctorOnlyMsg for the lock case and
     * noPermissionMsg otherwise. Statuses 4 and 5 open the report list, and any other value does
     * nothing.
     */
    private void handleWriteReport() {
        Logger.d(TAG, "mPacsStatus:" + pacsStatus);
        // Reads the lock scene straight from study at tap time.
        String lockSceneNew = study.getLockScene();
        switch (pacsStatus) {
            case 0://未报告
                if ("reported_lock".equals(lockSceneNew)) {
                    if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                        startEditReport();
                    } else {
                        error(doctorOnlyMsg);
                    }
                } else {
                    if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                        writeReport();
                    } else {
                        error(noPermissionMsg);
                    }
                }
                break;
            case 1://"报告中"
                if ("reported_lock".equals(lockSceneNew)) {
                    if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                        startEditReport();
                    } else {
                        error(doctorOnlyMsg);
                    }
                } else {
                    if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                        writeReport();
                    } else {
                        error(noPermissionMsg);
                    }
                }
                break;
            case 2://"已报告"
                // A returned report may be reworked only by the reporting doctor. The signed-in
                // user id must equal study.getRptDoctor().
                if (!StringUtils.isEmpty(study.getReturnDoctor())) {//是否是回退报告
                    String doctorId = study.getRptDoctor();
                    String userId = UserShared.getUserInfo(getContext()).getUserId();
                    // With an empty stored user id neither branch runs, so the tap has no visible
                    // effect.
                    if (!TextUtils.isEmpty(userId)) {
                        if (userId.equals(doctorId)) {
                            editBackReport();
                        } else {
                            error(doctorOnlyMsg);
                        }
                    }
                } else {
                    // Under "audited_lock" the status 2 button reopens the editor with start
                    // permission. Otherwise it starts an audit, which needs cp_report_auditV2.
                    if ("audited_lock".equals(lockSceneNew)) {
                        if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                            startEditReport();
                        } else {
                            error(doctorOnlyMsg);
                        }
                    } else {
                        //判断是否审核权限
                        if (ApiAuthority.getSecondApiPermission("cp_report_auditV2")) {
                            auditReport();
                        } else {
                            error(noPermissionMsg);
                        }
                    }
                }
                break;
            case 3://"审核中"
                if ("audited_lock".equals(lockSceneNew)) {
                    if (ApiAuthority.getSecondApiPermission("cp_report_startV2")) {
                        startEditReport();
                    } else {
                        error(doctorOnlyMsg);
                    }
                } else {
                    //判断是否审核权限
                    if (ApiAuthority.getSecondApiPermission("cp_report_auditV2")) {
                        auditReport();
                    } else {
                        error(noPermissionMsg);
                    }
                }
                break;
            case 4://"已审核"
            case 5:
                showReportList();
                break;
            default:
                break;
        }
    }

    /**
     * Both messages are read once in initViews and passed to error when a permission check fails.
     */
    private String doctorOnlyMsg;
    private String noPermissionMsg;
    private View unlockView;
    /**
     * Records whether the bottom button was enabled when an unlock started. onUnlockResult or
     * error re-enables it and then clears this flag, so it is restored only once.
     */
    private boolean bottomWasEnabled;

    /**
     * Sends an unlock for the current lock scene. The series UUID comes from the current report
     * while reporting, otherwise from the first report series of the study, and it stays null if
     * neither exists. The unlock view and bottom button are disabled only when the button was
     * enabled, so nothing can be tapped twice while the request is pending.
     */
    private void unlockReport() {
        bottomWasEnabled = writeReportView.isEnabled();
        String seriesUuid = null;
        if (reporting && pacsReport != null) {
            seriesUuid = pacsReport.getSeriesUuid();
        } else {
            List<SeriesEntity.ReportSeriesBean> reportSeries = study.getReportSeries();
            if (reportSeries != null && reportSeries.size() > 0) {
                SeriesEntity.ReportSeriesBean reportSeriesBean = reportSeries.get(0);
                if (reportSeriesBean != null) {
                    seriesUuid = reportSeriesBean.getSeriesUuid();
                }
            }
        }
        String studyId = study.getStudyId();
        if (bottomWasEnabled) {
            unlockView.setEnabled(false);
            setBottomEnabled(false);
        }
        // The overload with the extra "1" argument is used when the study is flagged as having a
        // draft.
        if (!StringUtils.isEmpty(study.getDraftFlag()) && study.getDraftFlag().equals("1")) {
            unlockPresenter.unlock(pacsStatus, "1", seriesUuid, studyId, study.getHospitalCode(), study.getStudyUuid(),
                    lockScene);
        } else {
            unlockPresenter.unlock(pacsStatus, seriesUuid, studyId, study.getHospitalCode(), study.getStudyUuid(),
                    lockScene);
        }
    }

    /**
     * Starts writing a report. The UUIDs come only from pacsReport and are read before the draft
     * merge, so when only a draft exists they are passed as null. The last argument is always
     * false here.
     */
    private void writeReport() {
        String instanceUUid = null;
        String seriesUUid = null;
        if (pacsReport != null) {
            instanceUUid = pacsReport.getInstanceUuid();
            seriesUUid = pacsReport.getSeriesUuid();
        }
        Log.d(TAG, "----------------------------writeReport-----" + draftReport + "-----" + pacsReport);
        boolean showDefaultFindings = false;
        if (draftReport != null) {
            if (pacsReport != null) {
                pacsReport.setFinding(draftReport.getFinding());
                pacsReport.setConclusion(draftReport.getConclusion());
                pacsReport.setDraftFlag("1");
            } else {
                pacsReport = draftReport;
            }
        }
        PacsReportActivity.startOperateReportForResult(PacsStudyDetailFragment.this, pacsReport, study,
                patDetailInfo, instanceUUid, seriesUUid, 1, showDefaultFindings);
    }

    /**
     * Converts the series image count: the empty string gives 0, and text such as "36" gives 36.
     * Any other non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private int parseImageCount(String imageCount) {
        if (imageCount.equalsIgnoreCase("")) {
            return 0;
        } else {
            return Integer.parseInt(imageCount);
        }
    }


    /**
     * Starts an audit, the only launcher that opens the editor in audit mode. The UUIDs come from
     * the current report, or else from the first loaded report.
     */
    private void auditReport() {
        String instanceUuidAudit = null;
        String seriesUuidAudit = null;
        if (pacsReport != null) {
            instanceUuidAudit = pacsReport.getInstanceUuid();
            seriesUuidAudit = pacsReport.getSeriesUuid();
        } else {
            if (pacsReports != null && pacsReports.size() > 0) {
                PacsReportBean report = pacsReports.get(0);
                seriesUuidAudit = report.getSeriesUuid();
                instanceUuidAudit = report.getInstanceUuid();
            }
        }
        Log.d(TAG, "----------------------------auditReport-----");
        if (draftReport != null) {
            if (pacsReport != null) {
                pacsReport.setFinding(draftReport.getFinding());
                pacsReport.setConclusion(draftReport.getConclusion());
                pacsReport.setDraftFlag("1");
            } else {
                pacsReport = draftReport;
            }
        }
        PacsReportActivity.startAuditReportForResult(PacsStudyDetailFragment.this, pacsReport, study,
                patDetailInfo, instanceUuidAudit, seriesUuidAudit, 1);
    }

    /**
     * Reopens a returned report through the back-operation launcher, which takes no final flag. As
     * in startEditReport, the UUIDs are taken from the current report, or from the first loaded
     * report when no current report exists.
     */
    private void editBackReport() {
        String instanceUUid = null;
        String seriesUUid = null;
        Logger.d(TAG, "mPacsReportBeanResult == null: " + (pacsReport == null));

        Logger.d(TAG, "mPatDetailInfoBean:" + patDetailInfo);
        if (pacsReport != null) {
            instanceUUid = pacsReport.getInstanceUuid();
            seriesUUid = pacsReport.getSeriesUuid();
        } else {
            if (pacsReports != null && pacsReports.size() > 0) {
                PacsReportBean pacsReportBean = pacsReports.get(0);
                instanceUUid = pacsReportBean.getInstanceUuid();
                seriesUUid = pacsReportBean.getSeriesUuid();
            }
        }
        Log.d(TAG, "----------------------------editBackReport-----");
        if (draftReport != null) {
            if (pacsReport != null) {
                pacsReport.setFinding(draftReport.getFinding());
                pacsReport.setConclusion(draftReport.getConclusion());
                pacsReport.setDraftFlag("1");
            } else {
                pacsReport = draftReport;
            }
        }
        PacsReportActivity.startBackOperateReportForResult(PacsStudyDetailFragment.this, pacsReport, study,
                patDetailInfo, instanceUUid, seriesUUid, 1);
    }

    /**
     * Shared error path for presenter failures and permission denials. While discarding after a
     * confirmed exit, the message itself is suppressed. A button disabled by unlockReport is
     * re-enabled. The empty view, which holds the reload button, is shown only when no detail has
     * ever loaded; otherwise both overlays are simply hidden.
     */
    @Override
    public void error(String msg) {
        if (!discarding) {
            super.error(msg);
        }
        if (bottomWasEnabled) {
            setBottomEnabled(true);
            bottomWasEnabled = false;
        }
        if (!detailLoaded) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * This is the clamped copy of study.getStatus() set in refreshStudyView. Every status check in
     * this class reads it.
     */
    private int pacsStatus;
    private StudyHistoryContract studyHistoryPresenter;
    /**
     * Holds a copy of the history without the current study. It stays null until showStudyHistory
     * finds at least one other study.
     */
    private ArrayList<StudyHistoryBean> studyHistory;

    /**
     * Marks the end of a load by clearing reloading and needRefresh. When reports exist, statuses
     * 1 to 5 enable the bottom button, while status 0 keeps the state refreshStudyView set. In
     * statuses 1 and 3 the button is then disabled again if the signed-in user is not the locker.
     * Example: status 3 locked by another doctor ends disabled.
     */
    @Override
    public void onPacsReportsLoaded(List<PacsReportBean> reports) {
        boolean isReportEmpty = reports == null || reports.size() == 0;
        reloading = false;
        needRefresh = false;
        if (!isReportEmpty) {
            if (pacsStatus == 2) {
                setBottomEnabled(true);
            } else if (pacsStatus == 4 || pacsStatus == 5) {
                setBottomEnabled(true);
            } else if (pacsStatus == 1) {
                setBottomEnabled(true);
            } else if (pacsStatus == 3) {
                setBottomEnabled(true);
            }
        }
        Context context = getContext();
        if (context != null) {
            if (pacsStatus == 1 || pacsStatus == 3) {
                String doctorId = study.getLockerId();
                String userId = UserShared.getUserInfo(context).getUserId();
                // An empty user id skips this check, so the button keeps whatever the step above
                // set.
                if (!TextUtils.isEmpty(userId) && !userId.equals(doctorId)) {
                    setBottomEnabled(false);
                }
            }

        }

        // Stored even when null or empty, and read later by the launchers and the report-list
        // dialog.
        pacsReports = reports;
        // Enables the left report-list button only if the refresh left it visible (statuses 1 to
        // 3).
        if (bottomLeftView.getVisibility() == View.VISIBLE) {
            bottomLeftView.setEnabled(true);
        }
    }

    private ApplicationFormBean applicationForm;
    private LocationImageUpdate locationUpdate;
    private boolean discarding;
    private CacheWarningDialog cacheWarningDialog;
    private NetworkWarningDialog networkWarningDialog;
    private List<PacsReportBean> pacsReports;
    private View bottomLeftView;
    private ReportListDialog reportListDialog;
    private ConfirmDialog2 exitDialog;
    private ReportInfoPresenterContract hospitalConfigPresenter;
    private View operatingDoctorLayout;
    private TextView operatingDoctorText;
    private View filmLayout;

    /**
     * Handles the result of the report editor started with request code 1. The "result" extra
     * replaces pacsReport. "NeedRefresh" is adopted only when no refresh is pending and no reload
     * is running, so a pending true is never overwritten with false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                pacsReport = data.getParcelableExtra("result");
                boolean needUpdate = data.getBooleanExtra("NeedRefresh", false);
                if (!needRefresh && !reloading) {
                    needRefresh = needUpdate;
                }
            }
        }
    }

    /**
     * Dispatches every click registered in initViews by view id. The film and report-row clicks
     * open their activities with the current study.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_screen:
                ScreenActivity.start(getContext(), study.getHospitalCode(), study.getStudyId(),
                        study.getStudyUuid());
                break;
            case R.id.bt_application_form:
                ApplicationFormDetailsActivity.start(PacsStudyDetailFragment.this, applicationForm);
                break;
            case R.id.bt_study_history:
                StudyHistoryActivity.start(PacsStudyDetailFragment.this, studyHistory);
                break;
            case R.id.bt_pat_detail_info:
                PatInfoActivity.start(PacsStudyDetailFragment.this, study, patDetailInfo, 1, 1);
                break;
            case R.id.bt_addition:
                if (study != null) {
                    AdditionActivity.start(PacsStudyDetailFragment.this, study, false);
                }
                break;
            case R.id.film_layout:
                FilmActivity.start(PacsStudyDetailFragment.this, study, null);
                break;
            // The left bottom button opens the same report-list dialog that status 4 and 5 use.
            case R.id.rl_bottom_left:
                showReportList();
                break;
            case R.id.rl_write_report:
                handleWriteReport();
                break;
            case R.id.view_unlock_report:
                unlockReport();
                break;
            default:
                break;
        }
    }


    /**
     * Resets discarding so that errors show again if the view is recreated after an exit was
     * confirmed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        discarding = false;
        View rootView = inflater.inflate(R.layout.fragment_pacs_study_detail, container, false);
        initViews(rootView);
        Logger.d(TAG, "onCreateView");
        return rootView;
    }

    /**
     * Unregisters from EventBus, undoing the registration in onViewCreated. It also drops the
     * current report and detaches the addition presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        pacsReport = null;
        Logger.d(TAG, "onDestroy");
        additionPresenter.detachView();
    }

    /**
     * Keeps only the latest location update. openImageActivity passes it to ImageActivity as
     * "location_data".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationImageUpdate event) {
        Logger.d(TAG, "LocationImageUpdate");
        locationUpdate = event;
    }

    /**
     * Always marks a refresh for the next onResume, clears the current report and reloads the PACS
     * status, even when the event names another study. The status and the redraw are applied only
     * when the event's study id matches. Status 2 or 4 clears both working flags, 1 sets
     * reporting, 3 sets auditing, and other values leave the flags alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPacsStatusChanged(PacsStatusEvent event) {
        needRefresh = true;
        Logger.d(TAG, "onPacsStatusChanged" + event.toString());
        String studyId = event.getStudyId();
        int status = event.getStatus();//通过status获取新状态
        if (study.getStudyId().equals(studyId)) {
            study.setStatus(status);
            refreshStudyView();
        }
        pacsReport = null;
        studyPresenter.loadPacsStatus(study.getStudyUuid(), study.getStudyId(), study.getHospitalCode());
        if (status == 2 || status == 4) {
            reporting = false;
            auditing = false;
        } else if (status == 1) {
            reporting = true;
        } else if (status == 3) {
            auditing = true;
        }
    }

    /**
     * Reloads the study detail and adopts the event's patient info only when it is non-null, so a
     * null payload keeps the previous info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPatDetailInfoChanged(PatDetailInfoEvent event) {
        studyPresenter.loadStudy(study.getHospitalCode(), study.getStudyUuid(), study.getStudyId());
        PatDetailInfoBean detailInfoBean = event.getPatDetailInfo();
        Logger.d(TAG, "onPatDetailInfoChanged :" + detailInfoBean);
        if (detailInfoBean != null) {
            patDetailInfo = detailInfoBean;
        }
    }

    /**
     * Disables the bottom button until the reload that onResume performs calls refreshStudyView and
     * onPacsReportsLoaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportRefresh(ReportRefreshEvent event) {
        Logger.d(TAG, "onReportRefresh");
        needRefresh = true;
        setBottomEnabled(false);
    }

    /**
     * Maps a series UUID to whether a network warning is still due. A missing entry counts as
     * true, and onDialogConfirm stores false after the user accepts, so each series asks at most
     * once per load.
     */
    private Map<String, Boolean> networkWarningDue = new HashMap<>();
    /**
     * needRefresh asks onResume to reload the study. reloading is true while a load started here,
     * in loadStudy or onResume, is still pending.
     */
    private boolean needRefresh = false;
    private boolean reloading = false;

    /**
     * Reloads the study if a refresh is pending. onResume runs after onActivityResult, so the
     * report editor's result is seen at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume mNeedRefresh:" + needRefresh);
        if (needRefresh) {
            if (study != null) {
                reloading = true;
                setBottomEnabled(false);
                studyPresenter.loadStudy(study.getHospitalCode(), study.getStudyUuid(), study.getStudyId());
            }
            needRefresh = false;
        }
    }

    /**
     * Checks space. Free storage below 1024*1024*1024 bytes shows a warning dialog and returns
     * before the cache check, while -1 skips the storage check. The cache warning fires at 98% of the saved threshold. Example: a
     * threshold of 1,000,000,000 warns once the cache reaches 980,000,000.
     */
    @Override
    public void onStart() {
        super.onStart();
        long availableSize = FreeSpaceUtil.getAvailableSize();
        if (availableSize != -1) {
            if (availableSize < 1024 * 1024 * 1024) {
                Context context = getContext();
                if (context != null) {
                    new ConfirmDialog2(context, "", "手机内部储存空间不足", null, null).show();
                }
                return;
            }
        }
        Boolean showCacheWarning = PrefsUtils.get("app_setting",
                "app_setting_cache_warning", false);
        if (showCacheWarning == null) {
            showCacheWarning = false;
        }
        if (showCacheWarning) {
            Long cacheThreshold = PrefsUtils.get("app_setting",
                    "app_setting_cache_threshold", -1L);
            if (cacheThreshold == null) {
                cacheThreshold = -1L;
            }
            // A threshold that was never saved is replaced by the first configured threshold and
            // written back, so later starts read a real value.
            if (cacheThreshold == -1) {
                cacheThreshold = BaseConfig.cacheThresholds[0];
                PrefsUtils.put("app_setting", "app_setting_cache_threshold", cacheThreshold);
            }
            long cacheSize = FileUtils.getCacheSize();
            Context context = getContext();
            float toleranceRatio = 0.98f;
            if (cacheSize >= cacheThreshold * toleranceRatio && context != null) {
                if (cacheWarningDialog == null) {
                    cacheWarningDialog = new CacheWarningDialog(context);
                    cacheWarningDialog.setListener(PacsStudyDetailFragment.this);
                }
                // The dialog is built once and is shown only if it is not already on screen, so
                // repeated onStart calls do not stack copies.
                if (!cacheWarningDialog.isShowing()) {
                    cacheWarningDialog.show();
                }
            }
        }
    }

    /**
     * Set on the first successful detail load and never reset. error uses it to choose between the
     * empty view and a plain hidden overlay.
     */
    private boolean detailLoaded;

    /**
     * Registers for EventBus events, then creates every presenter before loadStudy, because
     * loadStudy calls three of them immediately.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view may be created again while the fragment lives on; it stays registered until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        studyPresenter = new StudyPresenterImpl(this);
        unlockPresenter = new UnlockPresenter(this);
        studyHistoryPresenter = new StudyHistoryPresenter(this);
        additionPresenter = new AdditionPresenter();
        additionPresenter.attachView(this);

        hospitalConfigPresenter = new ReportInfoPresenter(this, true);


        loadStudy();
    }

    /**
     * Shows the additions button when at least one addition exists. Nothing here hides it again.
     */
    @Override
    public void showAdditionInfo(List<? extends AdditionInfoBean> additionInfoBeans) {

        if (additionInfoBeans != null && additionInfoBeans.size() > 0) {
            additionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the study under "pacs_series", the key loadStudy reads back.
     */
    public static PacsStudyDetailFragment newInstance(SeriesEntity series) {
        PacsStudyDetailFragment pacsStudyDetailFragment = new PacsStudyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pacs_series", series);
        pacsStudyDetailFragment.setArguments(bundle);
        return pacsStudyDetailFragment;
    }

    /**
     * Merges the freshly loaded status, draft, interim, doctor, lock and report-series fields into
     * the existing study and keeps its other fields. The draft is cleared first and fetched again
     * only when the draft flag is "1", so a stale draft never outlives a reload. After the redraw
     * it loads the first report series, when that series has a UUID.
     */
    @Override
    public void showStudyDetail(SeriesEntity seriesEntity) {
        if (seriesEntity == null) {
            return;
        }
        draftReport = null;
        Log.d(TAG, "------showPacsStudyDetails------------" + seriesEntity);
        if (!StringUtils.isEmpty(seriesEntity.getDraftFlag())
                && seriesEntity.getDraftFlag().equals("1")) {
            studyPresenter.loadDraftReport(seriesEntity.getHospitalCode(), seriesEntity.getStudyUuid());
        }
        detailLoaded = true;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        int status = seriesEntity.getStatus();//通过status获取新状态
        study.setStatus(status);
        study.setDraftFlag(seriesEntity.getDraftFlag());
        study.setInterimReport(seriesEntity.getInterimReport());
        study.setRptDoctor(seriesEntity.getRptDoctor());
        study.setAdtDoctor(seriesEntity.getAdtDoctor());
        study.setReportSeries(seriesEntity.getReportSeries());
        study.setLockScene(seriesEntity.getLockScene());
        study.setLockerName(seriesEntity.getLockerName());
        study.setLockerId(seriesEntity.getLockerId());
        study.setReturnDoctor(seriesEntity.getReturnDoctor());
        refreshStudyView();
        List<SeriesEntity.ReportSeriesBean> reportSeries = seriesEntity.getReportSeries();
        Logger.d(TAG, "reportSeries:" + reportSeries);
        if (reportSeries != null && reportSeries.size() > 0) {
            SeriesEntity.ReportSeriesBean reportSeriesBean = reportSeries.get(0);
            String reportSeriesUuid = reportSeriesBean.getSeriesUuid();
            if (!TextUtils.isEmpty(reportSeriesUuid)) {
                studyPresenter.loadReport(reportSeriesUuid, seriesEntity.getHospitalCode(),
                        study.getStudyUuid());
            }
        }

        // The unlock view appears only in statuses 1 and 3 and only for the user who holds the
        // lock, so only the locker can release it.
        Context context = getContext();
        if (context != null) {
            if (pacsStatus == 1 || pacsStatus == 3) {
                String doctorId = study.getLockerId();
                String userId = UserShared.getUserInfo(context).getUserId();
                if (!TextUtils.isEmpty(userId) && userId.equals(doctorId)) {
                    unlockView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Always returns true, so the caller treats the exit as handled. While a report is being
     * written or audited, a confirmation dialog built once guards the exit. Confirming sets
     * discarding before unlocking, which suppresses the unlock toast and error messages while the
     * activity finishes.
     */
    public boolean handleExit() {
        if (reporting || auditing) {
            if (exitDialog == null) {
                exitDialog = new ConfirmDialog2(getContext(), "退出检查详情", "离开当前页面，则放弃报告修改",
                        "确定", "取消");
                exitDialog.setSelectListener(new SelectListener() {
                    @Override
                    public void selectCancel() {
                        exitDialog.dismiss();
                    }

                    @Override
                    public void selectSure() {
                        // 中断报告
                        discarding = true;
                        unlockReport();
                        exitDialog.dismiss();
                        pacsReport = null;
                        getActivity().finish();
                    }
                });
            }
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Finds every view, wires the click listeners and gives the adapters the shared series lists.
     * The step bar starts with the default layout, the bottom button starts in the disabled
     * colour, and the loading animation runs until a load callback hides it.
     */
    private void initViews(View container) {
        noPermissionMsg = getContext().getResources().getString(R.string.this_feature_is_not_authorized);
        doctorOnlyMsg = getString(R.string.do_not_operate_unless_the_doctor_himself);
        unlockView = container.findViewById(R.id.view_unlock_report);
        unlockView.setOnClickListener(this);
        operatingDoctorText = container.findViewById(R.id.tv_operating_doctor);
        operatingDoctorLayout = container.findViewById(R.id.ll_operating_doctor);
        stepView = container.findViewById(R.id.hsv_pacs_status);
        setStepsReported();

        patientName = container.findViewById(R.id.tv_patient_name);
        patientAgeGender = container.findViewById(R.id.tv_patient_age_and_gender);
        modality = container.findViewById(R.id.tv_modality);
        hospitalName = container.findViewById(R.id.tv_hospital);
        patientNo = container.findViewById(R.id.tv_patient_no);
        studyNo = container.findViewById(R.id.tv_study_num);
        studyTime = container.findViewById(R.id.tv_study_time);

        applicationButton = container.findViewById(R.id.bt_application_form);
        historyButton = container.findViewById(R.id.bt_study_history);
        container.findViewById(R.id.bt_screen).setOnClickListener(this);
        applicationButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        patDetailButton = container.findViewById(R.id.bt_pat_detail_info);
        patDetailButton.setOnClickListener(this);
        additionButton = container.findViewById(R.id.bt_addition);
        additionButton.setOnClickListener(this);


        reportList = container.findViewById(R.id.report_lv);
        reportTitle = container.findViewById(R.id.report_title);
        reportSizeText = container.findViewById(R.id.report_size);

        reportLayout = container.findViewById(R.id.report_lv_layout);


        filmTitle = container.findViewById(R.id.film_title);
        filmSizeText = container.findViewById(R.id.file_size);
        filmText = container.findViewById(R.id.film_tv);

        filmLayout = container.findViewById(R.id.film_layout);
        filmLayout.setOnClickListener(this);

        imageTitle = container.findViewById(R.id.image_title);
        imageSizeText = container.findViewById(R.id.image_size);

        imageList = container.findViewById(R.id.image_lv);
        imageLayout = container.findViewById(R.id.image_layout);

        writeReportView = container.findViewById(R.id.rl_write_report);
        disabledColor = getResources().getColor(R.color.pacs_study_detail_bottom_disable);
        enabledColor = getResources().getColor(R.color.pacs_study_detail_bottom_enable);
        writeReportView.setBackgroundColor(disabledColor);
        writeReportView.setOnClickListener(this);
        bottomButtonText = container.findViewById(R.id.tv_bt_name);
        bottomButtonIcon = container.findViewById(R.id.iv_bt_icon);

        bottomLeftView = container.findViewById(R.id.rl_bottom_left);
        bottomLeftView.setOnClickListener(this);
        imageAdapter = new ImageListAdapter(getContext(), imageSeries, iconUrls, PacsStudyDetailFragment.this.getActivity(), false);
        reportAdapter = new ReportListAdapter(getContext(), reportSeries);

        reportList.setAdapter(reportAdapter);
        imageList.setAdapter(imageAdapter);

        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignores taps on rows past the end of the backing list.
                if (reportSeries.size() > position) {
                    SeriesEntity.ReportSeriesBean reportSeriesBean = reportSeries.get(position);
                    Logger.d(TAG, reportSeriesBean.toString());
                    String reportType = reportSeriesBean.getReportSource();
                    Logger.d(TAG, "--------reportType------" + reportType);
                    String title = null;
                    if (!TextUtils.isEmpty(reportType)) {
                        // The title is chosen from the report source. An unknown or empty source
                        // leaves it null.
                        if ("FtReport".equals(reportType)) {
                            title = "云PACS报告";
                        } else if ("QuadeRex".equals(reportType)) {
                            title = "院内报告";
                        } else if ("FTDiagnosis".equals(reportType)) {
                            title = "诊断中心报告";
                        }
                    }

                    // Reports of type "pdf" open in the PDF viewer, and every other type opens in
                    // ReportActivity with the title and source.
                    if (reportSeriesBean.getReportType().equals("pdf")) {
                        ShowPDFActivity.start(PacsStudyDetailFragment.this, reportSeriesBean, study.getHospitalCode());
                    } else {
                        ReportActivity.start(PacsStudyDetailFragment.this, study, reportSeriesBean, null, title,
                                reportType);
                    }
                }
            }
        });
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeats onStart's check of at least 1024*1024*1024 free bytes before any image
                // is opened.
                long availableSize = FreeSpaceUtil.getAvailableSize();
                if (availableSize != -1) {
                    if (availableSize < 1024 * 1024 * 1024) {
                        new ConfirmDialog2(getContext(), "", "手机内部储存空间不足", null, null).show();
                        return;
                    }
                }
                int networkType = NetworkUtil.getNetworkType(getContext());
                // The network warning setting defaults to on when it was never saved.
                Boolean networkWarningOn = PrefsUtils.get("app_setting",
                        "app_setting_network_warning", true);
                SeriesEntity.ImageSeriesBean imageSeriesBean = (SeriesEntity.ImageSeriesBean) parent.getItemAtPosition(position);
                String seriesUuid = imageSeriesBean.getSeriesUuid();
                Boolean warningDue = networkWarningDue.get(seriesUuid);
                if (warningDue == null) {
                    warningDue = true;
                }
                // network type 1 asks for confirmation before loading images, once per series
                if (networkType == 1 && warningDue && networkWarningOn) {
                    pendingItemView = parent;
                    imagePosition = position;
                    if (networkWarningDialog == null) {
                        networkWarningDialog = new NetworkWarningDialog(getContext());
                        networkWarningDialog.setListener(PacsStudyDetailFragment.this);
                    }
                    networkWarningDialog.show();
                } else {
                    // The flag passed to ImageActivity records whether the image opened over
                    // network type 1 without a dialog. Example: on network type 1, the first tap
                    // on a series shows the dialog; after the user confirms, later taps on that
                    // series come here with the flag set to true.
                    showNetworkWarning = networkType == 1;
                    openImage(parent, position);
                }
            }
        });

        loadingView = container.findViewById(R.id.load_detail_anim);
        emptyView = container.findViewById(R.id.load_detail_empty);

        loadingImage = container.findViewById(R.id.load_empty_img_pro);
        Animation rotating = AnimationUtils.loadAnimation(getContext(), R.anim.loading_detail_anim);
        loadingImage.startAnimation(rotating);
        loadingView.setVisibility(View.VISIBLE);

        // The reload button on the empty view runs the full initial load again.
        container.findViewById(R.id.reload_detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStudy();
            }
        });
    }

    /**
     * Called with the host the image viewer uses; the value is stored unchanged.
     */
    @Override
    public void setGrpcAddress(String ftFileHost) {
        grpcAddress = ftFileHost;
    }

    /**
     * Passed to ImageActivity as "show_network_warning". It is set on a direct open and reset to
     * true when the network dialog is cancelled.
     */
    private boolean showNetworkWarning = true;

    /**
     * Studies whose hospital code equals the literal below open in the web view with the row
     * position as a string. All other studies go to the native image screen.
     */
    private void openImage(AdapterView<?> parent, int position) {
        SeriesEntity.ImageSeriesBean bean = (SeriesEntity.ImageSeriesBean) parent.getItemAtPosition(position);
        if (bean != null) {
            // this hospital's images are opened in a web view
            if (study.getHospitalCode().equals("02103982")) {
                CommonWebView.start((BaseActivity) getActivity(), study.getHospitalCode(),
                        study.getStudyUuid(), study.getStudyId(), position + "");
            } else {
                openImageActivity(bean);
            }
        }
    }

    /**
     * Archived studies are first restored: a loading overlay is shown, and onRestoreResult opens
     * the series once the restore succeeds. Otherwise the series, study, location data and network
     * flag go straight to ImageActivity.
     */
    private void openImageActivity(SeriesEntity.ImageSeriesBean bean) {
        if (study.isNeedRestore()) {
            ArrayList<IPatientInfoPresenter.Restore> restores = new ArrayList<>();
            IPatientInfoPresenter.Restore restore = new IPatientInfoPresenter.Restore();
            restore.setHospitalCode(study.getHospitalCode());
            restore.setStudyId(study.getStudyId());
            restore.setStudyUuid(study.getStudyUuid());
            restores.add(restore);
            showLoading();
            studyPresenter.restoreImage(restores, bean);
        } else {
            Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("extra_series_id", bean.getSeriesId());
            intent.putExtra("extra_series_uuid", bean.getSeriesUuid());
            intent.putExtra("grpcAddressHost", grpcAddress);
            intent.putExtra("extra_study_entity", study);
            intent.putExtra("location_data", locationUpdate);
            intent.putExtra("can_ko", true);
            intent.putExtra("can_save_pr", true);
            intent.putExtra("show_network_warning", showNetworkWarning);
            startActivity(intent);
        }
    }

    /**
     * Replaces study with the loaded entity and redraws the report, image and film sections. It
     * then requests the report list, history and application form, whose answers arrive through
     * the other callbacks.
     */
    @Override
    public void updateStudy(SeriesEntity seriesEntity) {
        if (seriesEntity == null) {
            return;
        }
        study = seriesEntity;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        reportSeries.clear();
        List<SeriesEntity.ReportSeriesBean> reportSeriesAll = seriesEntity.getReportSeries();
        if (reportSeriesAll != null) {
            reportSeries.addAll(reportSeriesAll);
        }
        int reportSize = reportSeries.size();
        if (reportSize > 0) {
            reportLayout.setVisibility(View.VISIBLE);
            reportTitle.setVisibility(View.VISIBLE);
            // Shows the report count, for example 3 reports gives "共3份".
            reportSizeText.setText("共" + reportSize + "份");
        } else {
            reportLayout.setVisibility(View.GONE);
            reportTitle.setVisibility(View.GONE);
        }
        reportAdapter.notifyDataSetChanged();
        //imageView
        String studyUuid = study.getStudyUuid();
        String hospitalCode = study.getHospitalCode();
        int imageCountAll = 0;
        List<SeriesEntity.ImageSeriesBean> imageSeries = seriesEntity.getImageSeries();
        // Requests one thumbnail per series, by icon key when there is one and by JPEG lookup
        // otherwise, while summing the image counts. Example: counts "20" and "" add up to 20.
        for (SeriesEntity.ImageSeriesBean imageSeriesBean : imageSeries) {
            if (!StringUtils.isEmpty(imageSeriesBean.getIconKey())) {
                studyPresenter.loadIcon(imageSeriesBean.getIconKey(), hospitalCode, studyUuid,
                        imageSeriesBean.getSeriesUuid(), imageSeriesBean.getSeriesId(),
                        study.getDownloadDomain(), study.getUrlReplaceStr());
            } else {
                studyPresenter.loadImageJpeg(imageSeriesBean, hospitalCode, studyUuid);
            }
            imageCountAll += parseImageCount(imageSeriesBean.getImageCount());
        }
        this.imageSeries.clear();
        // study now refers to seriesEntity, so this is the same list the loop above walked.
        this.imageSeries.addAll(study.getImageSeries());

        int imageSize = this.imageSeries.size();
        if (imageSize > 0) {
            imageTitle.setVisibility(View.VISIBLE);
            imageSizeText.setVisibility(View.VISIBLE);
            // Example: 2 series with 20 images in total display as "2序列  共20张".
            imageSizeText.setText(imageSize + "序列  共" + imageCountAll + "张");
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageTitle.setVisibility(View.GONE);
            imageSizeText.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();

        this.filmSeries.clear();
        this.filmSeries.addAll(study.getFilmSeries());
        int filmSize = this.filmSeries.size();
        if (filmSize == 0) {
            filmLayout.setVisibility(View.GONE);
            filmTitle.setVisibility(View.GONE);
        } else {
            filmLayout.setVisibility(View.VISIBLE);
            filmTitle.setVisibility(View.VISIBLE);
            // The film section shows the same count text in its title and its body.
            String filmCountShouldShow = getString(R.string.film_total_size, filmSize);
            filmSizeText.setText(filmCountShouldShow);
            filmText.setText(filmCountShouldShow);
        }


        String studyId = study.getStudyId();
        // The report list answer arrives in onPacsReportsLoaded, which decides whether the bottom
        // button becomes usable.
        studyPresenter.loadPacsReports(studyId, studyUuid, hospitalCode);
        studyPresenter.loadStudyHistory(study);
        studyPresenter.loadApplicationForm(seriesEntity);
        //获取检查历史
        studyHistoryPresenter.loadStudyHistory(hospitalCode, studyUuid, study.getStudyTime());

    }

    /**
     * Stores the draft that the report launchers merge before starting the editor.
     */
    @Override
    public void setDraftReport(PacsReportBean pacsReportBean) {
        Log.d(TAG, "----------------showDraftReportAction------------" + pacsReportBean);
        draftReport = pacsReportBean;
    }

    /**
     * Colour and enabled state always change together, and unlockReport reads the enabled state to
     * decide whether to restore the button later.
     */
    private void setBottomEnabled(boolean enabled) {
        if (enabled) {
            writeReportView.setBackgroundColor(enabledColor);
            writeReportView.setEnabled(true);
        } else {
            writeReportView.setBackgroundColor(disabledColor);
            writeReportView.setEnabled(false);
        }
    }

    /**
     * Cancelling the network warning opens nothing and sets the warning flag back to true.
     * Cancelling the cache warning opens the cache settings instead.
     */
    @Override
    public void onDialogDismissed(Dialog dialog) {
        if (dialog == networkWarningDialog) {
            showNetworkWarning = true;
        } else if (dialog == cacheWarningDialog) {
            CacheSettingsActivity.start(PacsStudyDetailFragment.this);
        }
    }

    /**
     * Enables the patient-detail button once info exists and never disables it. The PACS status is
     * then reloaded.
     */
    @Override
    public void onPatInfoLoaded(PatDetailInfoBean patDetailInfoBean) {
        patDetailInfo = patDetailInfoBean;

        if (patDetailInfo != null) {
            patDetailButton.setEnabled(true);
        }
        studyPresenter.loadPacsStatus(study.getStudyUuid(), study.getStudyId(), study.getHospitalCode());
    }


    /**
     * Uses only the first returned image's JPEG as the series thumbnail, keyed by series id.
     */
    @Override
    public void onImageResult(SeriesEntity.ImageSeriesBean series, List<ImageListResponse.ImageListEntity> imageIconIds) {
        iconUrls.put(series.getSeriesId(), imageIconIds.get(0).getImageResult().getJpeg());
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void putImageJpeg(String seriesId, String iconUrl) {
        Logger.d(TAG, "iconUrl" + iconUrl);
        iconUrls.put(seriesId, iconUrl);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * A null form disables the button but keeps any previously stored form.
     */
    @Override
    public void showApplicationForm(ApplicationFormBean applicationFormBean) {
        Logger.d(TAG, "applicationFormBean:" + applicationFormBean);
        if (applicationFormBean != null) {
            applicationForm = applicationFormBean;
            applicationButton.setEnabled(true);
        } else {
            applicationButton.setEnabled(false);
        }
    }

    /**
     * Removes every entry for the current study by walking backwards, so each removal cannot shift
     * an entry still to be visited. Example: [A, current, B] becomes [A, B]. The caller's list
     * itself is modified. When nothing else remains, the field and the button are left as they
     * were.
     */
    @Override
    public void showStudyHistory(List<StudyHistoryBean> studyHistory) {
        if (studyHistory != null && studyHistory.size() > 0) {
            String currentStudyUuid = study.getStudyUuid();
            int size = studyHistory.size();
            /*
            从后向前遍历，删除所有和当前检查uuid相同的data
             */
            if (currentStudyUuid != null) {
                for (int i = size - 1; i >= 0; i--) {
                    StudyHistoryBean data = studyHistory.get(i);
                    if (currentStudyUuid.equals(data.getStudyUuid())) {
                        studyHistory.remove(data);
                    }
                }
            }
            if (studyHistory.size() > 0) {
                this.studyHistory = new ArrayList<>(studyHistory);
                historyButton.setEnabled(true);
            }
        } else {
            historyButton.setEnabled(false);
        }
    }

    /**
     * On failure the archived dialog is shown and needRestore stays set, so the next tap tries the
     * restore again. On success the flag is cleared first, so the open below does not restore a
     * second time.
     */
    @Override
    public void onRestoreResult(boolean success, SeriesEntity.ImageSeriesBean series) {
        hideLoading();
        if (!success) {
            if (archivedDialog == null) {
                archivedDialog = new ConfirmDialog2(getContext(), null, "影像文件已归档，需要重新获取，\n请3-5分钟后继续查看", null, null);
            }
            archivedDialog.show();
        } else {
            study.setNeedRestore(false);
            openImageActivity(series);
        }
    }

    /**
     * A successful unlock resets the working state, unless the screen is being left after a
     * confirmed exit. The unlock view is always re-enabled, and the bottom button only if
     * unlockReport disabled it.
     */
    @Override
    public void onUnlockResult(boolean unlocked) {
        if (unlocked && !discarding) {
            Toast.makeText(getContext(), R.string.unlock_success, Toast.LENGTH_SHORT).show();
            reporting = false;
            auditing = false;
            pacsReport = null;
        }
        unlockView.setEnabled(true);
        if (bottomWasEnabled) {
            setBottomEnabled(true);
            bottomWasEnabled = false;
        }
    }

    /**
     * Marks the series as confirmed so later taps skip the dialog, then opens the remembered row.
     * Confirming the cache dialog takes no action here.
     */
    @Override
    public void onDialogConfirm(Dialog dialog) {
        if (dialog == networkWarningDialog) {
            SeriesEntity.ImageSeriesBean bean = (SeriesEntity.ImageSeriesBean) pendingItemView.getItemAtPosition(imagePosition);
            if (bean != null) {
                String seriesUuid = bean.getSeriesUuid();
                networkWarningDue.put(seriesUuid, false);
            }
            openImage(pendingItemView, imagePosition);
        }
    }

    /**
     * Left empty; this screen takes no action when these callbacks arrive.
     */
    @Override
    public void onPatInfoUpdated(PatDetailInfoBean patDetailInfo) {

    }

    @Override
    public void onAuthorizationChecked(SeriesItemHolder holder, boolean isAuthorization) {

    }

    @Override
    public void showMessage(String statusMessage) {

    }

    @Override
    public void onReportSaved(PacsReportBean pacsReportBean) {

    }

    @Override
    public void setTransferEnabled(boolean canTransfer) {

    }
}

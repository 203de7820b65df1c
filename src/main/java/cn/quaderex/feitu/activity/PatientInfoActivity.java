/*
 * Shows one imaging study: a patient header, lists of image series, reports and films, and buttons
 * that lead to viewers, favor classification, sharing and patient-record edits. onCreate reads the
 * study from the intent, builds the presenters and calls loadData, which binds the header and
 * requests series info; showSeriesInfo then refills the three lists and starts icon, form, history
 * and config loads whose callbacks enable buttons and fill the static imageUrlMap. An image tap
 * passes a storage check and may stop at a network warning, then reaches openImageViewer, which
 * either requests a restore first or launches ImageActivity. Favor changes go through
 * SeriesPresenterImpl callbacks that index seriesList, and fee or privacy edits run through
 * FeePresenter and two reused dialogs that share shownPrivacyInfo.
 */
package cn.quaderex.feitu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.base.BaseConfig;
import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.util.DateUtils;
import cn.quaderex.common2.util.FreeSpaceUtil;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.activity.setting.CacheSettingsActivity;
import cn.quaderex.feitu.adapter.ImageListAdapter;
import cn.quaderex.feitu.adapter.ReportListAdapter;
import cn.quaderex.feitu.mvp.presenter.FeePresenter;
import cn.quaderex.feitu.mvp.presenter.PatientInfoPresenter;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.presenter.SeriesPresenterImpl;
import cn.quaderex.feitu.mvp.view.AiView;
import cn.quaderex.feitu.mvp.view.DialogView;
import cn.quaderex.feitu.view.dialog.AddressListener;
import cn.quaderex.feitu.mvp.view.PatientInfoView;
import cn.quaderex.feitu.mvp.view.StudyView;
import cn.quaderex.feitu.presenter.contract.FeePresenterContract;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.feitu.presenter.contract.SeriesPresenter;
import cn.quaderex.feitu.presenter.contract.SeriesView;
import cn.quaderex.feitu.ui.NetworkUtil;
import cn.quaderex.feitu.ui.SettingDialog;
import cn.quaderex.feitu.ui.share.ShareManager;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.feitu.view.CacheWarningDialog;
import cn.quaderex.feitu.view.ClassifyCallback;
import cn.quaderex.feitu.view.ClassifyDialog;
import cn.quaderex.feitu.view.ConfirmDialog;
import cn.quaderex.feitu.view.FeeCheckDialog;
import cn.quaderex.feitu.view.NetworkWarningDialog;
import cn.quaderex.feitu.view.PrivacyInfoDialog;
import cn.quaderex.feitu.view.share.ShareDialog;
import cn.quaderex.feitu.view.share.WeChatShareDialog;
import cn.quaderex.util.AiUtils;
import cn.quaderex.util.FavorUtils;
import cn.quaderex.util.FileUtils;
import cn.quaderex.util.StringUtils;
import cn.quaderex.util.ToastUtils2;
import cn.quaderex.image.ImageActivity;
import cn.quaderex.image.loader.ImageLoadManager;
import cn.quaderex.model.entity.AIDataBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.AttentionClassifyModel;
import cn.quaderex.model.entity.PatPrivacyInfo;
import cn.quaderex.model.entity.ShareDataBean;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.utils.event.AiProgressEvent;
import cn.quaderex.utils.event.LocationImageUpdate;
import cn.quaderex.utils.event.PatDetailChangedEvent;
import cn.quaderex.view.MeasureListView;
import cn.quaderex.view.ConfirmDialog2;

import com.example.administrator.feituapp.R;

import core.base.app.state.PageState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the callback target for several presenters, dialogs and list views, so their results
 * all land on this one screen. EventBus delivers events here only between the register call in
 * onCreate and the unregister call in onDestroy.
 */
public class PatientInfoActivity extends BaseActivity implements PatientInfoView, AdapterView.OnItemClickListener, View.OnClickListener, ClassifyCallback.ClassifyListener, StudyView, AiView, SeriesView, DialogView, AddressListener {
    private static final String TAG = PatientInfoActivity.class.getSimpleName();

    /**
     * Both presenters are created in onCreate just before loadData, which uses them at once, so
     * loadData must not run any earlier.
     */
    private IPatientInfoPresenter patientPresenter;
    private ReportInfoPresenterContract studyPresenter;
    private MeasureListView reportListView;
    private MeasureListView imageListView;

    private TextView patientNameView;
    private TextView patientAgeView;
    private TextView checkHospitalView;
    private TextView patientNoView;
    private TextView checkNoView;
    private TextView checkTimeView;
    private TextView checkTypeView;
    private TextView filmTextView; // 胶片数量
    private Button applicationFormButton;
    private Button studyHistoryButton;

    private View patDetailInfoButton;
    private View formParentLayout;
    private View loadingView;
    private View emptyView;
    private ImageView loadingImageView;

    //编辑挂号费：UI
    private View editFeeButton;
    /**
     * Created on the first fee-check edit and reused after that; its listener reads
     * shownPrivacyInfo when the user confirms.
     */
    private FeeCheckDialog feeCheckDialog;
    //编辑患者隐私信息
    private View editPatInfoButton;
    /**
     * Created on the first privacy edit and reused after that. A call that arrives while it is
     * showing does not refill it.
     */
    private PrivacyInfoDialog privacyDialog;
    /** The privacy info that the showing privacy or fee-check dialog was filled from. */
    private PatPrivacyInfo shownPrivacyInfo;
    private Button rightButton;
    private View rootView;

    /**
     * All four flags are overwritten from intent extras in onCreate, and the defaults used there
     * match these starting values.
     */
    private boolean showAi = false;
    private boolean canAttention = true;
    private boolean showForm = true;
    private boolean showEdit = false;

    private ShareDialog shareDialog;
    private WeChatShareDialog wechatShareDialog;
    private ImageView attentionButton;
    private View shareButtonView;
    private FeePresenterContract feePresenter;
    private View additionButtonView;
    private ReportListAdapter reportAdapter;
    private ImageListAdapter imageAdapter;
    private ClassifyDialog classifyDialog;
    private ClassifyDialog multiClassifyDialog;
    private SeriesPresenter seriesPresenter;

    /**
     * Set by the share dialog listener and read in onRestart, which uses them to show the WeChat
     * result dialog when the user comes back from a share.
     */
    private ShareDataBean shareData;
    private ShareManager.SharePlatform shareChannel;
    private String studyId;
    /**
     * Holds the tapped row for onDialogConfirm, together with pendingAdapterView, while the
     * network warning dialog waits for an answer.
     */
    private int clickedPosition;
    private String hospitalCode;
    private String studyUuid;

    /**
     * Static, so it is shared by every instance and outlives this activity. The same map object is
     * passed to ImageListAdapter. It is keyed by series id in onImageListLoaded and by the
     * presenter's key in cacheImageUrl.
     */
    public static HashMap<String, String> imageUrlMap = new HashMap<>();

    /**
     * Read from the same intent extra as seriesEntity. showSeriesInfo replaces seriesEntity but
     * never this field, so the attention icon and favor toggles always start from the study as it
     * was passed in.
     */
    private SeriesEntity initialSeries;
    private UserInfoBean userInfo;
    /**
     * Captured once in onCreate and written back onto every entity that showSeriesInfo receives.
     */
    private boolean imageQrAnony = false;
    private List<SeriesEntity> seriesList = new ArrayList<>();

    /**
     * The list whose image row was tapped while the network warning was pending; it is read back
     * only in onDialogConfirm.
     */
    private AdapterView<?> pendingAdapterView;
    /**
     * Built on the first failed AI check and reused for each later failure.
     */
    private ConfirmDialog2 warningDialog;

    private QrCodeEntity qrCodeEntity;
    private LinearLayout filmLayout;
    private ArrayList<StudyHistoryBean> studyHistory;
    /**
     * The most recent location event, or null until one arrives. It is forwarded to ImageActivity
     * as "location_data".
     */
    private LocationImageUpdate locationUpdate;
    /**
     * Becomes true only in onShareSuccess. onRestart, any click, any list tap, back navigation,
     * dialog dismissal and share errors all set it to false again.
     */
    private boolean returningFromShare;
    /**
     * Empty until the presenter calls setGrpcAddress; the current value is passed to ImageActivity
     * as "grpcAddressHost".
     */
    private String grpcAddress = "";
    private NetworkWarningDialog networkWarningDialog;
    /**
     * Passed to ImageActivity. onItemClick sets it from the network type, and dismissing the
     * network dialog sets it back to true.
     */
    private boolean showNetworkWarning = true;
    /**
     * Built the first time onStart finds the cache over its threshold. Its dismissal opens
     * CacheSettingsActivity.
     */
    private CacheWarningDialog cacheWarningDialog;

    /**
     * seriesList always holds exactly one entry, the study passed in by intent, at index 0. Any
     * position that comes back through the favor callbacks (updateFavorClassify,
     * onClassifySelected, onFavorSaved) indexes this list, so it must be 0.
     */
    private void toggleAttention() {
        // The list is reset on each tap so that position 0 always refers to initialSeries, no
        // matter what a previous favor round stored there.
        seriesList.clear();
        seriesList.add(initialSeries);
        // A new presenter is built on each tap, and the later favor callbacks may replace it
        // again.
        seriesPresenter = new SeriesPresenterImpl(this, this);
        SeriesEntity series = seriesList.get(0);
        seriesPresenter.loadFavorClassify(series, 0);
    }

    /**
     * userInfo must be read before bindStudyInfo, which reads its share switch. networkWarningDue
     * is cleared so that every series shows the network warning again after a reload.
     */
    private void loadData() {
        networkWarningDue.clear();
        userInfo = UserShared.getUserInfo(this);
        bindStudyInfo();
        patientPresenter.loadSeriesInfo(hospitalCode, studyUuid, studyId);
        studyPresenter.loadHospitalConfig(hospitalCode);

        // When there is no hospital code, every permission check is skipped: editFeeButton keeps
        // its layout visibility and feePresenter is not created.
        if (hospitalCode != null) {

            String ownHospitalCode = userInfo.getOwnHospitalCode();
            boolean ownHospital = hospitalCode.equals(ownHospitalCode);

            boolean canUpdatePatient = ApiAuthority.getSecondApiPermission("ci_patient_update");//修改患者信息查看
            boolean canUpdateFeeCheck = ApiAuthority.getSecondApiPermission("ci_feecheck_update");//挂号费查询修改
            boolean canOperateAuthHosp = ApiAuthority.getSecondApiPermission("ci_auth_hosp_operate");
            // The fee button needs showEdit and the fee-check update right, plus either the user's
            // own hospital or the auth-hospital operate right. Example: own hospital with the fee
            // right but showEdit false gives GONE.
            if ((ownHospital && canUpdateFeeCheck&&showEdit)||(canOperateAuthHosp&&canUpdateFeeCheck&&showEdit)) {
                editFeeButton.setVisibility(View.VISIBLE);
            } else {
                editFeeButton.setVisibility(View.GONE);
            }
            // feePresenter is created only when the user holds the fee or patient-update permission
            // for this hospital. Both edit handlers do nothing while it is null. A later reload
            // never sets it back to null.
            if ((ownHospital && (canUpdateFeeCheck||canUpdatePatient))||(canOperateAuthHosp&&(canUpdateFeeCheck||canUpdatePatient))) {
                feePresenter = new FeePresenter(this);
            }
        }
    }

    /**
     * Applies the five display preferences to the header. Only the age/gender view gets new text
     * here; hospital, patient number and check number only change visibility, because
     * bindStudyInfo sets their text. It also runs after the settings dialog is confirmed.
     */
    private void refreshSeriesLabels() {
        // Each preference defaults to true when unset, so every label is shown until the user
        // turns one off.
        Boolean sex = PrefsUtils.getBoolean("Detail_patSex", true);
        Boolean age = PrefsUtils.getBoolean("Detail_patAge", true);
        Boolean hospital = PrefsUtils.getBoolean("Detail_checkHospital", true);
        Boolean patientNo = PrefsUtils.getBoolean("Detail_patNum", true);
        Boolean checkNo = PrefsUtils.getBoolean("Detail_checkNum", true);

        // 展示年龄性别
        patientAgeView.setVisibility(View.VISIBLE);
        // Gender and age share one view. With both on and age "35Y" the view shows "<gender> /
        // 35Y"; a null or empty age shows the gender alone.
        if (sex && age) {
            String genderStr = GenderFormatter.format(seriesEntity.getPatGender());
            String ageStr = seriesEntity.getPatAge();
            if (ageStr != null && ageStr.length() > 0) {
                patientAgeView.setText(genderStr + " / " + ageStr);
            } else {
                patientAgeView.setText(genderStr);
            }
        } else if (sex && !age) {
            String genderStr = GenderFormatter.format(seriesEntity.getPatGender());
            patientAgeView.setText("" + genderStr);
        } else if (!sex && age) {
            String ageStr = seriesEntity.getPatAge();
            patientAgeView.setText("" + ageStr);
        } else {
            // With both off, the text is replaced by a space and the view is hidden.
            patientAgeView.setText(" "); //设置为空格
            patientAgeView.setVisibility(View.GONE);
        }

        // 展示检查医院
        if (hospital) {
            checkHospitalView.setVisibility(View.VISIBLE);
        } else {
            checkHospitalView.setVisibility(View.GONE);
        }

        //展示病人编号
        if (patientNo) {
            patientNoView.setVisibility(View.VISIBLE);
        } else {
            patientNoView.setVisibility(View.GONE);
        }

        //展示检查号
        if (checkNo) {
            checkNoView.setVisibility(View.VISIBLE);
        } else {
            checkNoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from the current seriesEntity and the attention icon from initialSeries.
     * Both loadData and showSeriesInfo call it, so it runs again whenever newer series data
     * arrives.
     */
    private void bindStudyInfo() {
        // Every call rebuilds these texts from scratch by prefixing a fixed label, so repeated
        // calls never stack prefixes.
        checkHospitalView.setText("检查医院：" + "  " + seriesEntity.getHospitalName());
        patientNoView.setText("病人编号：" + "  " + seriesEntity.getPatNo());
        checkNoView.setText("检查编号：" + "  " + seriesEntity.getStudyNo());

        // A null or empty modality hides the type text but keeps its space, so "null" is never
        // displayed; a modality loaded later shows it again.
        if (seriesEntity.getModality() == null) {//防止未知bug:部分见检查类型返回null格式为:检查类型：null
            checkTypeView.setVisibility(View.INVISIBLE);
        } else if (seriesEntity.getModality().length() == 0) {
            checkTypeView.setVisibility(View.INVISIBLE);
        } else {
            checkTypeView.setText(seriesEntity.getModality());
            checkTypeView.setVisibility(View.VISIBLE);
        }
        checkTimeView.setText("检查时间：" + "  " + seriesEntity.getStudyTime());
        patientNameView.setText(seriesEntity.getPatName());

        // The icon shows as filled only when favor is non-zero and at least one classify id is
        // stored; either one missing shows the unfilled icon.
        if (initialSeries.getFavor() == 0 || StringUtils.isEmpty(initialSeries.getFavorClassifyIds())) {
            attentionButton.setImageResource(R.mipmap.icon_atteion_btn);
        } else {
            attentionButton.setImageResource(R.mipmap.icon_atteion_success);
        }

        // canAttention comes from the intent and hides the button entirely for callers that
        // disallow favoriting.
        attentionButton.setVisibility((canAttention ? View.VISIBLE : View.GONE));

        // Without a QR entity the share button is shown; with one, it follows
        // isHospitalAuthorized.
        if (qrCodeEntity == null) {
            shareButtonView.setVisibility(View.VISIBLE);
        } else {
            shareButtonView.setVisibility((isHospitalAuthorized(qrCodeEntity) ? View.VISIBLE : View.GONE));
        }
        // The user's share switch is applied last and sets the final visibility: a value of 1
        // hides the button and any other value shows it.
        if(userInfo.getShareSwitch()==1){
            shareButtonView.setVisibility(View.GONE);
        }else{
            shareButtonView.setVisibility(View.VISIBLE);
        }
        // The label visibility preferences are applied after the texts above are set.
        refreshSeriesLabels();
    }

    /*
     显示分享弹出框显示
     */
    private void showShareDialog() {
        // Share details are read from seriesEntity only when the user confirms, so the share uses
        // the latest loaded study. shareDialog is built at the end of onCreate, before any click
        // can arrive.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                shareDialog.setShareInfo(seriesEntity.getPntStudyUuid(), userInfo.getUserId(),
                        seriesEntity.getModality(), seriesEntity.getPatName());
                shareDialog.show();
            }
        });
        confirmDialog.show();
    }

    /**
     * 打开会诊记录窗口
     **/
    private void openApplicationForm() {
        // applicationForm holds the last non-null form delivered to onApplicationFormLoaded; the
        // button stays disabled until one arrives.
        ApplicationFormDetailsActivity.start(PatientInfoActivity.this, applicationForm);
    }

    /**
     * 显示设置弹出框
     **/
    private void showSettingsDialog() {
        SettingDialog dialog = new SettingDialog(PatientInfoActivity.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setListener(new SettingDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming the settings re-reads the display preferences, so the header labels
                // change without reloading the study.
                refreshSeriesLabels();
            }
        });
        dialog.showForMode(2);
    }

    private void openStudyHistory() {
        // studyHistory stays null until onStudyHistoryLoaded finds at least one study other than
        // this one.
        StudyHistoryActivity.start(PatientInfoActivity.this, studyHistory);
    }

    /**
     * Runs before onCreate reads the intent, so nothing in here may touch seriesEntity or the
     * intent flags.
     */
    private void initView() {
        reportListView = findViewById(R.id.report_lv);
        imageListView = findViewById(R.id.image_lv);
        // showAi still has its default false here; onCreate passes the intent value through
        // setShowAi afterwards. showSeriesInfo refills these same list objects and notifies the
        // adapters.
        imageAdapter = new ImageListAdapter(this, imageSeriesList, imageUrlMap, this, showAi);

        reportAdapter = new ReportListAdapter(this, reportSeriesList);
        reportListView.setAdapter(reportAdapter);
        reportListView.setOnItemClickListener(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(this);

        patientNameView = findViewById(R.id.patient_name);
        patientAgeView = findViewById(R.id.patient_age);
        checkHospitalView = findViewById(R.id.check_hospital);
        patientNoView = findViewById(R.id.patient_no);//病人编号
        checkNoView = findViewById(R.id.check_no);//检查号
        checkTimeView = findViewById(R.id.check_time);
        checkTypeView = findViewById(R.id.check_type);
        filmLayout = findViewById(R.id.film_layout);
        filmTextView = findViewById(R.id.film_tv);
        // A tap on the film row opens FilmActivity with the current study and QR entity.
        filmLayout.setOnClickListener(this);

        attentionButton = findViewById(R.id.attention_btn);
        attentionButton.setOnClickListener(this);
        shareButtonView = findViewById(R.id.share_btn);
        shareButtonView.setOnClickListener(this);
        applicationFormButton = findViewById(R.id.bt_application_form);
        applicationFormButton.setOnClickListener(this);
        findViewById(R.id.bt_screen).setOnClickListener(this);
        studyHistoryButton = findViewById(R.id.bt_study_history);
        studyHistoryButton.setOnClickListener(this);
        patDetailInfoButton = findViewById(R.id.bt_pat_detail_info);//病人详情
        patDetailInfoButton.setOnClickListener(this);
        patDetailInfoButton.setEnabled(true);
        formParentLayout = findViewById(R.id.ll_form_parent);

        //编辑患者三级信息
        editFeeButton = findViewById(R.id.iv_bt_edit_fee);
        editFeeButton.setOnClickListener(this);
        //编辑患者隐私信息
        editPatInfoButton = findViewById(R.id.iv_bt_edit_patinfo);
        editPatInfoButton.setOnClickListener(this);
        //增补病历
        additionButtonView = findViewById(R.id.bt_addition);
        // The addition button is always visible, whatever the permissions or flags are.
        additionButtonView.setVisibility(View.VISIBLE);
        additionButtonView.setOnClickListener(this);

        loadingView = findViewById(R.id.load_detail_anim);
        emptyView = findViewById(R.id.load_detail_empty);
        loadingImageView = findViewById(R.id.load_empty_img_pro);

        // The loading view stays up until showSeriesInfo hides it, or until error finds all three
        // lists empty and shows the empty view.
        Animation operatingLoad = AnimationUtils.loadAnimation(this, R.anim.loading_detail_anim);
        loadingImageView.startAnimation(operatingLoad);
        loadingView.setVisibility(View.VISIBLE);

        // Reload runs the full loadData again, which also clears every per-series network warning
        // mark.
        findViewById(R.id.reload_detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

    }

    /**
     * Shows the message every time. The empty view replaces the loading view only when no image,
     * report or film series has been loaded, so a failed follow-up load keeps series already on
     * screen.
     */
    @Override
    public void error(String msg) {
        this.dismissLoadingDialog();
        showDialog(msg);

        if (imageSeriesList.size() <= 0 && reportSeriesList.size() <= 0 && filmSeriesList.size() <= 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initBackBtn() {
        Button backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Clears ImageLoadManager before the activity finishes, then resets the share flag.
     */
    @Override
    public void onBackPressed() {
        ImageLoadManager.getInstance().clear();
        super.onBackPressed();
        Logger.d(TAG, "onBackPressed");
        returningFromShare = false;
    }

    /**
     * Dispatches by view id. The share flag is reset after every click, so a later onRestart
     * caused by a non-share trip shows no share result.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.attention_btn:
                toggleAttention();
                break;
            case R.id.share_btn:
                showShareDialog();
                break;
            case R.id.bt_application_form:
                openApplicationForm();
                break;
            // right_btn is registered in onCreate rather than initView, but it still ends up here.
            case R.id.right_btn:
                showSettingsDialog();
                break;
            case R.id.bt_screen:
                ScreenActivity.start(PatientInfoActivity.this, seriesEntity.getHospitalCode(), seriesEntity.getStudyId(), seriesEntity.getStudyUuid());
                break;
            case R.id.bt_study_history:
                openStudyHistory();
                break;
            case R.id.film_layout:
                FilmActivity.start(this, seriesEntity, qrCodeEntity);
                break;
            case R.id.bt_pat_detail_info:
                PatInfoActivity.start(this, seriesEntity, null, 0, 0);
                break;
            case R.id.iv_bt_edit_fee: {
                // Does nothing while feePresenter is null. The study time, expected as yyyy-MM-dd
                // HH:mm:ss, is reduced to its yyyyMMdd form for the request.
                if (feePresenter != null) {
                    showLoadingDialog();
                    String checkTime = seriesEntity.getStudyTime();
                    Date checkDate = DateUtils.parse(checkTime, "yyyy-MM-dd HH:mm:ss");//转date类型
                    String studyDate = DateUtils.format(checkDate, "yyyyMMdd");
                    //获取患者基本信息
                    feePresenter.loadPatPrivacyInfo(seriesEntity.getPntStudyUuid(), studyDate, seriesEntity.getHospitalCode(), false);
                }
            }
            break;
            case R.id.iv_bt_edit_patinfo: {
                if (feePresenter != null) {
                    showLoadingDialog();
                    String checkTime = seriesEntity.getStudyTime();
                    Date checkDate = DateUtils.parse(checkTime, "yyyy-MM-dd HH:mm:ss");//转date类型
                    String studyDate = DateUtils.format(checkDate, "yyyyMMdd");
                    //获取患者隐私信息
                    feePresenter.loadPatPrivacyInfo(seriesEntity.getPntStudyUuid(), studyDate, seriesEntity.getHospitalCode(), true);
                }
            }
            break;
            case R.id.bt_addition: {
                // Starts from a new entity and copies only the identity fields and body part, so
                // AdditionActivity gets no series lists or favor state.
                SeriesEntity entity = new SeriesEntity();
                entity.setPatName(seriesEntity.getPatName());
                entity.setPatNo(seriesEntity.getPatNo());
                entity.setStudyNo(seriesEntity.getStudyNo());
                entity.setStudyUuid(seriesEntity.getStudyUuid());
                entity.setHospitalCode(seriesEntity.getHospitalCode());
                entity.setExamBodyPart(seriesEntity.getExamBodyPart());
                Logger.d(TAG, "onClick: "+seriesEntity.getExamBodyPart() );
                AdditionActivity.start(this, entity, true);
            }
            break;
            default:
                break;
        }
        returningFromShare = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);


        // The settings button gets its drawable bounds set by hand, because setCompoundDrawables
        // draws nothing without bounds.
        rightButton = findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        Drawable drawable = getDrawable(R.mipmap.setting_newadd);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rightButton.setCompoundDrawables(null, null, drawable, null);
        rightButton.setOnClickListener(this);
        rootView = findViewById(R.id.activity_patient_info_before);
        this.initStatusBar();
        this.initBackBtn();
        // Paired with the unregister call in onDestroy. The three @Subscribe handlers run on the
        // main thread only while this registration lasts.
        EventBus.getDefault().register(this);

        initTitle();
        // initView must come before the intent is read, because the lines below use
        // attentionButton, formParentLayout and imageAdapter.
        initView();
        PageState.currentKey = "";
        Intent intent = getIntent();
        // The study extra must be present; getStudyId is called on it a few lines down with no
        // null check.
        seriesEntity = (SeriesEntity) intent.getSerializableExtra("extra_study_entity");
        initialSeries = (SeriesEntity) getIntent().getSerializableExtra("extra_study_entity");
        showAi = getIntent().getBooleanExtra("isShowAi", false);
        canAttention = getIntent().getBooleanExtra("canAttention", true);
        showForm = getIntent().getBooleanExtra("show_form", true);
        qrCodeEntity = (QrCodeEntity) intent.getSerializableExtra("qr_entity");
        showEdit = getIntent().getBooleanExtra("show_edit", false);

        // This overrides the default showAi that the adapter was built with in initView.
        imageAdapter.setShowAi(showAi);
        studyId = seriesEntity.getStudyId();
        studyUuid = seriesEntity.getStudyUuid();
        hospitalCode = seriesEntity.getHospitalCode();
        // The anonymous flag is taken from the intent entity and reapplied to every later entity
        // in showSeriesInfo.
        imageQrAnony = seriesEntity.isImageQrAnony();

        if (!canAttention) {
            attentionButton.setVisibility(View.GONE);
        }

        if (showForm) {
            formParentLayout.setVisibility(View.VISIBLE);
        } else {
            formParentLayout.setVisibility(View.GONE);
        }

        // Both presenters must exist before loadData, which calls each of them directly.
        patientPresenter = new PatientInfoPresenter(this);
        studyPresenter = new ReportInfoPresenter(this, true);
        loadData();
        // The listener records the chosen platform, arms returningFromShare with the result on
        // success, and disarms it on dismissal or error; onRestart reads what it stored.
        shareDialog = new ShareDialog(this, new ShareDialog.ShareDialogListener() {
            @Override
            public void onPlatformSelected(ShareManager.SharePlatform platform) {
                shareChannel = platform;
            }

            @Override
            public void onShareSuccess(ShareDataBean dataBean) {
                returningFromShare = true;
                shareData = dataBean;
            }

            @Override
            public void onDialogDismissed(Dialog dialog) {
                returningFromShare = false;
            }

            @Override
            public void onShareError(String msg) {
                error(msg);
                returningFromShare = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears PageState and unregisters from EventBus, matching what onCreate set up.
        PageState.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AiProgressEvent data) {
        int position = data.position;
        Boolean isShowAiProgress = aiProgressMap.get(position);
        if (isShowAiProgress != null) {
            aiProgressMap.put(position, data.showProgress);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == reportListView.getId()) {
            SeriesEntity.ReportSeriesBean report = (SeriesEntity.ReportSeriesBean) parent.getItemAtPosition(position);
            if (report != null) {
                // PDF reports open in ShowPDFActivity with the hospital code; any other type opens
                // ReportActivity with the report and the full study.
                if (report.getReportType().equals("pdf")) {
                    ShowPDFActivity.start(this, report, hospitalCode);
                    return;
                }
                Intent intent = new Intent(PatientInfoActivity.this, ReportActivity.class);
                intent.putExtra("extra_series_entity", report);
                intent.putExtra("reportType", report.getReportSource());
                intent.putExtra("extra_study_entity", seriesEntity);
                startActivity(intent);
            }
        } else if (parent.getId() == imageListView.getId()) {
            // The limit 1024*1024*1024 is 1,073,741,824 bytes and still fits in an int. A result
            // of -1 skips the check. Example: 800 MB free shows the storage dialog and the series
            // does not open.
            long freeSize = FreeSpaceUtil.getAvailableSize();
            if (freeSize != -1 && freeSize < 1024 * 1024 * 1024) {
                ConfirmDialog2 dialog = new ConfirmDialog2(this, "", "手机内部储存空间不足", null, null);
                dialog.show();
                return;
            }
            int netType = NetworkUtil.getNetworkType(this);
            Boolean networkWarningOn = PrefsUtils.get("app_setting", "app_setting_network_warning", true);

            SeriesEntity.ImageSeriesBean mSeries = (SeriesEntity.ImageSeriesBean) parent.getItemAtPosition(position);

            // A series that was never confirmed has no entry, and it counts as still needing the
            // warning.
            Boolean showWarning = networkWarningDue.get(mSeries.getSeriesUuid());
            if (showWarning == null) {
                showWarning = true;
            }
            // The warning appears only when the network type is 1, the setting is on and the
            // series is unconfirmed. Any one of these failing opens the series directly.
            if (netType != 1 || !networkWarningOn || !showWarning) {
                // The viewer is told to keep warning only when the network type is 1.
                showNetworkWarning = (netType == 1);
                openSeriesImage(parent, position);
            } else {
                // The clicked list and position are kept so onDialogConfirm can open the
                // same series after the user confirms.
                pendingAdapterView = parent;
                clickedPosition = position;
                if (networkWarningDialog == null) {
                    networkWarningDialog = new NetworkWarningDialog(this);
                    networkWarningDialog.setListener(this);
                }
                networkWarningDialog.show();
            }
        }

        // A list tap also disarms the share flag, as onClick does.
        returningFromShare = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPatDetailInfoChanged(PatDetailChangedEvent data) {
        Logger.d(TAG, "onPatDetailInfoChanged");
        // Reloads from the current seriesEntity's codes rather than the fields captured in
        // onCreate.
        patientPresenter.loadSeriesInfo(seriesEntity.getHospitalCode(), seriesEntity.getStudyUuid(), seriesEntity.getStudyId());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a successful share that has stored data leads to the dialog below.
        if (!returningFromShare || shareData == null) return;
        // Only the three WeChat targets show the result dialog, and only they clear the flag here.
        if (shareChannel == ShareManager.SharePlatform.WeChatSession
                || shareChannel == ShareManager.SharePlatform.WeChatTimeline
                || shareChannel == ShareManager.SharePlatform.WeChatFavorite) {
            if (wechatShareDialog == null) wechatShareDialog = new WeChatShareDialog(this);
            // A dialog left showing from an earlier share is dismissed before it is refilled.
            if (wechatShareDialog.isShowing()) wechatShareDialog.dismiss();

            final String title = getResources().getString(R.string.share_url_success);
            // The share link joins the configured base URL with the relative URL from the share
            // result.
            String urlStr = BaseConfig.shareBaseUrl + shareData.getUrl();
            wechatShareDialog.setContent(title, urlStr, shareData.getEncCode());
            wechatShareDialog.show();
            returningFromShare = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same 1,073,741,824-byte check as for image taps; when storage is low the method
        // returns before the cache check runs.
        long freeSize = FreeSpaceUtil.getAvailableSize();
        if (freeSize != -1 && freeSize < 1024 * 1024 * 1024) {
            ConfirmDialog2 dialog = new ConfirmDialog2(this, "", "手机内部储存空间不足", null, null);
            dialog.show();
            return;
        }

        // The cache warning is off unless the setting is explicitly true; a null value from
        // preferences is treated as false.
        Boolean showCacheWarning = PrefsUtils.get("app_setting", "app_setting_cache_warning", false);
        if (showCacheWarning == null) showCacheWarning = false;
        if (showCacheWarning) {
            Long cacheThreshold = PrefsUtils.get("app_setting", "app_setting_cache_threshold", -1L);
            if (cacheThreshold == null) cacheThreshold = -1L;
            // A threshold of -1 means unset, so the first entry of BaseConfig.cacheThresholds is
            // stored and used from then on.
            if (cacheThreshold == -1) {
                PrefsUtils.put("app_setting", "app_setting_cache_threshold", BaseConfig.cacheThresholds[0]);
                cacheThreshold = BaseConfig.cacheThresholds[0];
            }
            long cacheSize = FileUtils.getCacheSize();
            // The warning starts at 98% of the threshold. Example: a threshold of 1,000,000,000
            // warns once the cache reaches 980,000,000.
            if (cacheSize >= cacheThreshold.longValue() * 0.98f) {
                if (cacheWarningDialog == null) {
                    cacheWarningDialog = new CacheWarningDialog(this);
                    cacheWarningDialog.setListener(this);
                }
                // The isShowing check keeps onStart from stacking a second copy when the activity
                // becomes visible again.
                if (!cacheWarningDialog.isShowing()) cacheWarningDialog.show();
            }
        }
    }

    @Override
    public void onPrivacyEditSuccess() {
        showDialog(getResources().getString(R.string.edit_pat_privacy_success));
        this.dismissLoadingDialog();
    }

    @Override
    public void onFeeCheckEditSuccess() {
        showDialog(getResources().getString(R.string.edit_pat_feecheck_success));
        this.dismissLoadingDialog();
    }

    /**
     * An empty string gives 0 and "12" gives 12; a null or non-numeric value throws instead.
     */
    private int parseIntOrZero(String number) {
        if(number.equalsIgnoreCase("")){
            return 0;
        }else {
            return Integer.parseInt(number);
        }
    }

    @Override
    public void showSeriesInfo(SeriesEntity seriesEntity) {
        Logger.d(TAG, "showSeriesInfo" + seriesEntity);
        // A null result is ignored, so the header and lists keep their current content.
        if (seriesEntity == null) {
            return;
        }
        // The new entity takes the body part of the entity it replaces, so the value from the
        // intent entity carries over through every reload, even when it is null.
        String oldExamBodyPart = this.seriesEntity != null ? this.seriesEntity.getExamBodyPart() : null;
        this.seriesEntity = seriesEntity;
        this.seriesEntity.setExamBodyPart(oldExamBodyPart);
        //避免seriesEntity丢失imageQrAnony状态
        if (this.seriesEntity != null) {
            this.seriesEntity.setImageQrAnony(imageQrAnony);
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        bindStudyInfo();
        int imageCount = 0;
        // Each series loads either its icon by key or its image list, and its image count adds to
        // the total. Example: counts "10", "" and "5" total 15.
        for (SeriesEntity.ImageSeriesBean imageSeries : seriesEntity.getImageSeries()) {
            if (!StringUtils.isEmpty(imageSeries.getIconKey())) {
                patientPresenter.loadSeriesIcon(qrCodeEntity, imageSeries.getIconKey(),
                        hospitalCode, studyUuid, imageSeries.getSeriesUuid(), imageSeries.getSeriesId(), this.seriesEntity.getDownloadDomain(), this.seriesEntity.getUrlReplaceStr());
            } else {
                patientPresenter.loadImageList(qrCodeEntity, imageSeries, hospitalCode, studyUuid);
            }
            imageCount += parseIntOrZero(imageSeries.getImageCount());
        }


        // All three lists are cleared before refilling, so a reload replaces the series instead of
        // adding duplicates.
        imageSeriesList.clear();
        reportSeriesList.clear();
        filmSeriesList.clear();

        imageSeriesList.addAll(seriesEntity.getImageSeries());
        imageAdapter.notifyDataSetChanged();

        // Example label: 2 series with 15 images total reads "2序列  共15张".
        if (imageSeriesList.size() != 0) {

            findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.image_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.image_size)).setText(imageSeriesList.size() + "序列  共" + imageCount + "张");
        } else {
            findViewById(R.id.image_layout).setVisibility(View.GONE);
            findViewById(R.id.image_title).setVisibility(View.GONE);
        }

        reportSeriesList.addAll(seriesEntity.getReportSeries());
        reportAdapter.notifyDataSetChanged();
        // With no reports, both the report list and its title are hidden instead of showing an
        // empty list.
        if (reportSeriesList.size() == 0) {
            findViewById(R.id.report_lv_layout).setVisibility(View.GONE);
            findViewById(R.id.report_title).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.report_size)).setText(reportSeriesList.size() + "份报告");
            findViewById(R.id.report_lv_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.report_title).setVisibility(View.VISIBLE);
        }

        filmSeriesList.addAll(seriesEntity.getFilmSeries());
        // The film count is written to two text views; with no films, the row and its title are
        // hidden.
        if (filmSeriesList.size() == 0) {
            filmLayout.setVisibility(View.GONE);
            findViewById(R.id.film_title).setVisibility(View.GONE);
        } else {
            filmLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.film_title).setVisibility(View.VISIBLE);
            filmTextView.setText("共" + filmSeriesList.size() + "张");
            ((TextView) findViewById(R.id.file_size)).setText("共" + filmSeriesList.size() + "张");
        }


        // The application form and study history are requested only when forms are shown and the
        // study is not QR-anonymous.
        if (showForm && !imageQrAnony) {
            patientPresenter.loadApplicationForm(studyId, studyUuid, hospitalCode);
        }
        if (showForm && !imageQrAnony) {
            patientPresenter.loadStudyHistory(seriesEntity.getHospitalCode(), seriesEntity);
        }
        // The study config is always requested, using the newly bound entity.
        patientPresenter.loadStudyConfig(seriesEntity, qrCodeEntity);
    }

    @Override
    public void updateFavorClassify(String classifyIds, int position) {
        // The position must be 0, the only entry in seriesList.
        SeriesEntity mSeries = seriesList.get(position);
        seriesPresenter = new SeriesPresenterImpl(this, this);
        seriesPresenter.updateClassify(mSeries, position, classifyIds);
    }

    @Override
    public void setGrpcAddress(String grpcAddress) {
        this.grpcAddress = grpcAddress;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationImageUpdate data) {
        locationUpdate = data;
    }

    /**
     * Both overloads put the same seven extras, which onCreate reads back under the same keys.
     */
    public static void start(Activity context, SeriesEntity seriesEntity, QrCodeEntity qrCodeEntity, boolean showAi, boolean showForm, boolean hasFavorite, boolean isShowEdit) {
        Intent intent = new Intent(context, PatientInfoActivity.class);
        intent.putExtra("qr_entity", qrCodeEntity);
        intent.putExtra("extra_study_entity", seriesEntity);
        intent.putExtra("isShowAi", showAi);
        intent.putExtra("show_form", showForm);
        intent.putExtra("show_edit", isShowEdit);
        intent.putExtra("canAttention", hasFavorite);
        context.startActivity(intent);
    }

    /**
     * The fragment overload builds the intent from the fragment's context and starts it through
     * the fragment.
     */
    public static void start(Fragment fragment, SeriesEntity seriesEntity, QrCodeEntity qrCodeEntity, boolean showAi, boolean showForm, boolean hasFavorite, boolean isShowEdit) {
        Intent intent = new Intent(fragment.getContext(), PatientInfoActivity.class);
        intent.putExtra("qr_entity", qrCodeEntity);
        intent.putExtra("extra_study_entity", seriesEntity);
        intent.putExtra("isShowAi", showAi);
        intent.putExtra("show_form", showForm);
        intent.putExtra("canAttention", hasFavorite);
        intent.putExtra("show_edit", isShowEdit);
        fragment.startActivity(intent);
    }

    @Override
    public void onImageListLoaded(SeriesEntity.ImageSeriesBean seriesBean, List<ImageListResponse.ImageListEntity> entity) {
        // The first image's JPEG URL becomes the thumbnail for the series id; an empty image list
        // makes get(0) throw.
        imageUrlMap.put(seriesBean.getSeriesId(), entity.get(0).getImageResult().getJpeg());
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void cacheImageUrl(String key, String value) {
        imageUrlMap.put(key, value);
        imageAdapter.notifyDataSetChanged();
    }

    private ApplicationFormBean applicationForm;

    @Override
    public void onApplicationFormLoaded(ApplicationFormBean entity) {
        // A null form disables the button but keeps any earlier form in applicationForm.
        if (entity != null) {
            applicationForm = entity;
            applicationFormButton.setEnabled(true);
        } else {
            applicationFormButton.setEnabled(false);
        }
    }

    @Override
    public void onStudyHistoryLoaded(List<StudyHistoryBean> entities) {
        // Drops the current study from the list, walking backwards so that each removal leaves the
        // indexes still to be visited unchanged. Example: [A, current, B] becomes [A, B]. The
        // caller's list is changed in place.
        if (entities != null && entities.size() > 0) {
            int studyCount = entities.size();
            if (studyUuid != null) {
                for (int i = studyCount - 1; i >= 0; i--) {
                    StudyHistoryBean bean = entities.get(i);
                    String uuid = bean.getStudyUuid();
                    if (studyUuid.equals(uuid)) {
                        entities.remove(bean);
                    }
                }
            }
            // The button is enabled and the history copied only when at least one other study
            // remains.
            if (entities.size() > 0) {
                studyHistory = new ArrayList<>(entities);
                studyHistoryButton.setEnabled(true);
            }
        } else {
            studyHistoryButton.setEnabled(false);
        }
    }

    @Override
    public void onAiCheckResult(boolean success, AIDataBean data, SeriesEntity.ImageSeriesBean imageSeriesBean) {
        dismissLoadingDialog();
        if (success) {
            // After a successful check needRestore is cleared, so openImageViewer takes its launch
            // branch instead of asking for another restore.
            seriesEntity.setNeedRestore(false);
            openImageViewer(data, imageSeriesBean);
        } else {
            if (warningDialog == null) {
                // Built once; later failures show the same archive notice again.
                warningDialog = new ConfirmDialog2(this, null, "影像文件已归档，需要重新获取，\n请3-5分钟后继续查看", null, null);
            }
            warningDialog.show();
        }
    }

    @Override
    public void onPatPrivacyLoaded(PatPrivacyInfo patPrivacyInfo, Boolean patPrivacy) {

        this.dismissLoadingDialog();

        // A null flag goes to the privacy dialog; only an explicit false opens the fee-check
        // dialog.
        if (patPrivacy != null && !patPrivacy) {
            //挂号费异常患者点击修改，警示弹窗
            showFeeCheckDialog(patPrivacyInfo);
        } else {
            //获取患者隐私信息
            showPrivacyDialog(patPrivacyInfo);
        }
    }

    /**
     * The dialog and its listener are built once. The listener reads shownPrivacyInfo when the
     * user confirms, so the update uses the data the dialog was last filled with.
     */
    private void showPrivacyDialog(PatPrivacyInfo patPrivacyInfo) {
        if (privacyDialog == null) {
            privacyDialog = new PrivacyInfoDialog(this);
            privacyDialog.setListener(new PrivacyInfoDialog.PrivacyInfoListener() {
                @Override
                public void onConfirm(String idCard, String phone) {
                    privacyDialog.dismiss();
                    if (feePresenter != null) {
                        showLoadingDialog();
                        // Without loaded info, only the ID card and phone are sent; with info, its
                        // fee is sent as well.
                        if (shownPrivacyInfo == null) {
                            Logger.d(TAG, "StudyTime :" + seriesEntity.getStudyTime());
                            String checkTime = seriesEntity.getStudyTime();
                            Date checkDate = DateUtils.parse(checkTime, "yyyy-MM-dd HH:mm:ss");//转date类型
                            String studyDate = DateUtils.format(checkDate, "yyyyMMdd");
                            feePresenter.updatePatPrivacyInfo(seriesEntity.getPntStudyUuid(), idCard, phone, seriesEntity.getHospitalCode(), studyDate);
                        } else {
                            String checkTime = seriesEntity.getStudyTime();
                            Date checkDate = DateUtils.parse(checkTime, "yyyy-MM-dd HH:mm:ss");//转date类型
                            String studyDate = DateUtils.format(checkDate, "yyyyMMdd");
                            feePresenter.updatePatPrivacyInfoWithFee(seriesEntity.getPntStudyUuid(), idCard, phone, shownPrivacyInfo.getFee(), seriesEntity.getHospitalCode(), studyDate);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    privacyDialog.dismiss();
                }
            });
        }
        Logger.d(TAG, "patPrivacyInfo:" + patPrivacyInfo);
        // Filling happens only when the dialog is not already showing, so a duplicate load cannot
        // overwrite what the user is editing.
        if (!privacyDialog.isShowing()) {
            shownPrivacyInfo = patPrivacyInfo;
            privacyDialog.setPatName(seriesEntity.getPatName());

            if (patPrivacyInfo != null) {
                privacyDialog.setIdCardNo(patPrivacyInfo.getIdCardNo());
                privacyDialog.setMobile(patPrivacyInfo.getMobile());
            } else {
                privacyDialog.setIdCardNo(null);
                privacyDialog.setMobile(null);
            }
            privacyDialog.show();
        }
    }

    private void showFeeCheckDialog(PatPrivacyInfo patPrivacyInfo) {
        // Null info shows nothing; the loading dialog was already dismissed by onPatPrivacyLoaded.
        if (patPrivacyInfo != null) {
            //弹框提示
            if (feeCheckDialog == null) {
                feeCheckDialog = new FeeCheckDialog(this);
                feeCheckDialog.setListener(new FeeCheckDialog.FeeCheckListener() {
                    @Override
                    public void onConfirm(boolean useDefault) {
                        feeCheckDialog.dismiss();
                        if (feePresenter != null) {
                            showLoadingDialog();
                            //获取就诊时间
                            String checkTime = seriesEntity.getStudyTime();
                            Date checkDate = DateUtils.parse(checkTime, "yyyy-MM-dd HH:mm:ss");//转date类型
                            String studyDate = DateUtils.format(checkDate, "yyyyMMdd");
                            // The skip flag sent comes from shownPrivacyInfo, which was set when
                            // this dialog was last filled.
                            feePresenter.updateFeeCheck(seriesEntity.getPntStudyUuid(), seriesEntity.getHospitalCode(), useDefault, shownPrivacyInfo.isSkipFeeCheck(), studyDate);
                        }
                    }

                    @Override
                    public void onCancel() {
                        feeCheckDialog.dismiss();
                    }
                });
            }
            if (!feeCheckDialog.isShowing()) {
                shownPrivacyInfo = patPrivacyInfo;

                feeCheckDialog.setFee(patPrivacyInfo.getFee());
                feeCheckDialog.setSkipFeeCheck(patPrivacyInfo.isSkipFeeCheck());
                feeCheckDialog.show();
            }
        }
    }

    /**
     * Dismissing the network warning restores the default warning flag for the next viewer launch;
     * dismissing the cache warning opens the cache settings screen.
     */
    @Override
    public void onDialogDismissed(Dialog dialog) {
        if (dialog == networkWarningDialog) {
            showNetworkWarning = true;
        } else if (dialog == cacheWarningDialog) {
            CacheSettingsActivity.start(this);
        }
    }

    /**
     * Opens the tapped series, either in the web view for the listed hospital code or in
     * openImageViewer with AI data built here.
     */
    private void openSeriesImage(AdapterView<?> parent, int position) {
        Logger.d(TAG, "position:" + position);
        SeriesEntity.ImageSeriesBean seriesBean = (SeriesEntity.ImageSeriesBean) parent.getItemAtPosition(position);
        if (seriesBean == null) return;
        // 该医院的影像通过网页查看
        if (seriesEntity.getHospitalCode().equals("02103982")) {
            CommonWebView.start(PatientInfoActivity.this, seriesEntity.getHospitalCode(), seriesEntity.getStudyUuid(), seriesEntity.getStudyId(), String.valueOf(position));
        } else {
            AIDataBean aiData = new AIDataBean();
            // AI is offered only when the intent allows it and AiUtils supports this series.
            aiData.isShowAi = showAi && AiUtils.supportsAi(seriesBean);
            aiData.imageSeriesBean = seriesBean;
            aiData.index = position;
            // The first open of a position shows progress and records false. Later opens show
            // progress only if an AiProgressEvent has set that position to true.
            Boolean isShowAiProgress = aiProgressMap.get(position);
            if (isShowAiProgress == null) {
                aiData.isShowAiProgress = true;
                aiProgressMap.put(position, false);
            } else {
                aiData.isShowAiProgress = isShowAiProgress;
            }
            openImageViewer(aiData, seriesBean);
        }
    }

    /**
     * When the study needs a restore, a one-entry restore request goes to the presenter with the
     * AI data and the loading dialog is shown; otherwise ImageActivity is launched.
     */
    private void openImageViewer(AIDataBean aiData, SeriesEntity.ImageSeriesBean imageSeriesBean) {
        if (seriesEntity.isNeedRestore()) {
            ArrayList<IPatientInfoPresenter.Restore> restoreList = new ArrayList<>();
            IPatientInfoPresenter.Restore restore = new IPatientInfoPresenter.Restore();
            restore.setHospitalCode(seriesEntity.getHospitalCode());
            restore.setStudyId(seriesEntity.getStudyId());
            restore.setStudyUuid(seriesEntity.getStudyUuid());
            restoreList.add(restore);
            patientPresenter.restoreStudy(restoreList, aiData, imageSeriesBean);
            showLoadingDialog();
        } else {
            Intent intent = new Intent(PatientInfoActivity.this, ImageActivity.class);
            intent.putExtra("extra_series_id", imageSeriesBean.getSeriesId());
            intent.putExtra("extra_series_uuid", imageSeriesBean.getSeriesUuid());
            intent.putExtra("qr_entity", qrCodeEntity);
            intent.putExtra("grpcAddressHost", grpcAddress);
            // The clone is the one stripped of film and report series, so this screen's
            // seriesEntity keeps its own lists.
            SeriesEntity entity = seriesEntity.clone();
            entity.setFilmSeries(null);
            entity.setReportSeries(null);
            intent.putExtra("extra_study_entity", entity);
            intent.putExtra("location_data", locationUpdate);
            intent.putExtra("ai_data", aiData);
            intent.putExtra("show_network_warning", showNetworkWarning);
            startActivity(intent);
        }
    }

    @Override
    public void onDialogConfirm(Dialog dialog) {
        // Only the network warning dialog continues a pending series open; any other dialog's
        // confirm is ignored here.
        if (dialog != networkWarningDialog) return;
        SeriesEntity.ImageSeriesBean seriesBean = (SeriesEntity.ImageSeriesBean) pendingAdapterView.getItemAtPosition(clickedPosition);
        if (seriesBean != null) {
            String seriesUuid = seriesBean.getSeriesUuid();
            // Marking the series false suppresses the warning for it on later taps. The mark lasts
            // until loadData clears networkWarningDue.
            networkWarningDue.put(seriesUuid, false);
        }
        openSeriesImage(pendingAdapterView, clickedPosition);
    }

    /**
     * A hospital counts as authorized if it is the user's own hospital, or failing that one of
     * their auth hospitals, or failing that one of their area hospitals. A null entity, an empty
     * code or no user info returns false.
     */
    private boolean isHospitalAuthorized(QrCodeEntity entity) {
        if (entity == null) {
            return false;
        }

        String hospitalCode = entity.getHospitalCode();
        UserInfoBean userInfoBean = UserShared.getUserInfo(this);
        if (TextUtils.isEmpty(hospitalCode) || userInfoBean == null) {
            return false;
        }

        if (hospitalCode.equals(userInfoBean.getOwnHospitalCode())) {
            return true;
        } else {
            boolean authorized = UserShared.includedInAuthHospitals(hospitalCode, userInfoBean);
            if (!authorized) {
                authorized = UserShared.includedInAreaHospitals(hospitalCode, userInfoBean);
            }
            return authorized;
        }
    }

    /**
     * Each call builds a new dialog anchored to rootView and carrying the position, with this
     * activity as its listener.
     */
    @Override
    public void onFavorClassifyLoaded(SeriesEntity seriesEntity, int position, List<AttentionClassifyModel> classifyModelList) {
        if (StringUtils.isEmpty(seriesEntity.getFavorClassifyIds())) {
            classifyDialog = new ClassifyDialog(this, rootView, position);
            classifyDialog.setData(classifyModelList);
            ArrayList<String> data = new ArrayList<>();
            classifyDialog.setListener(this);
            classifyDialog.show(data, true);
        } else {
            // Decides by how many classify ids are stored. No ids opens the classify dialog
            // with nothing selected. One id, such as "3", removes the favor at once by saving an
            // empty id string. Two or more, such as "3,7", open the same dialog with those
            // ids preselected.
            String[] ids = seriesEntity.getFavorClassifyIds().split(",");
            if (ids.length < 2) {

                seriesPresenter = new SeriesPresenterImpl(this, this);
                seriesPresenter.saveFavor(seriesEntity, position, "", false);
            } else {
                multiClassifyDialog = new ClassifyDialog(this, rootView, position);
                multiClassifyDialog.setData(classifyModelList);
                List<String> defaultData = Arrays.asList(seriesEntity.getFavorClassifyIds().split(","));
                multiClassifyDialog.setListener(this);
                multiClassifyDialog.show(defaultData, true);
            }
        }
    }

    /**
     * Builds a new presenter and forwards the request with the same entity and position.
     */
    @Override
    public void loadFavorClassify(SeriesEntity seriesEntity, int position) {
        seriesPresenter = new SeriesPresenterImpl(this, this);
        seriesPresenter.loadFavorClassify(seriesEntity, position);
    }

    @Override
    public void onFavorSaved(SeriesEntity seriesEntity, int position, String classifyIds, Boolean isFavor) {
        // Empty ids clear the favor and set the unfilled icon; any ids set it and the filled icon.
        // The entity is then written back at its position and passed to FavorUtils.
        seriesEntity.setFavorClassifyIds(classifyIds);
        if (StringUtils.isEmpty(classifyIds)) {
            seriesEntity.setFavor(0);
            attentionButton.setImageResource(R.mipmap.icon_atteion_btn);
        } else {
            seriesEntity.setFavor(1);
            attentionButton.setImageResource(R.mipmap.icon_atteion_success);
        }
        seriesList.set(position, seriesEntity);
        FavorUtils.updateFavor(seriesEntity.getFavor() == 1, seriesEntity.getStudyUuid(), seriesEntity.getFavorClassifyIds());
        // isFavor picks the message; the single-id removal path passes false, so it shows the
        // cancel toast.
        if (isFavor) {
            ToastUtils2.show(this, "收藏成功");
        } else {
            ToastUtils2.show(this, "取消收藏成功");
        }
    }

    @Override
    public void onClassifySelected(String classifyIds, int position, Boolean isFavor) {
        // Reuses the presenter from the favor load when one exists and builds one only if none
        // does.
        if (seriesPresenter == null) {
            seriesPresenter = new SeriesPresenterImpl(this, this);
        }
        SeriesEntity mSeries = seriesList.get(position);
        seriesPresenter.saveFavor(mSeries, position, classifyIds, isFavor);
    }

    /**
     * These are final and shared with the adapters; showSeriesInfo clears and refills them instead
     * of replacing them.
     */
    private final List<SeriesEntity.ImageSeriesBean> imageSeriesList = new ArrayList<>();
    private final List<SeriesEntity.ReportSeriesBean> reportSeriesList = new ArrayList<>();
    private final List<SeriesEntity.FilmSeriesBean> filmSeriesList = new ArrayList<>();
    /**
     * Replaced by each non-null showSeriesInfo result; until then it is the entity from the
     * intent.
     */
    private SeriesEntity seriesEntity;
    /**
     * Keyed by list position. A missing entry means the series was never opened on this screen.
     */
    private Map<Integer, Boolean> aiProgressMap = new HashMap<>(); //AI进度显示状态
    /**
     * Keyed by series UUID. false means the user already confirmed the warning for that series;
     * loadData clears the whole map.
     */
    private Map<String, Boolean> networkWarningDue = new HashMap<>(); //3g/4g网络提示
}

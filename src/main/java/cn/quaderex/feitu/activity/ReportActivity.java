/*
 * Shows one examination report. onCreate reads the study, series and QR entities from the intent
 * extras that start writes, then asks one presenter for the report and another for the hospital's
 * configuration. The report comes back through showReport, which fills the patient, exam, doctor
 * and text views and requests each doctor's signature. loadSignature then loads each signature
 * image with Glide and shows the doctor's name instead when loading fails. The configuration comes
 * back through onReportInfo, which can reveal a share button that saves a watermarked screenshot
 * to the gallery.
 */
package cn.quaderex.feitu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.quaderex.base.BaseActivity;
import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.presenter.ReportInfoPresenter;
import cn.quaderex.feitu.mvp.presenter.SignaturePresenter;
import cn.quaderex.feitu.mvp.view.ReportView;
import cn.quaderex.feitu.mvp.view.SignatureView;
import cn.quaderex.feitu.presenter.contract.SignaturePresenterContract;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.feitu.ui.ImageSaver;
import cn.quaderex.feitu.ui.ScreenshotUtil;
import cn.quaderex.util.StringUtils;
import cn.quaderex.model.response.ReportResponse;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.administrator.feituapp.R;

import org.json.JSONObject;

/**
 * 检查结果页面
 */
public class ReportActivity extends BaseActivity implements ReportView, SignatureView {
    private SignaturePresenterContract signaturePresenter;
    private ReportInfoPresenterContract reportInfoPresenter;
    private SeriesEntity.ReportSeriesBean seriesEntity; //传递过来的检查结果实体
    /**
     * Study-level entity; supplies the patient fields shown in showReport and the hospital code
     * sent to both presenters.
     */
    private SeriesEntity studyEntity;
    /**
     * Only passed through to loadReport; this class never reads it.
     */
    private QrCodeEntity qrCodeEntity;

    private TextView patientNameView, patientAgeView;   // 病人姓名年龄
    private TextView patNumView, modalityView, studyNumView, studyTimeView, examBodyPartView, examItemView; //检查信息
    private TextView checkThinkView, reportThinkView; // 检查结果描述和报告提示
    private TextView reportDoctorNameView, auditDoctorNameView, reportTimeView, auditTimeView; // 医生

    private ImageView reportSignatureView, auditSignatureView; // 签名和审核签名
    /**
     * Watermark text for saveScreenshot; stays empty unless onReportInfo finds
     * reportScreenshotFlag equal to 1.
     */
    private String screenshotTipsValue = "";


    /**
     * Captures the screen with screenshotTipsValue as watermark and saves the result to the
     * gallery; three fixed toasts tell apart a failed capture, a failed save and success. A null
     * Uri from ImageSaver counts as a failed save. The bitmap is recycled right after the save
     * call, so nothing may use it afterwards.
     */
    private void saveScreenshot() {
        // 调用截屏工具类进行截屏
        Bitmap bitmap = ScreenshotUtil.captureWithWatermark(this, screenshotTipsValue);

        if (bitmap != null) {
            // 调用保存图片工具类
            Uri uri = ImageSaver.saveBitmapToGallery(this, bitmap, null);
            bitmap.recycle();

            // 提示用户保存结果
            if (uri != null) {
                Toast.makeText(this, "\u2705 \u5df2\u4fdd\u5b58\u5230\u76f8\u518c", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "\u274c \u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "\u274c \u622a\u56fe\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field; must run after setContentView and before showReport or loadSignature
     * write into these fields.
     */
    private void initView() {
        patientNameView = findViewById(R.id.patient_name);
        patientAgeView = findViewById(R.id.patient_age);
        modalityView = findViewById(R.id.tv_modality);
        studyNumView = findViewById(R.id.tv_study_num);
        patNumView = findViewById(R.id.tv_pat_num);
        studyTimeView = findViewById(R.id.tv_study_time);
        examBodyPartView = findViewById(R.id.tv_exam_body_part);
        examItemView = findViewById(R.id.tv_exam_item);

        checkThinkView = findViewById(R.id.check_think);
        reportThinkView = findViewById(R.id.report_think);
        reportDoctorNameView = findViewById(R.id.tv_report_doctor_name);
        reportSignatureView = findViewById(R.id.iv_report_esignature);
        auditDoctorNameView = findViewById(R.id.tv_audit_doctor_name);
        auditSignatureView = findViewById(R.id.iv_audit_esignature);
        reportTimeView = findViewById(R.id.tv_report_time);
        auditTimeView = findViewById(R.id.tv_audit_time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_report);

        // 设置FLAG_SECURE标志，禁止截屏和录屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        initStatusBar();
        initTitle();
        initBackBtn();
        initView();

        // The presenters are created after initView because their callbacks, showReport and
        // loadSignature, write into the bound views.
        signaturePresenter = new SignaturePresenter(this, this);
        reportInfoPresenter = new ReportInfoPresenter(this);

        Intent intent = getIntent();
        // The keys must match those written by start. Both entity extras are dereferenced below
        // without null checks, so starting this activity without them throws a
        // NullPointerException.
        studyEntity = (SeriesEntity) intent.getSerializableExtra("extra_study_entity");
        seriesEntity = (SeriesEntity.ReportSeriesBean) intent.getSerializableExtra("extra_series_entity");
        String title = intent.getStringExtra("title");
        qrCodeEntity = (QrCodeEntity) intent.getSerializableExtra("qr_entity");
        // A non-empty title extra is applied through a second initTitle call after the no-argument
        // one above.
        if (!TextUtils.isEmpty(title)) {
            initTitle(title);
        }
        String seriesUid = seriesEntity.getSeriesId();
        // reportType is read straight from the intent and is not kept in a field.
        signaturePresenter.loadReport(qrCodeEntity, seriesUid, seriesEntity.getSeriesUuid(), studyEntity.getHospitalCode(), getIntent().getStringExtra("reportType"));
        // The answer arrives in onReportInfo and decides whether the share button appears.
        reportInfoPresenter.loadHospitalConfig(studyEntity.getHospitalCode());
    }

    @Override
    public void error(String content) {
        super.error(content);
    }

    public void showShareButton() {
        // Runs on the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the title bar's right button, which stays hidden unless this method runs.
                Button shareButton = ReportActivity.this.findViewById(R.id.right_btn);
                shareButton.setVisibility(View.VISIBLE);

                // 1. 加载原始位图
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_img);

                // 3. 创建新的BitmapDrawable
                BitmapDrawable rightAlignedDrawable = new BitmapDrawable(getResources(), originalBitmap);
                // With a gravity set, the drawable is drawn at its own size at the right edge
                // instead of being stretched over the whole button.
                rightAlignedDrawable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // 4. 设置按钮属性
                ViewGroup.LayoutParams lp = shareButton.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The button is exactly as tall as the image; for example a 48-pixel bitmap gives
                // a 48-pixel button.
                lp.height = originalBitmap.getHeight();
                shareButton.setLayoutParams(lp);
                // Clearing the minimum sizes stops the button's default minimum dimensions from
                // enlarging it past the image.
                shareButton.setMinWidth(0);
                shareButton.setMinHeight(0);

                // 5. 应用背景
                shareButton.setBackground(rightAlignedDrawable);

                // screenshotTipsValue is set before showShareButton is called, so the watermark
                // text is ready by the time this button can be clicked.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveScreenshot();
                    }
                });
            }
        });
    }


    // extra_series_entity
    // extra_study_entity
    // title
    public static void start(Fragment fragment, SeriesEntity studyEntity, SeriesEntity.ReportSeriesBean seriesBean, QrCodeEntity qrCodeEntity, String title, String reportType) {
        // Packs every argument under the keys onCreate reads back; the entities travel as
        // Serializable extras, and the fragment's context builds the intent.
        Intent intent = new Intent(fragment.getContext(), ReportActivity.class);
        intent.putExtra("extra_series_entity", seriesBean);
        intent.putExtra("qr_entity", qrCodeEntity);
        intent.putExtra("extra_study_entity", studyEntity);
        intent.putExtra("title", title);
        intent.putExtra("reportType", reportType);
        fragment.startActivity(intent);
    }

    @Override
    public void onReportInfo(JSONObject jsonObject) {
        try {
            // getInt throws when reportScreenshotFlag is missing or cannot be read as a number;
            // the catch then leaves the share button hidden, as does any value other than 1.
            if (jsonObject.getInt("reportScreenshotFlag")==1){
                // A missing tips value gives an empty watermark.
                screenshotTipsValue = jsonObject.optString("reportScreenshotTips","");
                // 显示分享按钮
                showShareButton();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showReport(ReportResponse.ReportEntity report) {
        // A null report leaves every view unchanged.
        if (report == null) return;

        // 病人信息
        patientNameView.setText(studyEntity.getPatName());
        String patAge = studyEntity.getPatAge();
        String patGender = GenderFormatter.format(studyEntity.getPatGender());
        // With an age of "35" the view shows the formatted gender, then " / 35"; with no age it
        // shows the gender alone.
        if (patAge != null && patAge.length() > 0) {
            patientAgeView.setText(patGender + " / " + patAge);
        } else {
            patientAgeView.setText(patGender);
        }
        // Cleared first, so an empty patient number leaves the view blank.
        patNumView.setText("");
        if (!StringUtils.isEmpty(studyEntity.getPatNo())) {
            patNumView.setText(studyEntity.getPatNo());
        }

        // 检查信息
        modalityView.setText(report.getModality());
        studyNumView.setText(report.getStudyNo());
        studyTimeView.setText(report.getChkTime());
        examBodyPartView.setText(report.getExamBodyPart());
        examItemView.setText(report.getExamItem());

        reportDoctorNameView.setText(report.getReportDoctorName());
        auditDoctorNameView.setText(report.getReviewDoctorName());
        reportTimeView.setText(report.getReportTime());
        auditTimeView.setText(report.getReviewTime());
        // 签字
        String reportDoctorSignature = report.getRpteSignature();
        if (!TextUtils.isEmpty(reportDoctorSignature)) {
            // Type code 0 is the one loadSignature treats as the report doctor's signature; 1
            // below is the audit doctor's.
            signaturePresenter.requestSignature(reportDoctorSignature, 0);
        }
        String auditDoctorSignature = report.getAdteSignature();
        if (!TextUtils.isEmpty(auditDoctorSignature)) {
            signaturePresenter.requestSignature(auditDoctorSignature, 1);
        }

        // 检查结果和报告提示
        checkThinkView.setText(report.getFinding());
        reportThinkView.setText(report.getConclusion());
    }

    @Override
    public void loadSignature(String signUrl, final int type) {
        // An empty URL is ignored, leaving both the signature image and the name as they are.
        if (TextUtils.isEmpty(signUrl)) return;
        if (type == 0) {
            // The image view is shown before loading starts; the listener below then decides
            // between the image and the doctor's name.
            reportSignatureView.setVisibility(View.VISIBLE);
            DrawableTypeRequest<String> requestBuilder = Glide.with(this).load(signUrl);
            requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception t, String model, Target<GlideDrawable> target, boolean first) {
                    // On failure the signature image is hidden and the doctor's name is shown
                    // instead.
                    reportSignatureView.setVisibility(View.GONE);
                    reportDoctorNameView.setVisibility(View.VISIBLE);
                    // Returning false lets Glide carry on with its default handling of the
                    // failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    reportSignatureView.setVisibility(View.VISIBLE);
                    // On success the image replaces the doctor's name, so only one of the two is
                    // visible.
                    reportDoctorNameView.setVisibility(View.GONE);
                    return false;
                }
            });
            requestBuilder.into(reportSignatureView);
        } else if (type == 1) {
            // Same flow as type 0, applied to the audit doctor's views.
            auditSignatureView.setVisibility(View.VISIBLE);
            DrawableTypeRequest<String> requestBuilder = Glide.with(this).load(signUrl);
            requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception t, String model, Target<GlideDrawable> target, boolean first) {
                    auditSignatureView.setVisibility(View.GONE);
                    auditDoctorNameView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    auditSignatureView.setVisibility(View.VISIBLE);
                    auditDoctorNameView.setVisibility(View.GONE);
                    return false;
                }
            });
            requestBuilder.into(auditSignatureView);
        }
    }
}

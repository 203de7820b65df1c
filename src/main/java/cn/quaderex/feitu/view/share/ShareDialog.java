/*
 * Builds a share link for a study from the options the user sets in a bottom sheet and passes it
 * to the chosen platform. The constructor inflates the layout, wires the listeners, fills the
 * expiry list and creates the presenter. setShareInfo must supply the study values before a
 * platform is tapped. A platform tap records selectedPlatform, reads every check box, shows a
 * loading dialog and calls requestShareData, and the presenter answers through onShareDataLoaded
 * or error. onShareDataLoaded turns the answer into a ShareData with a full URL, then either
 * shares it through ShareManager or, for QRCode, renders a QR image and queues its upload, and
 * dismisses the sheet.
 */
package cn.quaderex.feitu.view.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quaderex.base.BaseConfig;
import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.adapter.ShareTimeAdapter;
import cn.quaderex.feitu.bean.ShareData;
import cn.quaderex.feitu.bean.ShareTimeLimitCheckEntity;
import cn.quaderex.feitu.mvp.presenter.SharePresenterImpl;
import cn.quaderex.feitu.mvp.view.ShareView;
import cn.quaderex.feitu.presenter.contract.SharePresenterContract;
import cn.quaderex.feitu.ui.share.ShareManager;
import cn.quaderex.feitu.view.LoadingDialog;
import cn.quaderex.image.task.QrCodeTask;
import cn.quaderex.image.task.TaskManager;
import cn.quaderex.model.entity.ShareDataBean;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.util.FileUtils;
import cn.quaderex.util.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.administrator.feituapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that collects the share options and a target platform. A platform tap asks the
 * presenter for share data, and the loaded result is handed to ShareManager (the QR platform's is
 * drawn as a QR image and uploaded instead). Taps on the
 * time-limit list arrive in the onItemClick(adapter, view, position) override.
 */
public class ShareDialog extends BottomSheetDialog implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ShareView {
    private Context context;
    private ShareTimeAdapter timeAdapter;
    private List<ShareTimeLimitCheckEntity> timeLimitEntities;
    private CheckBox encryptCheck, anonymousCheck, trainCheck, trainFilmCheck, trainReportCheck, trainImgCheck, downloadDicCheck, studyHistoryCheck;
    private SharePresenterContract presenter;
    /**
     * Expiry in hours sent with each request. It starts at 1 to match the entry preselected in
     * initTimeLimits, and onItemClick replaces it.
     */
    private int limitHours = 1;
    private LoadingDialog loadingDialog;
    /**
     * selectedTitle is the label of the chosen expiry and is passed as limitTimeStr next to
     * limitHours.
     */
    private String userId, studyId, studyType, shareTitle, selectedTitle;
    private ShareDialogListener listener;
    /**
     * Written by the platform branches of onClick and read back in onShareDataLoaded, so the
     * response is routed to the platform tapped last.
     */
    private ShareManager.SharePlatform selectedPlatform;

    /**
     * These values feed requestShareData, the share title and the QR upload, and nothing else sets
     * them, so call this before the user can pick a platform.
     */
    public void setShareInfo(String studyId, String userId, String studyType, String shareTitle) {
        this.studyType = studyType;
        this.studyId = studyId;
        this.userId = userId;
        this.shareTitle = shareTitle;
    }

    public ShareDialog(Context context, ShareDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View bottomSheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_select_platform, null, false);
        // Taps outside the sheet do not close it, so the cancel button is the exit that reaches
        // onDialogDismissed.
        setCanceledOnTouchOutside(false);
        setContentView(bottomSheetView);
        initViews(bottomSheetView);
        // Must follow initViews: it refills the list handed to the adapter there and creates the
        // presenter that onClick depends on.
        initTimeLimits();
    }

    public interface ShareDialogListener {

        void onPlatformSelected(ShareManager.SharePlatform platform);//分享平台确定后

        void onShareSuccess(ShareDataBean shareData);//分享数据创建成功

        void onShareError(String message);//失败

        /**
         * Only the cancel button's handler calls this; the dismiss after a loaded share does not.
         */
        void onDialogDismissed(Dialog dialog);
    }

    @Override
    public void error(String message) {
        Logger.d("ShareStudyDialog", "err " + message);
        // Hides the loading dialog shown by the platform tap that started the failed request.
        loadingDialog.dismiss();

        if (listener != null)
            listener.onShareError(message);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without a request. Each platform id only sets selectedPlatform and falls
        // through to the request below. The train box returns early.
        if (v.getId() == R.id.tv_share_cancel) {
            dismiss();
            if (listener != null)
                listener.onDialogDismissed(ShareDialog.this);
        } else if (v.getId() == R.id.tv_wechat_friend) {
            selectedPlatform = ShareManager.SharePlatform.WeChatSession;
        } else if (v.getId() == R.id.tv_wechat_friend_group) {
            selectedPlatform = ShareManager.SharePlatform.WeChatTimeline;
        } else if (v.getId() == R.id.tv_wechat_favorite) {
            selectedPlatform = ShareManager.SharePlatform.WeChatFavorite;
        } else if (v.getId() == R.id.tv_copy_url) {
            selectedPlatform = ShareManager.SharePlatform.Clipboard;
        } else if (v.getId() == R.id.tv_create_qrcode) {
            selectedPlatform = ShareManager.SharePlatform.QRCode;
        } else if (v.getId() == R.id.train_btn) {
            // 训练开关同步子选项的选中与可用状态
            if (trainCheck.isChecked()) {
                trainFilmCheck.setChecked(true);
                trainReportCheck.setChecked(true);
                trainImgCheck.setChecked(true);
                trainFilmCheck.setClickable(true);
                trainReportCheck.setClickable(true);
                trainImgCheck.setClickable(true);
                trainFilmCheck.setEnabled(true);
                trainReportCheck.setEnabled(true);
                trainImgCheck.setEnabled(true);
                trainFilmCheck.setAlpha(1f);
                trainReportCheck.setAlpha(1f);
                trainImgCheck.setAlpha(1f);
            } else {
                trainFilmCheck.setChecked(false);
                trainReportCheck.setChecked(false);
                trainImgCheck.setChecked(false);
                trainFilmCheck.setClickable(false);
                trainReportCheck.setClickable(false);
                trainImgCheck.setClickable(false);
                trainFilmCheck.setEnabled(false);
                trainReportCheck.setEnabled(false);
                trainImgCheck.setEnabled(false);
                trainFilmCheck.setAlpha(0.5f);
                trainReportCheck.setAlpha(0.5f);
                trainImgCheck.setAlpha(0.5f);
            }
            // Toggling the train box only changes its sub-options and sends no request.
            return;
        }

        // Reached only for the five platform buttons: cancel fails this test and the train box has
        // already returned.
        if (v.getId() != R.id.tv_share_cancel) {
            // Created on the first platform tap and reused by later taps, error and
            // onShareDataLoaded.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            boolean needEncrypt = encryptCheck.isChecked();
            boolean needAnonymous = anonymousCheck.isChecked();
            // Study history is sent as 1 or 0, while the other options are sent as booleans.
            int study_history = studyHistoryCheck.isChecked() ? 1 : 0;
            boolean downloadDic = downloadDicCheck.isChecked();
            boolean needTrainCheck = trainCheck.isChecked();
            // Comma list of the checked train sub-options, always in the order report, image,
            // film. With report and film checked it becomes "report,film". It stays empty whenever
            // the train box is unchecked.
            String trainmodel = "";
            if (needTrainCheck) {
                if (trainReportCheck.isChecked()) {
                    trainmodel = "report";
                }
                if (trainImgCheck.isChecked()) {
                    if (!StringUtils.isEmpty(trainmodel)) {
                        trainmodel = trainmodel + ",image";
                    } else {
                        trainmodel = "image";
                    }
                }
                if (trainFilmCheck.isChecked()) {
                    if (!StringUtils.isEmpty(trainmodel)) {
                        trainmodel = trainmodel + ",film";
                    } else {
                        trainmodel = "film";
                    }
                }
            }
            loadingDialog.show();
            // The presenter answers through onShareDataLoaded on success or error on failure.
            presenter.requestShareData(studyType, studyId, userId, limitHours, needAnonymous, needEncrypt, study_history, "1", needTrainCheck, trainmodel, downloadDic);
        }
    }

    private void initViews(View root) {
        RecyclerView timeLimitRecycler = root.findViewById(R.id.rv_share_time_limit);
        // The expiry options scroll horizontally in a single row.
        timeLimitRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        timeLimitEntities = new ArrayList<>();

        // Placeholder entry; initTimeLimits clears the list and adds the real options right after
        // this.
        timeLimitEntities.add(new ShareTimeLimitCheckEntity());
        timeAdapter = new ShareTimeAdapter(R.layout.item_share_time_layout, timeLimitEntities);
        timeAdapter.bindToRecyclerView(timeLimitRecycler);
        // Taps on an expiry option arrive in onItemClick.
        timeAdapter.setOnItemClickListener(this);

        root.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        encryptCheck = root.findViewById(R.id.cb_encryption);
        anonymousCheck = root.findViewById(R.id.cb_anonymous);
        studyHistoryCheck = root.findViewById(R.id.cb_study_history);
        trainCheck = root.findViewById(R.id.train_btn);
        trainCheck.setOnClickListener(this);
        trainReportCheck = root.findViewById(R.id.train_report);
        trainImgCheck = root.findViewById(R.id.train_img);
        trainFilmCheck = root.findViewById(R.id.train_film);
        downloadDicCheck = root.findViewById(R.id.downLoadDicBtn);
        root.findViewById(R.id.tv_wechat_friend).setOnClickListener(this);
        root.findViewById(R.id.tv_wechat_friend_group).setOnClickListener(this);
        root.findViewById(R.id.tv_wechat_favorite).setOnClickListener(this);
        root.findViewById(R.id.tv_copy_url).setOnClickListener(this);
        root.findViewById(R.id.tv_create_qrcode).setOnClickListener(this);
    }

    /**
     * Five expiry options in hours: 1, 6, 24, 7*24 = 168 and 30*24 = 720. Only the first starts
     * selected, which matches limitHours = 1 and the selectedTitle set below.
     */
    private void initTimeLimits() {

        String oneHour = context.getResources().getString(R.string.share_one_hour);
        String sixHours = context.getResources().getString(R.string.share_six_hours);
        String oneDay = context.getResources().getString(R.string.share_one_day);
        String sevenDays = context.getResources().getString(R.string.share_seven_days);
        String thirtyDays = context.getResources().getString(R.string.share_thirty_days);

        timeLimitEntities.clear();
        timeLimitEntities.add(new ShareTimeLimitCheckEntity(oneHour, 1, true));
        timeLimitEntities.add(new ShareTimeLimitCheckEntity(sixHours, 6, false));
        timeLimitEntities.add(new ShareTimeLimitCheckEntity(oneDay, 24, false));
        timeLimitEntities.add(new ShareTimeLimitCheckEntity(sevenDays, 7 * 24, false));
        timeLimitEntities.add(new ShareTimeLimitCheckEntity(thirtyDays, 30 * 24, false));

        timeAdapter.notifyDataSetChanged();
        // The presenter is created here rather than in initViews, and it reports back to this
        // dialog as its ShareView.
        presenter = new SharePresenterImpl(this);
        selectedTitle = oneHour;
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Single choice: every entry is cleared, then the tapped one is marked, and its hours and
        // label become the values sent. Picking the seven-day entry sets limitHours to 168.
        ShareTimeLimitCheckEntity entity = (ShareTimeLimitCheckEntity) adapter.getItem(position);
        if (entity != null) {
            for (ShareTimeLimitCheckEntity data : timeLimitEntities) {
                data.setSelect(false);
            }
            entity.setSelect(true);
            limitHours = entity.getTime();
            selectedTitle = entity.getTitle();
        }
        // This runs even when no item is found, redrawing the list without any change.
        timeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShareDataLoaded(ShareDataBean shareData) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        if (listener != null) {
            // Called before the share data is built or sent.
            listener.onPlatformSelected(selectedPlatform);
        }

        ShareData data = new ShareData();

        if (shareData.getUrl().contains("http://") || shareData.getUrl().contains("https://")) {
            data.webpageUrl = shareData.getUrl();
        } else {
            if (!StringUtils.isEmpty(shareData.getDomain())) {
                data.webpageUrl = shareData.getDomain() + shareData.getUrl();
            } else {
                data.webpageUrl = BaseConfig.shareBaseUrl + shareData.getUrl();
            }
        }
        // Anonymous sharing puts *** in place of the study title in the formatted share title.
        if (anonymousCheck.isChecked())
            data.title = context.getResources().getString(R.string.wechat_share_title, "***");
        else
            data.title = context.getResources().getString(R.string.wechat_share_title, shareTitle);
        data.description = context.getResources().getString(R.string.wechat_share_description);
        // The share's code travels with the data and, for QR, also goes into the upload task.
        data.verifyCode = shareData.getEncCode();
        data.limitTime = limitHours;
        data.limitTimeStr = selectedTitle;

        // QRCode does not go through ShareManager: the link is rendered and queued for upload, and
        // the ShareData built above is not sent.
        if (selectedPlatform == ShareManager.SharePlatform.QRCode) {
            uploadQrCode(data.webpageUrl, shareData.getEncCode());
        } else {
            ShareManager.with(context).setPlatform(selectedPlatform).setShareData(data).share();
        }
        // The sheet closes and onShareSuccess fires as soon as share() returns or the upload task
        // is submitted.
        dismiss();
        if (listener != null)
            listener.onShareSuccess(shareData);
    }

    /**
     * Draws the share link as a QR image into a PNG in the temp dir and submits a QrCodeTask, keyed
     * by the link, that uploads it with this dialog's share values and the share's code.
     */
    private void uploadQrCode(String link, String encCode) {
        try {
            // A 360 by 360 matrix is requested. The width read back from the matrix is used for
            // both sides of the bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 360, 360);
            int size = matrix.getWidth();
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major fill: module (x, y) lands at index y * size + x, black when set
                    // and white otherwise.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The name comes from the link's hash code, so sharing the same link again writes to
            // the same file.
            String fileName = "qrcode_" + Integer.toHexString(link.hashCode());
            FileUtils.writeBytes(png.toByteArray(), new File(FileUtils.tempDir, fileName + ".png"));
            // The task is keyed by the link. The QR entity, extra and uploader arguments are null.
            // The file name goes without its suffix, which is passed separately as ".png".
            TaskManager.submit(new QrCodeTask(studyId, userId, studyType, shareTitle, null, link, TokenHelper.getToken(),
                    null, fileName, FileUtils.tempDir.getPath(), ".png", encCode, null));
        } catch (WriterException e) {
            // An encoding failure is only logged, and no file or task is created.
            Logger.d("ShareStudyDialog", "qrcode " + e.getMessage());
        }
    }
}

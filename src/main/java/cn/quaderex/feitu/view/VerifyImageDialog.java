/*
 * Slider image check. Showing the dialog asks the presenter for a puzzle image, and the user drags
 * a seek bar to place the cut piece. Releasing the bar sends the position, the image token, the
 * source id and the source type for verification. Results come back through onVerifyImageLoaded,
 * onVerifySuccess, onVerifyError and error, and each one shows a message through showResult. A
 * handler hides that message after two seconds; on success it also closes the dialog after two
 * seconds, once the listener has been notified.
 */
package cn.quaderex.feitu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quaderex.common2.util.Logger;
import cn.quaderex.feitu.mvp.presenter.VerifyPresenterImpl;
import cn.quaderex.feitu.mvp.view.VerifyView;
import cn.quaderex.feitu.presenter.contract.VerifyPresenter;
import cn.quaderex.feitu.widget.VerifyImageView;
import cn.quaderex.model.entity.VerifyImagesBean;
import cn.quaderex.okhttp.HttpRequestManager;

import com.example.administrator.feituapp.R;

public class VerifyImageDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, VerifyView {
    private final static String TAG = VerifyImageDialog.class.getSimpleName();
    private VerifyImageView mVerifyImageView;
    private View mProcessBarRl;
    private TextView mVerifyResultTv;
    private View mRefreshView;
    private SeekBar mPositionSeekBar;
    private String mSourceId;
    private int mSourceType;
    private VerifySuccessListener mVerifySuccessListener;
    private int mOkColor;
    private int mErrorColor;
    /**
     * Created in onCreate with the default constructor, so it posts to the looper of the thread
     * that builds the views.
     */
    private VerifyMessageHandler mVerifyMessageHandler;
    private String mFailedStr;
    private String mSuccessStr;
    private Animation mDismissAnimation;
    /**
     * Holds the token sent with each attempt. It is null until an image has loaded, and releasing
     * the slider while it is null only shows an error.
     */
    private VerifyImagesBean mVerifyImagesBean;
    private VerifyPresenter mPresenter = new VerifyPresenterImpl(this);

    // message 1 hides the result text, message 2 closes the dialog
    private static class VerifyMessageHandler extends Handler {
        public TextView tv;

        public Dialog dlg;

        public Animation dismissAnimation;

        public VerifyMessageHandler(TextView tv, Dialog dlg, Animation dismissAnimation) {
            this.tv = tv;
            this.dlg = dlg;
            this.dismissAnimation = dismissAnimation;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv.startAnimation(dismissAnimation);
                    tv.setVisibility(View.GONE);
                    break;
                case 2:
                    dlg.dismiss();
                    break;
            }
        }
    }


    public VerifyImageDialog(Context context) {
        super(context, R.style.CheckBoxDialogStyle);
    }


    /**
     * The setters return the dialog so they can be chained. The source id and type are read only
     * when verify is sent, so they must be set before the slider is released.
     */
    public VerifyImageDialog setListener(VerifySuccessListener successListener) {
        mVerifySuccessListener = successListener;
        return this;
    }

    public VerifyImageDialog setSourceId(String id) {
        mSourceId = id;
        return this;
    }


    @Override
    public void dismiss() {
        mProcessBarRl.setVisibility(View.GONE);
        // Drops any pending hide or close message so neither one fires after the dialog is gone.
        mVerifyMessageHandler.removeCallbacksAndMessages(null);
        super.dismiss();
        HttpRequestManager.cancelRequests(this);
    }


    @Override
    public void error(String errorMsg) {
        showResult(false, errorMsg);
    }

    @Override
    public void onVerifyError(String errorCode, String msg) {
        // Code E0011 swaps in the local failure text and loads a fresh image, whose progress
        // indicator is hidden when that image loads. Any other code keeps the current image and
        // hides the progress indicator here.
        if ("E0011".equals(errorCode)) {
            msg = mFailedStr;
            refreshImage();
        } else {
            mProcessBarRl.setVisibility(View.GONE);
        }
        // Re-enabled on each verify result, because releasing the slider disabled it for the
        // request.
        mPositionSeekBar.setEnabled(true);
        showResult(false, msg);
    }

    @Override
    public void onVerifySuccess() {
        mPositionSeekBar.setEnabled(true);
        mProcessBarRl.setVisibility(View.GONE);
        showResult(true, mSuccessStr);
        if (mVerifySuccessListener != null) {
            mVerifySuccessListener.onVerifyPassed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                refreshImage();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_image_layout);

        mVerifyImageView = findViewById(R.id.iv_verifyimage);
        mVerifyResultTv = findViewById(R.id.tv_verify_result);
        mProcessBarRl = findViewById(R.id.rl_progressbar);

        mRefreshView = findViewById(R.id.iv_refresh);
        mRefreshView.setOnClickListener(this);
        mPositionSeekBar = findViewById(R.id.sb_drag);
        // Values from 0 to 250 are passed unchanged as the piece's x position, and the value at
        // release is the answer sent for verification.
        mPositionSeekBar.setMax(250);
        mPositionSeekBar.setOnSeekBarChangeListener(this);

        // Image load failures reported by the view are shown the same way as any other failure.
        mVerifyImageView.setErrorCallback(new VerifyImageView.ErrorCallback() {
            @Override
            public void error(String errorMsg) {
                showResult(false, errorMsg);
            }
        });

        mDismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_exit);
        mVerifyMessageHandler = new VerifyMessageHandler(mVerifyResultTv, this, mDismissAnimation);
        mOkColor = getContext().getResources().getColor(R.color.dialog_verifyimage_result_text_bg);
        mErrorColor = getContext().getResources().getColor(R.color.red_error_bg);
        mFailedStr = getContext().getResources().getString(R.string.verification_failed);
        mSuccessStr = getContext().getResources().getString(R.string.verification_success);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.d(TAG, "onProgressChanged");
        // Fires for user drags and for the reset to 0 in refreshImage when progress was not
        // already 0, which moves the piece back to the start.
        mVerifyImageView.setPositionX(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.d(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.d(TAG, "onStopTrackingTouch");
        if (mVerifyImagesBean != null) {
            // Disabled during the request so the position cannot change before the answer arrives.
            mPositionSeekBar.setEnabled(false);
            mProcessBarRl.setVisibility(View.VISIBLE);
            int progress = seekBar.getProgress();
            // The expected x from the bean is only logged here; the comparison is left to the
            // presenter call below.
            Logger.d(TAG, "verify positionX " + mVerifyImagesBean.getVerifyImage().getXposition() + " progress" + progress);
            mPresenter.verify(mSourceId, mSourceType, mVerifyImagesBean.getToken(), progress);
        } else {
            showResult(false, "网络异常");
        }
    }


    @Override
    public void show() {
        // Every show requests a new image; until it arrives, the previous bean is still in place.
        super.show();
        refreshImage();
    }

    /**
     * The progress indicator stays visible until onVerifyImageLoaded hides it.
     */
    private void refreshImage() {
        mProcessBarRl.setVisibility(View.VISIBLE);
        mPresenter.loadVerifyImage();
        mPositionSeekBar.setProgress(0);
    }


    public VerifyImageDialog setSourceType(int sourceType) {
        mSourceType = sourceType;
        return this;
    }

    public interface VerifySuccessListener {
        void onVerifyPassed();
    }

    @Override
    public void onVerifyImageLoaded(VerifyImagesBean imagesBean) {
        // The slider is enabled even when no image came back. Releasing it then reports the
        // network message instead of verifying.
        mProcessBarRl.setVisibility(View.GONE);
        mPositionSeekBar.setEnabled(true);
        mVerifyImagesBean = imagesBean;
        if (mVerifyImagesBean != null) {
            VerifyImagesBean.VerifyImageBean verifyImage = mVerifyImagesBean.getVerifyImage();
            if (verifyImage != null) {
                String srcImg = verifyImage.getSrcImage();
                String cutImg = verifyImage.getCutImage();
                // Only the piece's y position is set from the response, while its x follows the
                // slider.
                int yPosition = verifyImage.getYposition();
                mVerifyImageView.setSourceImage(srcImg);
                mVerifyImageView.setCutImage(cutImg);
                mVerifyImageView.setCutPositionY(yPosition);
                mVerifyImageView.loadImages();
            }
        }
    }

    /**
     * Each call restarts the two-second hide timer, so a newer message is not cut short by an
     * older one's timer. On success a close is also queued. removeMessages clears only hide
     * messages, so a close that is already queued still fires. Example: success at t=0 hides the
     * text and closes the dialog at t=2s.
     */
    public void showResult(boolean result, String msg) {
        Logger.d(TAG, "error msg " + msg);
        mVerifyResultTv.setText(msg);
        mVerifyResultTv.setVisibility(View.VISIBLE);
        mVerifyMessageHandler.removeMessages(1);
        mVerifyMessageHandler.sendEmptyMessageDelayed(1, 2000);

        if (result) {
            mVerifyResultTv.setBackgroundColor(mOkColor);
            mVerifyMessageHandler.sendEmptyMessageDelayed(2, 2000);
        } else {
            mVerifyResultTv.setBackgroundColor(mErrorColor);
        }
    }
}

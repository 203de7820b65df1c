package cn.quaderex.base;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.administrator.feituapp.R;

import cn.quaderex.feitu.view.LoadingDialog;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * The screens' common title bar, back button, loading dialog and messages.
 */
public class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    /** Colours the status bar like the title bar. */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /** Shows the activity's label in the title bar. */
    protected void initTitle() {
        initTitle(String.valueOf(getTitle()));
    }

    protected void initTitle(String title) {
        TextView titleView = findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows the back button, which closes the screen. */
    public void initBackBtn() {
        View backBtn = findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(v -> onBackPressed());
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A message the user confirms. */
    public void showDialog(String msg) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /** A failed request: the loading dialog closes and the message is shown. */
    public void error(String msg) {
        dismissLoadingDialog();
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The answer to a request of this screen: a refused answer or a failed request closes the
     * loading dialog and shows its message (error); a successful one closes the dialog and goes to
     * onAnswer.
     */
    protected abstract class ScreenCallback extends HttpCallback<Object> {
        protected abstract void onAnswer(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            if (!TokenHelper.isSuccess(entity)) {
                return onFailure(entity.getMessage());
            }
            dismissLoadingDialog();
            onAnswer(entity);
            return true;
        }

        @Override
        protected boolean onFailure(String message) {
            error(message);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}

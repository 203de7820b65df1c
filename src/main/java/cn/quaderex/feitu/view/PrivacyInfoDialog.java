/*
 * Confirm dialog that adds the patient name and two edit fields, for the ID card and mobile
 * numbers, to ConfirmDialog2's content. Setters store values and, once addContent has built the
 * views, write them into the fields. A click copies the trimmed edit texts back into the fields
 * before the base class handles it, and onSure hands those copies to the listener.
 */
package cn.quaderex.feitu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaderex.view.ConfirmDialog2;

/**
 * Edits a patient's ID card number and mobile number; the listener gets both texts on confirm.
 */
public class PrivacyInfoDialog extends ConfirmDialog2 {
    private PrivacyInfoListener listener;
    private String patName;
    private String idCardNo;
    private String mobile;
    private TextView nameView;
    private EditText idCardEdit;
    private EditText mobileEdit;

    public PrivacyInfoDialog(Context context) {
        super(context, "患者隐私信息", "请填写患者的身份证号和手机号", "保存", "取消");
    }

    public void setListener(PrivacyInfoListener listener) {
        this.listener = listener;
    }

    public void setPatName(String patName) {
        this.patName = patName;
        updateViews();
    }

    /**
     * Each setter rewrites both edit fields from the stored values, so text that was typed but not
     * yet read by a click is replaced.
     */
    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
        updateViews();
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        updateViews();
    }

    @Override
    protected void addContent(LinearLayout root) {
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(15);
        root.addView(nameView);
        idCardEdit = new EditText(getContext());
        idCardEdit.setHint("身份证号");
        idCardEdit.setSingleLine(true);
        root.addView(idCardEdit);
        mobileEdit = new EditText(getContext());
        mobileEdit.setHint("手机号");
        mobileEdit.setSingleLine(true);
        // The phone input type brings up a numeric keypad for the mobile number.
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(mobileEdit);
        updateViews();
    }

    private void updateViews() {
        // Null until addContent has run; setters called before then only store values.
        if (nameView == null) return;
        // A null name shows the label alone.
        nameView.setText("患者姓名：" + (patName == null ? "" : patName));
        idCardEdit.setText(idCardNo);
        mobileEdit.setText(mobile);
    }

    @Override
    public void onClick(android.view.View v) {
        // The texts are read before the dialog closes.
        idCardNo = idCardEdit.getText().toString().trim();
        // Stored trimmed: " 123 " is kept as "123".
        mobile = mobileEdit.getText().toString().trim();
        super.onClick(v);
    }

    @Override
    protected void onSure() {
        // Reports the values read in onClick, not the edit fields directly.
        if (listener != null) listener.onConfirm(idCardNo, mobile);
    }

    @Override
    protected void onCancelPressed() {
        if (listener != null) listener.onCancel();
    }

    public interface PrivacyInfoListener {
        void onConfirm(String idCard, String phone);

        void onCancel();
    }
}

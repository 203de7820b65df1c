/*
 * A full-screen dialog of checkboxes that choose which patient fields are shown, in one of two
 * modes. showForMode records the mode, sets the title, and loads each checkbox from PrefsUtils
 * keys with a "list_" prefix for mode 1 or a "Detail_" prefix for any other mode. In detail mode
 * it hides the body and item boxes. The save button writes the current states back under the same
 * prefix, calls the listener, and closes the dialog. Tapping either shade view closes it without
 * saving.
 */
package cn.quaderex.feitu.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.quaderex.overlay.PrefsUtils;

import com.example.administrator.feituapp.R;

public class SettingDialog extends Dialog {
    private TextView titleView;
    /**
     * These views are bound in onCreate and are null until the dialog has been shown once.
     */
    private CheckBox sexCheck,ageCheck,hospitalCheck,patientNumCheck,checkNumCheck,bodyCheck,itemCheck;

    /**
     * This value selects which key set saveSettings writes; 1 means the list page and any other
     * value means the detail page.
     */
    private int mode = 1;

    private OnConfirmListener listener;

    /**
     * The layout is inflated in the constructor so the views exist as soon as onCreate runs.
     */
    public SettingDialog(Context context) {
        super(context, R.style.FullBaseDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting_patientinfo, null);
        setContentView(view);

        // A colour of 0 is fully transparent, so only the inflated layout is visible over the
        // full-screen window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = findViewById(R.id.settTitleL);
        sexCheck = findViewById(R.id.set_sex);
        ageCheck = findViewById(R.id.set_age);
        hospitalCheck = findViewById(R.id.set_checkHospital);
        patientNumCheck = findViewById(R.id.set_patientnum);
        checkNumCheck = findViewById(R.id.set_checkNum);
        bodyCheck = findViewById(R.id.set_checkBody);
        itemCheck = findViewById(R.id.set_checkItem);

        // Both shade views close the dialog without saving, so unsaved checkbox changes are lost.
        findViewById(R.id.setting_shadeV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.setting_shadeV2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.clickSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    /**
     * 显示对话框
     * @param mode 1-列表页模式, 其他-详情页模式
     */
    public void showForMode(int mode) {
       // show() comes first because it triggers onCreate, which binds titleView and the checkboxes
       // used below.
       show();
       this.mode = mode;

       if (mode == 1) {
           titleView.setText("列表展示字段");
           // Each key defaults to true, so on first use every field is shown.
           Boolean sexState, ageState, hospitalState, patientnum, checkNum, bodyState, itemState;
           sexState = PrefsUtils.getBoolean("list_patSex", true);
           ageState = PrefsUtils.getBoolean("list_patAge", true);
           hospitalState = PrefsUtils.getBoolean("list_checkHospital", true);
           patientnum = PrefsUtils.getBoolean("list_patNum", true);
           checkNum = PrefsUtils.getBoolean("list_checkNum", true);
           bodyState = PrefsUtils.getBoolean("list_checkBody", true);
           itemState = PrefsUtils.getBoolean("list_checkItem", true);
           sexCheck.setChecked(sexState);
           ageCheck.setChecked(ageState);
           hospitalCheck.setChecked(hospitalState);
           patientNumCheck.setChecked(patientnum);
           // Only list mode relabels this checkbox; detail mode leaves its text as it is.
           patientNumCheck.setText("就诊类型");
           checkNumCheck.setChecked(checkNum);
           bodyCheck.setChecked(bodyState);
           itemCheck.setChecked(itemState);
       } else {
           titleView.setText("详情展示字段");
           Boolean sexState, ageState, hospitalState, patientnum, checkNum;
           sexState = PrefsUtils.getBoolean("Detail_patSex", true);
           ageState = PrefsUtils.getBoolean("Detail_patAge", true);
           hospitalState = PrefsUtils.getBoolean("Detail_checkHospital", true);
           patientnum = PrefsUtils.getBoolean("Detail_patNum", true);
           checkNum = PrefsUtils.getBoolean("Detail_checkNum", true);
           sexCheck.setChecked(sexState);
           ageCheck.setChecked(ageState);
           hospitalCheck.setChecked(hospitalState);
           patientNumCheck.setChecked(patientnum);
           checkNumCheck.setChecked(checkNum);
           // INVISIBLE keeps the body checkbox's space in the layout, while GONE removes the item
           // checkbox entirely.
           bodyCheck.setVisibility(View.INVISIBLE);
           itemCheck.setVisibility(View.GONE);
       }
    }

    /**
     * Writes the same keys that showForMode read for the current mode; detail mode writes five
     * keys and leaves the body and item keys untouched.
     */
    private void saveSettings() {
        if (mode == 1) {
            PrefsUtils.putBoolean("list_patSex", sexCheck.isChecked());
            PrefsUtils.putBoolean("list_patAge", ageCheck.isChecked());
            PrefsUtils.putBoolean("list_checkHospital", hospitalCheck.isChecked());
            PrefsUtils.putBoolean("list_patNum", patientNumCheck.isChecked());
            PrefsUtils.putBoolean("list_checkNum", checkNumCheck.isChecked());
            PrefsUtils.putBoolean("list_checkBody", bodyCheck.isChecked());
            PrefsUtils.putBoolean("list_checkItem", itemCheck.isChecked());
        } else {
            PrefsUtils.putBoolean("Detail_patSex", sexCheck.isChecked());
            PrefsUtils.putBoolean("Detail_patAge", ageCheck.isChecked());
            PrefsUtils.putBoolean("Detail_checkHospital", hospitalCheck.isChecked());
            PrefsUtils.putBoolean("Detail_patNum", patientNumCheck.isChecked());
            PrefsUtils.putBoolean("Detail_checkNum", checkNumCheck.isChecked());
        }

        // The listener runs after all values are written, so it can re-read the new settings from
        // PrefsUtils.
        if (listener != null) {
            listener.onConfirm();
        }

        dismiss();
    }

    /**
     * Replaces any earlier listener; with none set, saving still writes the settings and closes
     * the dialog.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

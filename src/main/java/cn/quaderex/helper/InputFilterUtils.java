package cn.quaderex.helper;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import cn.quaderex.util.ToastUtils2;

/**
 * InputFilters for free-text fields. Each tells the user with a toast when it drops input.
 */
public class InputFilterUtils {

    /** Drops emoji and other characters outside the Basic Multilingual Plane or of symbol type. */
    public static InputFilter getCommonFilter(final Context context) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean drop = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
                    if (drop && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!drop && kept != null) {
                        kept.append(c);
                    }
                }
                if (kept == null) {
                    return null;
                }
                ToastUtils2.show(context, "不支持输入表情符号");
                return kept;
            }
        };
    }

    /** Keeps the text at most maxLength characters long. */
    public static InputFilter getMaxLengthFilter(final Context context, final int maxLength) {
        return new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastUtils2.show(context, "最多输入" + maxLength + "个字");
                }
                return result;
            }
        };
    }
}

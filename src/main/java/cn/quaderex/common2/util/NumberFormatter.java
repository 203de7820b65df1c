package cn.quaderex.common2.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shortens the decimal strings of DICOM values for the image overlay: at most two decimals, no
 * trailing zeros ("120.000000" gives "120", "2.50" gives "2.5"). Text that is no number is kept as
 * it is (trimmed); null gives "".
 */
public class NumberFormatter {

    public static String format(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        try {
            BigDecimal number = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            return number.signum() == 0 ? "0" : number.toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }
}

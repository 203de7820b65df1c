/*
 * Fills the four corner text views of an image screen from a CornerInfoBean, an optional
 * SeriesEntity and the current image position. showCornerInfo first stores the bean's modality in
 * a static field. It then builds the top-left patient and study block, the top-right hospital and
 * modality-specific acquisition lines, a CT tilt line bottom left, and the image and series
 * counter bottom right. formatDate and formatTime turn compact date and time strings into hyphen
 * and colon forms. isModality compares against the stored modality, so it answers correctly only
 * after showCornerInfo has set it.
 */
package cn.quaderex.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import cn.quaderex.R;
import cn.quaderex.common2.format.GenderFormatter;
import cn.quaderex.common2.util.AccessionNumberFormatter;
import cn.quaderex.common2.util.NumberFormatter;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.dcmlib.bean.CornerInfoBean;

/**
 * 图片边角信息
 */

public class CornerOverlay {
    /**
     * Shared by showCornerInfo and isModality and overwritten on every call, so it holds the
     * modality of the image shown last.
     */
    private static String modality;

    /**
     * The activity's layout must contain the four corner TextViews, because each lookup result is
     * used for setText without a null check. All four labels are replaced on every call, including
     * with empty strings.
     */
    public static void showCornerInfo(Activity activity, CornerInfoBean cornerInfoBean, SeriesEntity seriesEntity, int currIndex, int totalCounts) {
        TextView topLeft = activity.findViewById(R.id.photo_top_left);
        TextView topRight = activity.findViewById(R.id.photo_top_right);
        TextView bottomLeft = activity.findViewById(R.id.photo_bottom_left);
        TextView bottomRight = activity.findViewById(R.id.photo_bottom_right);

        String topLeftString = "";
        String topRightString = "";
        String bottomLeftString = "";
        // Left unassigned here because each branch of the series-number check at the end assigns
        // it.
        String bottomRightString;

        modality = cornerInfoBean.getModality();
        String patientAccessionNumber = AccessionNumberFormatter.format(cornerInfoBean.getPatientAccessionNumber());

        if (seriesEntity != null) {
            // With series data, the top-left block has six lines: name, sex with optional age,
            // patient number, accession number, date and time.
            String patAgeStr = seriesEntity.getPatAge();
            String patGender = GenderFormatter.format(seriesEntity.getPatGender());
            if (TextUtils.isEmpty(patAgeStr)) {
                patAgeStr = "";
            } else {
                // An age such as 45Y becomes " / 45Y" so that it follows the formatted gender; a
                // null or empty age adds nothing.
                patAgeStr = " / " + patAgeStr;
            }
            topLeftString = seriesEntity.getPatName() + "\n"
                    + patGender + patAgeStr + "\n"
                    + seriesEntity.getPatNo() + "\n"
                    + patientAccessionNumber + "\n"
                    + formatDate(cornerInfoBean.getPatientCheckStudyDate()) + "\n"
                    + formatTime(cornerInfoBean.getPartientCheckStudyTime());
            // The hospital name opens the top-right text, and later steps extend it with lines
            // that each start with a newline.
            topRightString = seriesEntity.getHospitalName();
        } else {
            // Without series data the block starts with a blank line, followed by the accession
            // number, date and time, and the top-right text starts empty.
            topLeftString = "\n"
                    + patientAccessionNumber + "\n"
                    + formatDate(cornerInfoBean.getPatientCheckStudyDate()) + "\n"
                    + formatTime(cornerInfoBean.getPartientCheckStudyTime());
        }


        String kvString = cornerInfoBean.getImgkvp();
        kvString = TextUtils.isEmpty(kvString) ? "" : NumberFormatter.format(kvString) + "KV";
        String mAString = cornerInfoBean.getxRayTubeCurrent();
        mAString = TextUtils.isEmpty(mAString) ? "" : NumberFormatter.format(mAString) + "mA";
        // These six codes get one extra top-right line with the tube voltage and current.
        if (isModality("DR") || isModality("CR") || isModality("DX") || isModality("XA") || isModality("MG") || isModality("OT")) {
            String temp = "";
            String kvandmA = kvString + mAString;
            if (kvandmA.length() == 0) {
                temp = "";
            } else {
                // The space is added even when only one part exists, so with no voltage the line
                // is a space followed by the mA text.
                temp = kvString + " " + mAString;
            }

            // The newline is added only when there is text to follow it, so with no exposure
            // values the top-right text stays unchanged.
            if (temp.length() > 0)
                topRightString += "\n";
            topRightString += temp;
        } else {
            String thickness = cornerInfoBean.getSliceThickness();
            String location = cornerInfoBean.getSliceLocation();
            // Thickness and location get T: and L: prefixes and an mm suffix. Null or empty values
            // become empty strings and drop out of the joined line below.
            thickness = thickness == null || thickness.length() == 0 ? "" : "T:" + NumberFormatter.format(thickness) + "mm";
            location = location == null || location.length() == 0 ? "" : "L:" + NumberFormatter.format(location) + "mm";
            if (isModality("CT")) {
                String tilt = cornerInfoBean.getGantryDetectorTilt();
                // Tilt is the only CT value placed bottom left; for every other modality that
                // label stays empty.
                bottomLeftString = tilt == null || tilt.isEmpty() ? "" : "Tilt:" + NumberFormatter.format(tilt) + "°";
                if (topRightString.trim().length() == 0) {
                    topRightString = "";
                }
                String kvandmA = kvString + mAString;
                if (kvandmA.length() == 0) {
                    kvandmA = "";
                } else {
                    kvandmA = kvString + " " + mAString;
                }

                String thickandloc = thickness + location;
                if (thickandloc.length() == 0) {
                    thickandloc = "";
                } else {
                    thickandloc = thickness + " " + location;
                }

                // A single newline separates the earlier top-right text from the CT lines, and it
                // is added only if at least one CT line is non-empty.
                if ((thickandloc + kvandmA).length() > 0)
                    topRightString += "\n";

                // With both parts present, the result is the hospital, then the kV/mA line, then
                // the T/L line. With only one part, that single line follows the hospital.
                if (kvandmA.length() > 0 && thickandloc.length() > 0)
                    kvandmA += "\n";

                topRightString += kvandmA + thickandloc;
            } else if (isModality("MR")) {
                if (topRightString.trim().length() == 0) {
                    topRightString = "";
                }
                String echoString = cornerInfoBean.getEchoTime();
                echoString = TextUtils.isEmpty(echoString) ? "" : "TE:" + NumberFormatter.format(echoString);
                String repetitionString = cornerInfoBean.getRepetitionTime();
                repetitionString = TextUtils.isEmpty(repetitionString) ? "" : "TR:" + NumberFormatter.format(repetitionString);

                String echoAndRepetition = echoString + repetitionString;
                if (echoAndRepetition.length() == 0) {
                    echoAndRepetition = "";
                } else {
                    echoAndRepetition = echoString + " " + repetitionString;
                }

                String thickandloc = thickness + location;
                if (thickandloc.length() == 0) {
                    thickandloc = "";
                } else {
                    thickandloc = thickness + " " + location;
                }
                if ((thickandloc + echoAndRepetition).length() > 0)
                    topRightString += "\n";

                if (echoAndRepetition.length() > 0 && thickandloc.length() > 0)
                    echoAndRepetition += "\n";

                topRightString += echoAndRepetition + thickandloc;
            }
        }

        // The content time always starts with a newline, so with no hospital and no acquisition
        // lines the top-right text begins with an empty line.
        String contentTimeString = cornerInfoBean.getContentTime();
        if (contentTimeString != null && contentTimeString.length() > 0) {
            topRightString += "\n" + formatTime(contentTimeString);
        }

        String seriesNumber = cornerInfoBean.getSeriesNumber();
        seriesNumber = seriesNumber == null ? "" : "Se:" + seriesNumber;
        // A null series number drops the Se line; an index of 0 prints as total/total either way.
        if (currIndex == 0 && seriesNumber.length() > 0)
            bottomRightString = "Im: " + totalCounts + "/" + totalCounts + "\n" + seriesNumber;
        else if (seriesNumber.length() > 0)
            bottomRightString = "Im: " + currIndex + "/" + totalCounts  + "\n" + seriesNumber;
        else
            bottomRightString = "Im: " + (currIndex == 0 ? totalCounts : currIndex) + "/" + totalCounts;
        topLeft.setText(topLeftString);
        topRight.setText(topRightString);
        bottomLeft.setText(bottomLeftString);
        bottomRight.setText(bottomRightString);
    }

    /**
     * Returns "" for null and returns hyphenated values as given. Otherwise the first eight
     * characters are split 4-2-2 with hyphens and any beyond the eighth are dropped; shorter
     * strings pass through unchanged.
     */
    private static String formatDate(String dateStr) {
        if (dateStr == null)
            return "";

        if (dateStr.contains("-"))
            return dateStr;

        if (dateStr.length() >= 8) {
            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);
            String day = dateStr.substring(6, 8);
            return year + "-" + month + "-" + day;
        } else {
            return dateStr;
        }
    }

    /**
     * Time strings containing a colon pass through. Otherwise the part after the first dot is
     * dropped, and at least six leading characters become HH:MM:SS, so 143015.123 shows as
     * 14:30:15 while 1430 stays 1430.
     */
    private static String formatTime(String timeStr) {
        if (timeStr == null)
            return "";

        if (timeStr.contains(":"))
            return timeStr;

        // An empty input splits into one empty element, which is then returned, so an empty time
        // still prints as empty.
        String[] nums = timeStr.split("\\.");
        if (nums.length > 0 && nums[0] != null & nums[0].length() >= 6) {
            return nums[0].substring(0, 2) + ":" + nums[0].substring(2, 4) + ":" + nums[0].substring(4, 6);
        } else {
            return nums.length > 0 ? nums[0] : timeStr;
        }
    }

    /**
     * Matches substrings of its argument rather than the stored modality, so any value containing
     * one of the codes counts. It covers DX, DR, CR and MG only, fewer codes than the six-code
     * check in showCornerInfo.
     */
    public static boolean isProjectionModality(String modality) {
        return modality != null && (modality.contains("DX") || modality.contains("DR") || modality.contains("CR") || modality.contains("MG"));
    }

    /**
     * equalsIgnoreCase returns false when the stored modality is null, so a bean without a
     * modality takes none of the modality branches.
     */
    private static boolean isModality(String code) {
        return code.equalsIgnoreCase(modality);
    }
}

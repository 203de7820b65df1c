package cn.quaderex.common2.util;

/**
 * The accession number line of the image overlay: the number without surrounding blanks, or ""
 * when there is none.
 */
public class AccessionNumberFormatter {

    public static String format(String accessionNumber) {
        return accessionNumber == null ? "" : accessionNumber.trim();
    }
}

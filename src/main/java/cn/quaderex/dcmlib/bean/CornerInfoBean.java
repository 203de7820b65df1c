/*
 * Holds the text for one image's corner annotations. Every value is a String except the row and
 * column counts, which are ints and default to 0. Each field has a plain getter and setter with no
 * checks, so null and empty values pass straight through. CornerOverlay.showCornerInfo reads the
 * modality, accession number, study date and time, exposure, slice, tilt, echo and repetition,
 * content time and series number to build its corner labels, and treats null or empty as absent.
 * toString writes every field, in a fixed order, as a quoted key with a quoted value.
 */
package cn.quaderex.dcmlib.bean;

public class CornerInfoBean {
    /**
     * showCornerInfo does not use this value; it appears only in the toString output and through
     * its getter.
     */
    private String cineRate;
    /**
     * showCornerInfo shows this as the last top-right line. A value without a colon is cut at its
     * first dot, and if at least six characters remain it is rewritten as HH:MM:SS.
     */
    private String contentTime;
    /**
     * Used for MR only. showCornerInfo prints the echo time after TE: through NumberFormatter, and
     * the repetition time after TR: on the same line, joined by one space.
     */
    private String echoTime;
    /**
     * Printed bottom left for CT only, as Tilt: followed by the formatted number and a degree
     * sign.
     */
    private String gantryDetectorTilt;
    private String imageType;
    private String imagerPixelSpacing;
    /**
     * showCornerInfo appends KV to the formatted tube voltage. It shows the result for the six
     * projection-style codes and for CT.
     */
    private String imgkvp;
    /**
     * showCornerInfo compares this case-insensitively with codes such as CT, MR and DR to choose
     * which extra lines go top right. A null value matches no code.
     */
    private String modality;
    /**
     * Read under this spelling by showCornerInfo and printed on the last top-left line, after the
     * same HHMMSS rewriting used for the content time.
     */
    private String partientCheckStudyTime;
    /**
     * Passed through AccessionNumberFormatter and placed on the top-left label, whether or not
     * series data is present.
     */
    private String patientAccessionNumber;
    /**
     * showCornerInfo does not read this field, patientName or patientSex; it takes age, name and
     * sex from the SeriesEntity.
     */
    private String patientAge;
    /**
     * If the value holds no hyphen and has at least eight characters, its first eight are shown as
     * yyyy-MM-dd. Otherwise it is shown as stored.
     */
    private String patientCheckStudyDate;
    private String patientName;
    private String patientSex;
    private String pixelSpacing;
    private String repetitionTime;
    /**
     * An empty string, unlike null, still produces a bare Se: line in the bottom-right label.
     */
    private String seriesNumber;
    /**
     * Shown for CT and MR as L: plus the formatted number and mm. The slice thickness is shown the
     * same way with T:.
     */
    private String sliceLocation;
    private String sliceThickness;
    /**
     * The counts are stored as ints, so they read 0 until set. toString still wraps them in quotes
     * like the string fields.
     */
    private int sColumns;
    private int sRows;
    /**
     * Shown with an mA suffix after the tube voltage, separated by one space whenever either part
     * is present.
     */
    private String xRayTubeCurrent;

    public String getCineRate() {
        return cineRate;
    }

    public String getContentTime() {
        return contentTime;
    }

    public String getEchoTime() {
        return echoTime;
    }

    public String getGantryDetectorTilt() {
        return gantryDetectorTilt;
    }

    public String getImageType() {
        return imageType;
    }

    public String getImagerPixelSpacing() {
        return imagerPixelSpacing;
    }

    public String getImgkvp() {
        return imgkvp;
    }

    public String getModality() {
        return modality;
    }

    public String getPartientCheckStudyTime() {
        return partientCheckStudyTime;
    }

    public String getPatientAccessionNumber() {
        return patientAccessionNumber;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientCheckStudyDate() {
        return patientCheckStudyDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public String getPixelSpacing() {
        return pixelSpacing;
    }

    public String getRepetitionTime() {
        return repetitionTime;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public String getSliceLocation() {
        return sliceLocation;
    }

    public String getSliceThickness() {
        return sliceThickness;
    }

    public int getsColumns() {
        return sColumns;
    }

    public int getsRows() {
        return sRows;
    }

    public String getxRayTubeCurrent() {
        return xRayTubeCurrent;
    }

    public void setCineRate(String cineRate) {
        this.cineRate = cineRate;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public void setEchoTime(String echoTime) {
        this.echoTime = echoTime;
    }

    public void setGantryDetectorTilt(String gantryDetectorTilt) {
        this.gantryDetectorTilt = gantryDetectorTilt;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setImagerPixelSpacing(String imagerPixelSpacing) {
        this.imagerPixelSpacing = imagerPixelSpacing;
    }

    public void setImgkvp(String imgkvp) {
        this.imgkvp = imgkvp;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setPartientCheckStudyTime(String partientCheckStudyTime) {
        this.partientCheckStudyTime = partientCheckStudyTime;
    }

    public void setPatientAccessionNumber(String patientAccessionNumber) {
        this.patientAccessionNumber = patientAccessionNumber;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientCheckStudyDate(String patientCheckStudyDate) {
        this.patientCheckStudyDate = patientCheckStudyDate;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public void setPixelSpacing(String pixelSpacing) {
        this.pixelSpacing = pixelSpacing;
    }

    public void setRepetitionTime(String repetitionTime) {
        this.repetitionTime = repetitionTime;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public void setSliceLocation(String sliceLocation) {
        this.sliceLocation = sliceLocation;
    }

    public void setSliceThickness(String sliceThickness) {
        this.sliceThickness = sliceThickness;
    }

    public void setsColumns(int sColumns) {
        this.sColumns = sColumns;
    }

    public void setsRows(int sRows) {
        this.sRows = sRows;
    }

    public void setxRayTubeCurrent(String xRayTubeCurrent) {
        this.xRayTubeCurrent = xRayTubeCurrent;
    }

    /**
     * Builds a JSON-like fragment that starts with the quoted class name as a key. It lists sRows
     * and sColumns first and contentTime last, which differs from the order of the field
     * declarations.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // No outer brace comes before the class-name key, so the result reads as one member of an
        // object rather than a whole object.
        stringBuilder.append("\"CornerInfoBean\": {");
        stringBuilder.append("\"sRows\": ");
        // Every value, numeric or not, is wrapped in quotes and appended verbatim. A null field
        // therefore prints as the word null inside quotes.
        stringBuilder.append("\"");
        stringBuilder.append(sRows);
        stringBuilder.append("\", ");
        stringBuilder.append("\"sColumns\": ");
        stringBuilder.append("\"");
        stringBuilder.append(sColumns);
        stringBuilder.append("\", ");
        stringBuilder.append("\"cineRate\": ");
        stringBuilder.append("\"");
        stringBuilder.append(cineRate);
        stringBuilder.append("\", ");
        stringBuilder.append("\"modality\": ");
        stringBuilder.append("\"");
        stringBuilder.append(modality);
        stringBuilder.append("\", ");
        stringBuilder.append("\"imageType\": ");
        stringBuilder.append("\"");
        stringBuilder.append(imageType);
        stringBuilder.append("\", ");
        stringBuilder.append("\"imagerPixelSpacing\": ");
        stringBuilder.append("\"");
        stringBuilder.append(imagerPixelSpacing);
        stringBuilder.append("\", ");
        stringBuilder.append("\"pixelSpacing\": ");
        stringBuilder.append("\"");
        stringBuilder.append(pixelSpacing);
        stringBuilder.append("\", ");
        stringBuilder.append("\"patientName\": ");
        stringBuilder.append("\"");
        stringBuilder.append(patientName);
        stringBuilder.append("\", ");
        stringBuilder.append("\"patientSex\": ");
        stringBuilder.append("\"");
        stringBuilder.append(patientSex);
        stringBuilder.append("\", ");
        stringBuilder.append("\"patientAge\": ");
        stringBuilder.append("\"");
        stringBuilder.append(patientAge);
        stringBuilder.append("\", ");
        stringBuilder.append("\"patientAccessionNumber\": ");
        stringBuilder.append("\"");
        stringBuilder.append(patientAccessionNumber);
        stringBuilder.append("\", ");
        stringBuilder.append("\"patientCheckStudyDate\": ");
        stringBuilder.append("\"");
        stringBuilder.append(patientCheckStudyDate);
        stringBuilder.append("\", ");
        stringBuilder.append("\"partientCheckStudyTime\": ");
        stringBuilder.append("\"");
        stringBuilder.append(partientCheckStudyTime);
        stringBuilder.append("\", ");
        stringBuilder.append("\"imgkvp\": ");
        stringBuilder.append("\"");
        stringBuilder.append(imgkvp);
        stringBuilder.append("\", ");
        stringBuilder.append("\"seriesNumber\": ");
        stringBuilder.append("\"");
        stringBuilder.append(seriesNumber);
        stringBuilder.append("\", ");
        stringBuilder.append("\"sliceThickness\": ");
        stringBuilder.append("\"");
        stringBuilder.append(sliceThickness);
        stringBuilder.append("\", ");
        stringBuilder.append("\"sliceLocation\": ");
        stringBuilder.append("\"");
        stringBuilder.append(sliceLocation);
        stringBuilder.append("\", ");
        stringBuilder.append("\"xRayTubeCurrent\": ");
        stringBuilder.append("\"");
        stringBuilder.append(xRayTubeCurrent);
        stringBuilder.append("\", ");
        stringBuilder.append("\"gantryDetectorTilt\": ");
        stringBuilder.append("\"");
        stringBuilder.append(gantryDetectorTilt);
        stringBuilder.append("\", ");
        stringBuilder.append("\"echoTime\": ");
        stringBuilder.append("\"");
        stringBuilder.append(echoTime);
        stringBuilder.append("\", ");
        stringBuilder.append("\"repetitionTime\": ");
        stringBuilder.append("\"");
        stringBuilder.append(repetitionTime);
        stringBuilder.append("\", ");
        stringBuilder.append("\"contentTime\": ");
        stringBuilder.append("\"");
        stringBuilder.append(contentTime);
        // The last value closes with a quote and a brace instead of the comma separator used after
        // every other pair.
        stringBuilder.append("\"}");
        return stringBuilder.toString();
    }
}

/* A report as the server sends it for display: exam data, text, doctors, times and signatures. */
package cn.quaderex.model.response;

/**
 * Holds no fields itself; it only groups ReportEntity.
 */
public class ReportResponse {
    /**
     * Static nested class, so it can be created without an outer ReportResponse instance.
     */
    public static class ReportEntity {
        private String modality;
        private String studyNo;
        private String chkTime;
        private String examBodyPart;
        private String examItem;
        /**
         * Read-only here, unlike PacsReportBean, which has setters for finding and conclusion.
         */
        private String finding;
        private String conclusion;
        private String reportDoctorName;
        private String reviewDoctorName;
        /**
         * reportTime, reviewTime and chkTime are kept as the server's text; nothing here parses or
         * checks them.
         */
        private String reportTime;
        private String reviewTime;
        private String rpteSignature;
        private String adteSignature;

        public String getModality() {
            return modality;
        }

        public String getStudyNo() {
            return studyNo;
        }

        public String getChkTime() {
            return chkTime;
        }

        public String getExamBodyPart() {
            return examBodyPart;
        }

        public String getExamItem() {
            return examItem;
        }

        public String getFinding() {
            return finding;
        }

        public String getConclusion() {
            return conclusion;
        }

        public String getReportDoctorName() {
            return reportDoctorName;
        }

        public String getReviewDoctorName() {
            return reviewDoctorName;
        }

        public String getReportTime() {
            return reportTime;
        }

        public String getReviewTime() {
            return reviewTime;
        }

        public String getRpteSignature() {
            return rpteSignature;
        }

        public String getAdteSignature() {
            return adteSignature;
        }
    }
}

/*
 * One PACS report of a study: its status, the series/instance it is stored under, its text, and
 * draftFlag "1" when it carries an unsaved draft. Parcelable because the report screen returns it
 * as the "result" extra.
 */
package cn.quaderex.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PacsReportBean implements Parcelable {
    private int status;
    private String seriesUuid;
    private String instanceUuid;
    private String finding;
    private String conclusion;
    private String draftFlag;

    public int getStatus() {
        return status;
    }

    public String getSeriesUuid() {
        return seriesUuid;
    }

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public String getFinding() {
        return finding;
    }

    /**
     * finding, conclusion and draftFlag have setters; status and the two uuids have none, so they
     * keep the values they were read with.
     */
    public void setFinding(String finding) {
        this.finding = finding;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getDraftFlag() {
        return draftFlag;
    }

    public void setDraftFlag(String draftFlag) {
        this.draftFlag = draftFlag;
    }

    public PacsReportBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int status, then five
     * strings), because a Parcel stores no names; a read added, dropped or moved here shifts every
     * later value.
     */
    protected PacsReportBean(Parcel in) {
        status = in.readInt();
        seriesUuid = in.readString();
        instanceUuid = in.readString();
        finding = in.readString();
        conclusion = in.readString();
        draftFlag = in.readString();
    }

    /**
     * Must stay in step with the Parcel constructor; null strings are written as null and come
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(seriesUuid);
        dest.writeString(instanceUuid);
        dest.writeString(finding);
        dest.writeString(conclusion);
        dest.writeString(draftFlag);
    }

    /**
     * 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field named CREATOR; Android uses it to rebuild the bean
     * when it is read back from an Intent or Bundle.
     */
    public static final Creator<PacsReportBean> CREATOR = new Creator<PacsReportBean>() {
        @Override
        public PacsReportBean createFromParcel(Parcel in) {
            return new PacsReportBean(in);
        }

        @Override
        public PacsReportBean[] newArray(int size) {
            return new PacsReportBean[size];
        }
    };
}

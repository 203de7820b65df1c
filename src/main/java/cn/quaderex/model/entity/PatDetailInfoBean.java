/*
 * The patient and request details of one study (the patient-info form). Parcelable because the
 * patient-info fragment receives it in its arguments. fetation and urgent are 1 when set; smsType
 * is set by the form that shows it.
 */
package cn.quaderex.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only smsType has a setter; every other field keeps the value it was read with, or null / 0 for a
 * bean made with the no-argument constructor.
 */
public class PatDetailInfoBean implements Parcelable {
    private String patName;
    private String patGender;
    private String patAge;
    private String birth;
    private String identity;
    private String patAddr;
    private String patPhone;
    private String patIdCard;
    private String patMarriage;
    private String insuranceType;
    private String clinicSource;
    private String studyNo;
    private String patNo;
    private String clinicId;
    private String examItem;
    private String examBodyPart;
    private String patSection;
    private String patRoom;
    private String patBed;
    private String applyDept;
    private String applyDoctor;
    private String conclusion;
    private String advice;
    private String clinicDiagnosis;
    /**
     * fetation and urgent are plain ints, so a fresh bean or an absent value gives 0.
     */
    private int fetation;
    private int urgent;
    /**
     * smsType has a setter but no getter here; it is written to the parcel, so the value set
     * before sending survives the transfer.
     */
    private int smsType;

    public String getPatName() {
        return patName;
    }

    public String getPatGender() {
        return patGender;
    }

    public String getPatAge() {
        return patAge;
    }

    public String getBirth() {
        return birth;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPatAddr() {
        return patAddr;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public String getPatIdCard() {
        return patIdCard;
    }

    public String getPatMarriage() {
        return patMarriage;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public String getClinicSource() {
        return clinicSource;
    }

    public String getStudyNo() {
        return studyNo;
    }

    public String getPatNo() {
        return patNo;
    }

    public String getClinicId() {
        return clinicId;
    }

    public String getExamItem() {
        return examItem;
    }

    public String getExamBodyPart() {
        return examBodyPart;
    }

    public String getPatSection() {
        return patSection;
    }

    public String getPatRoom() {
        return patRoom;
    }

    public String getPatBed() {
        return patBed;
    }

    public String getApplyDept() {
        return applyDept;
    }

    public String getApplyDoctor() {
        return applyDoctor;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getAdvice() {
        return advice;
    }

    public String getClinicDiagnosis() {
        return clinicDiagnosis;
    }

    public int getFetation() {
        return fetation;
    }

    public int getUrgent() {
        return urgent;
    }

    /**
     * The one setter of the class; it must be called before the bean is put into arguments, since
     * the receiver only sees what writeToParcel wrote.
     */
    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public PatDetailInfoBean() {
    }

    /**
     * Reads 24 strings (patName through clinicDiagnosis) and then three ints, the same order
     * writeToParcel uses; Parcel has no field names, so a read added or moved here makes every
     * later value wrong, for example an int read where a string was written.
     */
    protected PatDetailInfoBean(Parcel in) {
        patName = in.readString();
        patGender = in.readString();
        patAge = in.readString();
        birth = in.readString();
        identity = in.readString();
        patAddr = in.readString();
        patPhone = in.readString();
        patIdCard = in.readString();
        patMarriage = in.readString();
        insuranceType = in.readString();
        clinicSource = in.readString();
        studyNo = in.readString();
        patNo = in.readString();
        clinicId = in.readString();
        examItem = in.readString();
        examBodyPart = in.readString();
        patSection = in.readString();
        patRoom = in.readString();
        patBed = in.readString();
        applyDept = in.readString();
        applyDoctor = in.readString();
        conclusion = in.readString();
        advice = in.readString();
        clinicDiagnosis = in.readString();
        // The three ints come after all the strings and must line up with the writeInt calls in
        // writeToParcel.
        fetation = in.readInt();
        urgent = in.readInt();
        smsType = in.readInt();
    }

    /**
     * Mirror of the Parcel constructor: a field added to the bean needs a write here and a read
     * there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patName);
        dest.writeString(patGender);
        dest.writeString(patAge);
        dest.writeString(birth);
        dest.writeString(identity);
        dest.writeString(patAddr);
        dest.writeString(patPhone);
        dest.writeString(patIdCard);
        dest.writeString(patMarriage);
        dest.writeString(insuranceType);
        dest.writeString(clinicSource);
        dest.writeString(studyNo);
        dest.writeString(patNo);
        dest.writeString(clinicId);
        dest.writeString(examItem);
        dest.writeString(examBodyPart);
        dest.writeString(patSection);
        dest.writeString(patRoom);
        dest.writeString(patBed);
        dest.writeString(applyDept);
        dest.writeString(applyDoctor);
        dest.writeString(conclusion);
        dest.writeString(advice);
        dest.writeString(clinicDiagnosis);
        // Written last, after the 24 strings, in the order fetation, urgent, smsType.
        dest.writeInt(fetation);
        dest.writeInt(urgent);
        dest.writeInt(smsType);
    }

    /**
     * 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field named CREATOR; Android looks it up to rebuild the bean
     * from the fragment's arguments.
     */
    public static final Creator<PatDetailInfoBean> CREATOR = new Creator<PatDetailInfoBean>() {
        @Override
        public PatDetailInfoBean createFromParcel(Parcel in) {
            return new PatDetailInfoBean(in);
        }

        @Override
        public PatDetailInfoBean[] newArray(int size) {
            // Gives an array of the asked size with every slot null, for the framework to fill.
            return new PatDetailInfoBean[size];
        }
    };
}

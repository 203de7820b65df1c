/*
 * Holds the user's profile and permissions as plain data: identity and contact strings, the own
 * hospital and section, a share switch, a quality-control flag, and three lists. Only skill and
 * introduce can change after creation; every other field has a getter alone, so its value comes
 * from however the object was built. The area hospitals nest two levels, zone then hospital, and
 * the authorised functions carry their API aliases.
 */
package cn.quaderex.feitu.user;

import java.util.List;

public class UserInfoBean {
    private String userId;
    private String token;
    private String name;
    private String mobile;
    private String ownHospitalCode;
    private String ownHospitalName;
    private String ownSection;
    private String auditingStatus;
    private String skill;
    private String introduce;
    private String photoKey;
    /**
     * An int rather than a boolean; no values for it are defined here.
     */
    private int shareSwitch;
    private boolean qcDoctor;
    /**
     * None of the three lists is initialised here, so each stays null unless filled from outside;
     * callers should check before iterating.
     */
    private List<String> authHospitals;
    private List<AreaHospitalsBean> areaHospitals;
    private List<AuthorizeFuncsBean> authorizeFuncs;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOwnHospitalCode() {
        return ownHospitalCode;
    }

    public String getOwnHospitalName() {
        return ownHospitalName;
    }

    public String getOwnSection() {
        return ownSection;
    }

    public String getAuditingStatus() {
        return auditingStatus;
    }

    public String getSkill() {
        return skill;
    }

    /**
     * skill and introduce are the only fields with setters.
     */
    public void setSkill(String skill) {
        this.skill = skill;
    }


    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }


    public String getPhotoKey() {
        return photoKey;
    }

    public int getShareSwitch() {
        return shareSwitch;
    }

    public boolean isQcDoctor() {
        return qcDoctor;
    }

    public List<String> getAuthHospitals() {
        return authHospitals;
    }

    public List<AreaHospitalsBean> getAreaHospitals() {
        return areaHospitals;
    }

    public List<AuthorizeFuncsBean> getAuthorizeFuncs() {
        return authorizeFuncs;
    }

    /**
     * One zone and its hospitals, each hospital given as a code and name pair.
     */
    public static class AreaHospitalsBean {
        private String zoneName;
        private List<AreaHospitalListBean> areaHospitalList;

        public String getZoneName() {
            return zoneName;
        }

        public List<AreaHospitalListBean> getAreaHospitalList() {
            return areaHospitalList;
        }

        public static class AreaHospitalListBean {
            private String hospitalCode;
            private String hospitalName;

            public String getHospitalCode() {
                return hospitalCode;
            }

            public String getHospitalName() {
                return hospitalName;
            }
        }
    }

    /** A function the user may use, with the API aliases it opens. */
    public static class AuthorizeFuncsBean {
        private int funcID;
        /**
         * funcID and funcId are separate fields with separate getters and hold independent values;
         * which one carries data depends on how the object was filled.
         */
        private int funcId;
        private List<ApiRsForFuncBean> apiRsForFunc;

        public int getFuncID() {
            return funcID;
        }

        public int getFuncId() {
            return funcId;
        }

        public List<ApiRsForFuncBean> getApiRsForFunc() {
            return apiRsForFunc;
        }

        /**
         * One API alias that the enclosing function gives access to.
         */
        public static class ApiRsForFuncBean {
            private String apiAlias;

            public String getApiAlias() {
                return apiAlias;
            }
        }
    }
}

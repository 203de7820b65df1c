/*
 * Holds the signed-in user's permissions in three static maps: function ids taken from getFuncID,
 * function ids taken from getFuncId, and API aliases. setApiAuthority rebuilds all three from the
 * user's authorized-function list. saveToLocal writes them to preferences as JSON under three
 * keys, and initFromLocal reads those keys back, so a saved set can be restored later. The getters
 * answer permission checks from the maps, and a key that was never put reads as denied.
 */
package cn.quaderex.feitu.user;

import android.text.TextUtils;

import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.feitu.AppController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiAuthority {

    /**
     * Keyed by API alias and filled from the aliases of every authorized function.
     */
    private static Map<String, Boolean> sApiAuthority = new HashMap<>();
    /**
     * Keyed by the decimal string of getFuncID, because lookups convert the int id with
     * String.valueOf before reading.
     */
    private static Map<String, Boolean> sFirstApiAuthority = new HashMap<>();
    private static Map<String, Boolean> sTestApiAuthority = new HashMap<>();

    public ApiAuthority() {
    }

    public synchronized static void clearApiAuthority() {
        sApiAuthority.clear();
        sFirstApiAuthority.clear();
        sTestApiAuthority.clear();
    }

    public static Map<String, Boolean> getApiAuthority() {
        return sApiAuthority;
    }

    /**
     * Reads the stored user info rather than the maps, so clearing or rebuilding them has no
     * effect here; no stored user gives false.
     */
    public static boolean getDcDoctorPermission() {
        UserInfoBean userInfo = UserShared.getUserInfo(AppController.getInstance());
        if (userInfo != null) {
            return userInfo.isQcDoctor();
        }
        return false;
    }

    /**
     * The getFuncID map wins when it holds the id, and the getFuncId map is consulted only
     * otherwise. Example: id 7 present only in the test map as true gives true, and id 7 absent
     * from both maps gives false.
     */
    public synchronized static boolean getFirstApiPermission(int funcId) {
        Boolean func = sFirstApiAuthority.get(String.valueOf(funcId));
        Boolean test = sTestApiAuthority.get(String.valueOf(funcId));
        boolean result = false;
        if (func != null || test != null) {
            result = func != null ? func : test;
        }
        return result;
    }

    public synchronized static boolean getSecondApiPermission(String apiName){
        Boolean b = sApiAuthority.get(apiName);
        if (b == null){
            return false;
        }else {
            return b;
        }

    }

    /**
     * Each map is cleared first and only non-null parse results are copied in, so a missing or
     * unparsable value leaves that map empty.
     */
    public static void initFromLocal() {
        String firstStr = PrefsUtils.getString("user_api_authority_first", "");
        String secondStr = PrefsUtils.getString("user_api_authority_second", "");
        String testFuncId = PrefsUtils.getString("user_api_authority_test", "");
        Map<String, Boolean> first = JsonUtils.toMap(firstStr, String.class, Boolean.class);
        Map<String, Boolean> second = JsonUtils.toMap(secondStr, String.class, Boolean.class);
        Map<String, Boolean> test = JsonUtils.toMap(testFuncId, String.class, Boolean.class);
        sApiAuthority.clear();
        sFirstApiAuthority.clear();
        sTestApiAuthority.clear();
        if (second != null) {
            sApiAuthority.putAll(second);
        }
        if (first != null) {
            sFirstApiAuthority.putAll(first);
        }
        if (test != null) {
            sTestApiAuthority.putAll(test);
        }
    }

    public static void saveToLocal() {
        String first = JsonUtils.toJson(sFirstApiAuthority);
        String second = JsonUtils.toJson(sApiAuthority);
        String test = JsonUtils.toJson(sTestApiAuthority);
        PrefsUtils.putString("user_api_authority_first", first);
        PrefsUtils.putString("user_api_authority_second", second);
        PrefsUtils.putString("user_api_authority_test", test);
    }

    /**
     * Each function grants its getFuncID in one map and its getFuncId in the other, even when the
     * two ids differ. Null or empty aliases are skipped. A null list leaves every map cleared, so
     * every check then denies.
     */
    public synchronized static void setApiAuthority(List<UserInfoBean.AuthorizeFuncsBean> list) {
        sApiAuthority.clear();
        sFirstApiAuthority.clear();
        sTestApiAuthority.clear();
        if (list != null) {
            for (UserInfoBean.AuthorizeFuncsBean info : list) {
                List<UserInfoBean.AuthorizeFuncsBean.ApiRsForFuncBean> funList = info.getApiRsForFunc();
                int funcId = info.getFuncID();
                int testFuncId = info.getFuncId();
                sFirstApiAuthority.put(String.valueOf(funcId), true);
                sTestApiAuthority.put(String.valueOf(testFuncId), true);
                if (funList != null) {
                    for (UserInfoBean.AuthorizeFuncsBean.ApiRsForFuncBean apiRs : funList) {
                        String apiName = apiRs.getApiAlias();
                        if (!TextUtils.isEmpty(apiName)) {
                            sApiAuthority.put(apiName, true);
                        }
                    }
                }
            }
        }

    }
}

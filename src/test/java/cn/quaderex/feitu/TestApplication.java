package cn.quaderex.feitu;

import android.app.Application;

import cn.quaderex.common2.util.AppInitializer;
import cn.quaderex.feitu.manager.AppManager;
import cn.quaderex.feitu.user.ApiAuthority;
import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.client.HttpInitializer;
import cn.quaderex.overlay.PrefsUtils;
import cn.quaderex.overlay.TokenHelper;
import cn.quaderex.util.FileUtils;

/**
 * The tests' application. AppController ends the process unless the app is signed with its
 * release key, which a Robolectric run is not, so the screens are started behind that check: this
 * class does the initialisation that AppController runs after it, and signs in the seed's user.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        PrefsUtils.init(this);
        AppManager.getInstance().init(this);
        FileUtils.init(this);
        TokenHelper.init(this);
        ApiAuthority.initFromLocal();
        HttpInitializer.init(this);
        UserShared.saveUserInfo(this, JsonUtils.fromJson(
                "{\"userId\":\"U001\",\"token\":\"tok-demo\",\"name\":\"李明\",\"mobile\":\"13800000001\","
                        + "\"ownHospitalCode\":\"H001\",\"ownHospitalName\":\"城东人民医院\",\"ownSection\":\"放射科\","
                        + "\"auditingStatus\":\"2\",\"photoKey\":\"u001\",\"shareSwitch\":0,\"authHospitals\":[\"H001\",\"H002\"],"
                        + "\"areaHospitals\":[{\"zoneName\":\"东区\",\"areaHospitalList\":[{\"hospitalCode\":\"H001\","
                        + "\"hospitalName\":\"城东人民医院\"},{\"hospitalCode\":\"H002\",\"hospitalName\":\"城西中心医院\"}]}]}",
                UserInfoBean.class));
    }
}

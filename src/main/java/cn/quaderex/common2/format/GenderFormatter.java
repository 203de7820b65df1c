package cn.quaderex.common2.format;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the patient dictionary codes the server sends into display text: gender (M/F/O/U or the
 * Chinese word), marriage, insurance type and clinic source. load() fills the tables; AppController
 * calls it at start.
 */
public class GenderFormatter {

    public static final Map<String, String> genderMap = new HashMap<>();
    public static final Map<String, String> marriageMap = new HashMap<>();
    public static final Map<String, String> insuranceTypeMap = new HashMap<>();
    public static final Map<String, String> clinicSourceMap = new HashMap<>();

    public static void load() {
        genderMap.clear();
        genderMap.put("M", "男");
        genderMap.put("F", "女");
        genderMap.put("O", "其他");
        genderMap.put("U", "未知");

        marriageMap.clear();
        marriageMap.put("1", "未婚");
        marriageMap.put("2", "已婚");
        marriageMap.put("3", "丧偶");
        marriageMap.put("4", "离婚");
        marriageMap.put("9", "其他");

        insuranceTypeMap.clear();
        insuranceTypeMap.put("1", "城镇职工基本医疗保险");
        insuranceTypeMap.put("2", "城镇居民基本医疗保险");
        insuranceTypeMap.put("3", "新型农村合作医疗");
        insuranceTypeMap.put("4", "贫困救助");
        insuranceTypeMap.put("5", "商业医疗保险");
        insuranceTypeMap.put("6", "全公费");
        insuranceTypeMap.put("7", "全自费");
        insuranceTypeMap.put("8", "其他社会保险");
        insuranceTypeMap.put("9", "其他");

        // 就诊来源（1门诊2住院3新生儿4体检5急诊6住院急诊7其他）
        clinicSourceMap.clear();
        clinicSourceMap.put("1", "门诊");
        clinicSourceMap.put("2", "住院");
        clinicSourceMap.put("3", "新生儿");
        clinicSourceMap.put("4", "体检");
        clinicSourceMap.put("5", "急诊");
        clinicSourceMap.put("6", "住院急诊");
        clinicSourceMap.put("7", "其他");
    }

    /** Gender text for a code; null gives "", and a value that is no code (e.g. "男") is kept. */
    public static String format(String gender) {
        if (gender == null) {
            return "";
        }
        String text = genderMap.get(gender.trim().toUpperCase());
        return text != null ? text : gender;
    }
}

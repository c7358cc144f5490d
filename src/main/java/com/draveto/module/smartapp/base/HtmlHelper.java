/*
 * Builds the final HTML text of the privacy policy, terms of service and VIP contract pages from
 * asset files. Each getter picks an asset and hands it to getHtmlText. The asset is a root-level
 * override file when one exists, else the given default path. getHtmlText reads that template and
 * collects extra entries from up to two merge JSON assets into six buffers, two per markup style.
 * It then substitutes those buffers, the app name and the AppConfig contact fields for the
 * @-prefixed placeholders. No state is kept between calls, so every call rereads all assets.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HtmlHelper {
    /**
     * Default asset paths used by the single-argument getters and by OperationHelper when no other
     * path is given.
     */
    public static final String DEFAULT_PRIVACY_POLICY_PATH = "smartapp/smartapp_common_privacy_policy.html";
    public static final String DEFAULT_TERMS_SERVICE_PATH = "smartapp/smartapp_common_terms_service.html";
    public static final String DEFAULT_VIP_CONTRACT_PATH = "smartapp/smartapp_common_vip_contract.html";

    /**
     * Returns the template at filePath with its placeholders filled. Each JSON entry is rendered
     * in three markups, so a template can carry whichever style's placeholders it needs. A
     * placeholder that the template lacks is simply never matched.
     */
    public static String getHtmlText(Context context, String filePath) {
        String text = FileUtils.readAssetsTextFile(context, filePath);
        StringBuilder accessInfoSb = new StringBuilder();
        StringBuilder sdkSb = new StringBuilder();
        StringBuilder accessInfoSbJdd = new StringBuilder();
        StringBuilder sdkSbJdd = new StringBuilder();
        StringBuilder accessInfoSbMeita = new StringBuilder();
        StringBuilder sdkSbMeita = new StringBuilder();

        // 查找外发隐私政策文件
        ArrayList<String> extraJsonFilePathList = new ArrayList<>();
        // Both paths are checked, and when both exist their entries are concatenated with the root
        // file first, so an entry present in both files appears twice.
        extraJsonFilePathList.add("privacy_policy_merge.json");
        extraJsonFilePathList.add("smartapp/privacy_policy_merge.json");

        for (String jsonFilePath : extraJsonFilePathList) {
            if (!FileUtils.isAssetExists(context, jsonFilePath)) {
                continue;
            }

            // A JSON error skips only the rest of that file, and entries appended before it stay.
            // For example, if the third access item lacks description, the first two items are
            // kept in all three buffers. That file's SDK section is then never read.
            try {
                String jsonText = FileUtils.readAssetsTextFile(context, jsonFilePath);
                JSONObject rootJson = new JSONObject(jsonText);
                // 获取信息收集
                if (rootJson.has("append_to_access_to_information")) {
                    JSONArray appendAccessToInfoArray = rootJson.getJSONArray("append_to_access_to_information");
                    for (int i = 0; i < appendAccessToInfoArray.length(); i++) {
                        JSONObject subJson = appendAccessToInfoArray.getJSONObject(i);
                        // %1s and %2s are minimum widths, not argument positions, so arguments
                        // fill in order: title goes into the heading and description into the list
                        // item.
                        accessInfoSb.append(String.format("<h4>%1s</h4>\n" +
                                "<ul><li class=\"qx-li\">%2s</li></ul>", subJson.getString("title"), subJson.getString("description")));
                        accessInfoSbJdd.append(String.format("<strong>%1s：</strong>%s<br/><br/>",
                                subJson.getString("title"), subJson.getString("description")));
                        accessInfoSbMeita.append(String.format("<strong>%1s：</strong>%s<br/><br/>",
                                subJson.getString("title"), subJson.getString("description")));
                    }
                }

                // 获取SDK信息
                if (rootJson.has("append_to_third_party_sdk")) {
                    JSONArray appendThirdPartySdkArray = rootJson.getJSONArray("append_to_third_party_sdk");
                    for (int i = 0; i < appendThirdPartySdkArray.length(); i++) {
                        JSONObject subJson = appendThirdPartySdkArray.getJSONObject(i);
                        // One table row per SDK, with six cells in the fixed order name, package,
                        // usage, personal info, permission, link.
                        sdkSb.append("<tr>");
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("sdk_name")));
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("sdk_package_name")));
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("sdk_usage")));
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("use_personal_info")));
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("use_permission")));
                        sdkSb.append(String.format("<td>%s</td>", subJson.getString("official_link")));
                        sdkSb.append("</tr>");

                        // This buffer and the meitastyle buffer receive identical paragraphs, one
                        // labelled paragraph per field. The last paragraph is a link whose href
                        // and visible text are both official_link, followed by spacer paragraphs.
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK名称：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_name")));
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK包名：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_package_name")));
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK用途：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_usage")));
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">可能获取的个人信息类型：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("use_personal_info")));
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">调用的设备权限：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("use_permission")));
                        sdkSbJdd.append(String.format("<p><span style=\"font-family: Calibri; font-size: 14px;\">官网链接：<span style=\"font-family: Calibri;font-size: 14px;\"><a href=\"%1s\">%2s</a> </span></span></p>" +
                                "<p><span style=\"font-family: Calibri; font-size: 14px;\"><br/></span></p>" +
                                "<p><span style=\"font-family: Calibri; font-size: 14px;\"></span></p>", subJson.getString("official_link"), subJson.getString("official_link")));

                        sdkSbMeita.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK名称：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_name")));
                        sdkSbMeita.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK包名：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_package_name")));
                        sdkSbMeita.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">SDK用途：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("sdk_usage")));
                        sdkSbMeita.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">可能获取的个人信息类型：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("use_personal_info")));
                        sdkSbMeita.append(String.format("<p><span style=\"font-family: 宋体; font-size: 14px;\">调用的设备权限：<span style=\"font-family: 宋体; font-size: 14px;\">%s</span></span></p>",
                                subJson.getString("use_permission")));
                        sdkSbMeita.append(String.format("<p><span style=\"font-family: Calibri; font-size: 14px;\">官网链接：<span style=\"font-family: Calibri;font-size: 14px;\"><a href=\"%1s\">%2s</a> </span></span></p>" +
                                "<p><span style=\"font-family: Calibri; font-size: 14px;\"><br/></span></p>" +
                                "<p><span style=\"font-family: Calibri; font-size: 14px;\"></span></p>", subJson.getString("official_link"), subJson.getString("official_link")));
                    }
                }
            } catch (Exception ignored) {
                // ignore
            }
        }

        // The suffixed tokens must be replaced first because each starts with its plain
        // counterpart. If @append_to_third_party_sdk went first,
        // @append_to_third_party_sdk_jddstyle would become the plain rows followed by the literal
        // text _jddstyle. The app name and contact tokens are replaced after the JSON content is
        // inserted, so an @app_name inside a JSON description is filled too. String.replace throws
        // on a null replacement, so the app name and each AppConfig field used here must be
        // non-null.
        return text
                .replace("@append_to_access_to_information_meitastyle", accessInfoSbMeita.toString())
                .replace("@append_to_third_party_sdk_meitastyle", sdkSbMeita.toString())
                .replace("@append_to_access_to_information_jddstyle", accessInfoSbJdd.toString())
                .replace("@append_to_third_party_sdk_jddstyle", sdkSbJdd.toString())
                .replace("@append_to_access_to_information", accessInfoSb.toString())
                .replace("@append_to_third_party_sdk", sdkSb.toString())
                .replace("@app_name", AppUtils.getAppName(context))
                .replace("@company_name", AppConfig.getAppConfig().companyName)
                .replace("@contact_email", AppConfig.getAppConfig().contactEmail)
                .replace("@reg_address", AppConfig.getAppConfig().regAddress)
                .replace("@office_address", AppConfig.getAppConfig().officeAddress)
                .replace("@contact_name", AppConfig.getAppConfig().contactName)
                .replace("@contact_phone", AppConfig.getAppConfig().contactPhone);
    }

    public static String getPrivacyPolicyHtmlText(Context context) {
        return getPrivacyPolicyHtmlText(context, DEFAULT_PRIVACY_POLICY_PATH);
    }

    /**
     * An asset named privacy_policy.html at the asset root takes precedence, so defaultFilePath is
     * used only when that file is absent.
     */
    public static String getPrivacyPolicyHtmlText(Context context, String defaultFilePath) {
        if (FileUtils.isAssetExists(context, "privacy_policy.html")) {
            return getHtmlText(context, "privacy_policy.html");
        }

        return getHtmlText(context, defaultFilePath);
    }

    public static String getTermsServiceHtmlText(Context context) {
        return getTermsServiceHtmlText(context, DEFAULT_TERMS_SERVICE_PATH);
    }

    /**
     * Same override rule as the privacy policy, with terms_service.html as the root-level file.
     */
    public static String getTermsServiceHtmlText(Context context, String defaultFilePath) {
        if (FileUtils.isAssetExists(context, "terms_service.html")) {
            return getHtmlText(context, "terms_service.html");
        }

        return getHtmlText(context, defaultFilePath);
    }

    public static String getVipContractHtmlText(Context context) {
        return getVipContractHtmlText(context, DEFAULT_VIP_CONTRACT_PATH);
    }

    /**
     * Same override rule, with vip_contract.html as the root-level file.
     */
    public static String getVipContractHtmlText(Context context, String defaultFilePath) {
        if (FileUtils.isAssetExists(context, "vip_contract.html")) {
            return getHtmlText(context, "vip_contract.html");
        }

        return getHtmlText(context, defaultFilePath);
    }
}

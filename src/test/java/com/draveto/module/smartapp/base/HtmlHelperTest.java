/*
 * Checks the privacy policy, terms of service and VIP contract HTML that HtmlHelper builds. With
 * the bundled assets alone, every @ placeholder is filled from AppConfig, and the policy has no
 * information headings or SDK table. When merge JSON files are present, their entries appear as h4
 * headings with list items and as table rows, in file order. withAssets packs the default policy
 * template and the given files into a temporary zip, then wraps the app context so getAssets
 * serves that zip.
 */
package com.draveto.module.smartapp.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HtmlHelperTest {

    /**
     * Finds any placeholder left unfilled; the bare append_ alternative catches every append
     * marker by its prefix.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile(
            "@(app_name|company_name|contact_email|reg_address|office_address|contact_name|contact_phone|append_)");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void templatesAreFilledWithoutMergeFile() {
        AppConfig config = AppConfig.getAppConfig();
        for (String html : new String[]{HtmlHelper.getPrivacyPolicyHtmlText(app),
                HtmlHelper.getTermsServiceHtmlText(app), HtmlHelper.getVipContractHtmlText(app)}) {
            assertFalse(html, PLACEHOLDER.matcher(html).find());
            assertTrue(html.contains("<h2>识物 "));
            // Company name and email must land exactly at these markup positions, not just
            // somewhere in the page.
            assertTrue(html.contains("公司名称：" + config.companyName + "<br/>"));
            assertTrue(html.contains("联系邮箱：" + config.contactEmail + "</p>"));
        }
        String policy = HtmlHelper.getPrivacyPolicyHtmlText(app);
        // Without a merge file there are no information headings and no SDK table rows.
        assertFalse(policy.contains("<h4>"));
        assertFalse(policy.contains("<td>"));
    }

    @Test
    public void mergeFilesAddInformationAndSdkRows() throws Exception {
        // The description contains @app_name, which shows that placeholders inside JSON values are
        // filled as well. The SDK entry supplies one value for each table column.
        String root = "{\"append_to_access_to_information\":[{\"title\":\"设备信息\",\"description\":\"@app_name 读取设备型号\"}],"
                + "\"append_to_third_party_sdk\":[{\"sdk_name\":\"友盟\",\"sdk_package_name\":\"com.umeng\","
                + "\"sdk_usage\":\"统计\",\"use_personal_info\":\"设备标识\",\"use_permission\":\"网络\","
                + "\"official_link\":\"https://www.umeng.com\"}]}";
        String smartapp = "{\"append_to_access_to_information\":[{\"title\":\"相册\",\"description\":\"选择图片\"}]}";
        Context context = withAssets("privacy_policy_merge.json", root, "smartapp/privacy_policy_merge.json", smartapp);

        String policy = HtmlHelper.getPrivacyPolicyHtmlText(context);
        assertFalse(policy, PLACEHOLDER.matcher(policy).find());
        // Root-level file first, then the smartapp/ one; JSON text gets the placeholders filled too.
        int device = policy.indexOf("<h4>设备信息</h4>\n<ul><li class=\"qx-li\">识物 读取设备型号</li></ul>");
        int album = policy.indexOf("<h4>相册</h4>\n<ul><li class=\"qx-li\">选择图片</li></ul>");
        // device > 0 also shows that the block is inserted inside the page, not at its very start.
        assertTrue(device > 0 && album > device);
        assertTrue(policy.contains("<tr><td>友盟</td><td>com.umeng</td><td>统计</td><td>设备标识</td><td>网络</td>"
                + "<td>https://www.umeng.com</td></tr>"));
    }

    /** The app's context, with its assets plus the given files (path, text pairs). */
    private Context withAssets(String... files) throws Exception {
        // The temporary zip is laid out like an APK: files under assets/ become assets once the
        // zip is added as an asset path.
        File apk = File.createTempFile("merge", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Copies the default policy template into the zip at the same path, so HtmlHelper
            // still finds it through the new AssetManager.
            try (InputStream in = app.getAssets().open(HtmlHelper.DEFAULT_PRIVACY_POLICY_PATH)) {
                zip.putNextEntry(new ZipEntry("assets/" + HtmlHelper.DEFAULT_PRIVACY_POLICY_PATH));
                zip.write(in.readAllBytes());
            }
            // files alternates path and text; an odd count would throw
            // ArrayIndexOutOfBoundsException at files[i + 1].
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // A fresh AssetManager sees only the zip added to it.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden; resources, prefs and every other call reach the real
        // application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}

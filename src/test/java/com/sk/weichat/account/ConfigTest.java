/*
 * Checks how LoginActivity gets its server config when none is live: each tap is stopped by a
 * confirmation dialog, and the fetch result decides what session().getConfig() and the saved
 * ConfigBean hold. The shared test server is the remote source. Stopping it, or pointing
 * config_url at an address that answers with an error, drives the fallbacks. A fetch also sets a
 * static cluster flag and a time offset, so these are reset after every test.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.ui.base.ConfigCacheHelper;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.TimeSyncUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// With no apiUrl every button offers to fetch the config; the remote one wins, then the saved
// one, then the one shipped with the app.
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends LoginScreen {

    /**
     * MyApplication.isOpenCluster and TimeSyncUtil are static and outlive the activity; without
     * this reset, a test that set them would leak its values into the next one.
     */
    @After
    public void resetStatics() {
        MyApplication.isOpenCluster = false;
        TimeSyncUtil.sync(0, 0, 0, 0);
    }

    // Taps a button, checks the config dialog came up and confirms it.
    private void fetchThroughDialog() {
        click(R.id.login_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title check confirms the tap was stopped by the config dialog rather than acted on.
        assertEquals("系统提示", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void remoteConfigIsSavedWithClusterAreaAndServerTime() throws Exception {
        server.config.put("address", "cn-east");
        server.config.put("isOpenCluster", 1);
        // A one-hour server clock offset. The check below accepts 3 590 000 to 3 610 000 ms, which
        // leaves ±10 s for the time the request and the test take.
        server.clockOffset = 3_600_000;
        open();
        fetchThroughDialog();
        waitFor(() -> session().getConfig().apiUrl != null);
        assertEquals("配置成功！", toast());
        assertEquals(server.config.get("apiUrl"), session().getConfig().apiUrl);
        // loginUrl is derived by appending "user/login" to the fetched apiUrl.
        assertEquals(session().getConfig().apiUrl + "user/login", session().getConfig().loginUrl);
        assertEquals("cn-east", PreferenceUtil.getString(activity, "cluster_area"));
        assertTrue(MyApplication.isOpenCluster);
        long offset = TimeSyncUtil.getCurrentTime() - System.currentTimeMillis();
        assertTrue(offset > 3_590_000 && offset < 3_610_000);
        // The config now lets the buttons through.
        click(R.id.forget_password_btn);
        assertEquals(com.sk.weichat.ui.account.FindPwdActivity.class.getName(), nextName());
    }

    @Test
    public void failedFetchKeepsSavedConfig() throws Exception {
        ConfigBean saved = new ConfigBean();
        saved.setAddress("saved-area");
        session().saveConfigBean(saved);
        // With the server stopped the fetch fails: the saved bean must stay untouched and the live
        // config keeps a null apiUrl.
        server.stop();
        open();
        fetchThroughDialog();
        waitFor(() -> toast() != null);
        assertEquals("配置失败，请稍后重试！", toast());
        assertEquals("saved-area", session().readConfigBean().getAddress());
        assertNull(session().getConfig().apiUrl);
    }

    @Test
    public void errorAnswerWithNothingSavedUsesShippedConfig() throws Exception {
        // The server answers at this address, but with an error code and no config.
        System.setProperty("config_url", server.config.get("apiUrl") + "user/get");
        open();
        fetchThroughDialog();
        waitFor(() -> session().getConfig().apiUrl != null);
        assertEquals("配置失败，请稍后重试！", toast());
        // Nothing was saved and the answer carried no config, so the config shipped with the app
        // becomes the saved one, even though the failure toast still shows.
        assertEquals(ConfigCacheHelper.loadDefaultConfig(activity).getApiUrl(), session().readConfigBean().getApiUrl());
    }
}

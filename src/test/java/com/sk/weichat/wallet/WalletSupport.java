/*
 * Base for the wallet tests. Before each test it logs in as PHONE and keeps the server-side
 * Account in me, which tests read right after the server changes it, with no fetch. The static
 * helpers start screens with Robolectric, read views and toasts, answer screens started for a
 * result and lay out RecyclerView rows. post calls the API directly with the session's access
 * token.
 */
package com.sk.weichat.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.TestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;

// A logged-in user with pay password 123456, and what the wallet tests share.
abstract class WalletSupport extends TestSupport {
    static final String PHONE = "13900000001";
    ApiServer.Account me;

    @Before
    public void logIn() throws Exception {
        me = login(PHONE, "secret1");
    }

    // A card bound in the system that CardListActivity2 lists and recharges use.
    void bankCard(String cardNo, String cardType, String fullName, String shortName, String mobile) {
        // Map.of makes an immutable map and throws on a null argument, so every field must be
        // given. The card skips newbornBind's SMS step, and its id is "card" plus the number.
        me.bankCards.add(Map.of("id", "card" + cardNo, "cardNo", cardNo, "cardType", cardType, "mobile", mobile,
                "bankFullName", fullName, "bankShortName", shortName));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click handlers exist when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // The started screen, checked to be the expected one.
    static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Each call takes the next started intent off Robolectric's queue, so a second call sees
        // the screen started after that one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Clicks the view, answers the screen it starts for a result as given, and returns that screen's intent.
    static Intent answer(Activity a, int id, int resultCode, Intent data) {
        click(a, id);
        // The click must start a screen for a result. The result goes back to a with that screen's
        // own intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out makes the list bind the rows that fit, so the holder can be
        // found. A position beyond what fits in 1080 by 1920 has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Whether the screen shows this text anywhere (snackbars included).
    static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A TextView matches when its text contains the given text, ignoring case.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    // A form post to the API as the logged-in user; answers the "data" object.
    JSONObject post(String path, String... kv) throws Exception {
        // kv holds names and values in turn; an odd count ends in an
        // ArrayIndexOutOfBoundsException.
        FormBody.Builder body = new FormBody.Builder().add("access_token", session().getAccessToken());
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(session().getConfig().apiUrl + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // An answer with no data, such as any fail, gives null here.
            return JSON.parseObject(response.body().string()).getJSONObject("data");
        }
    }
}

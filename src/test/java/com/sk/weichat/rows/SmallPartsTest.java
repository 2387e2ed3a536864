/*
 * Drives the friend-request, nearby, article and nickname-span parts through real list and text
 * views in a Robolectric activity, then checks what each row shows and what its clicks start or
 * report. STATES and TEXTS are parallel arrays: the state at index i pairs with the description
 * expected at index i. ACTION_STATES names the states whose rows show pass and ignore buttons
 * instead of the info text. Lists are laid out on a tall fixed size so that child index equals
 * adapter position. The last test checks the UC class's constructor log and a static field.
 */
package com.sk.weichat.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.adapter.NearbyUserAdapter;
import com.sk.weichat.adapter.NewFriendAdapter;
import com.sk.weichat.adapter.NewFriendQuickAdapter;
import com.sk.weichat.adapter.NickNameSpan;
import com.sk.weichat.adapter.TextImgAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.TextImgBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.ui.other.BasicInfoActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.uc.webview.export.cyclone.UCClassLoaderOnCreate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Adapters through the lists that show them, the nickname span through a text view, the UC class.
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest extends TestSupport {
    /**
     * A state's row position is its index here, so getChildAt(11) is state 21 and getChildAt(1) is
     * state 11.
     */
    private static final int[] STATES = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 26};
    /**
     * Expected descriptions, by index of STATES; both arrays must keep the same length and order.
     */
    private static final String[] TEXTS = {"等待验证", "你好", "已通过对方的好友验证", "对方已通过你的好友验证", "你好", "你好", "你好",
            "小红将你删除了", "已将对方拉入黑名单：小红", "小红将你拉入了黑名单", "", "小红请求添加你为好友", "已关注：小红",
            "小红将你移出了黑名单", "通过手机联系人添加", "你好"};
    private static final List<Integer> ACTION_STATES = Arrays.asList(11, 14, 15, 21);
    private AppCompatActivity host;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static List<NewFriendMessage> newFriends() {
        Friend followed = new Friend();
        followed.setUserId("f22");
        followed.setStatus(8);
        // Saved before the messages are built; the state-22 message below uses user id f22,
        // matching this record.
        saveFriend("me", followed);
        List<NewFriendMessage> list = new ArrayList<>();
        for (int state : STATES) {
            NewFriendMessage message = new NewFriendMessage();
            // User ids follow the state, f10 to f26, so each row maps back to its state.
            message.setUserId("f" + state);
            message.setNickName("小红");
            message.setContent("你好");
            message.setState(state);
            list.add(message);
        }
        return list;
    }

    private ListView listView(android.widget.ListAdapter adapter) {
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(adapter);
        return laidOut(list);
    }

    private static <V extends View> V laidOut(V view) {
        int exactly = View.MeasureSpec.EXACTLY;
        // A ListView only makes children for rows that fit. At 480 by 20000 pixels every row is
        // laid out as a child, so getChildAt(i) is position i.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(20000, exactly));
        view.layout(0, 0, 480, 20000);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newFriendRowsByStateWithActions() {
        ListView list = listView(new NewFriendAdapter(host, "me", newFriends(), new NewFriendAdapter.FriendActionListener() {
            public void onDetail(int position) {
            }

            public void onDelete(int position) {
            }

            public void onPass(int position) {
                calls.add("pass " + position);
            }

            public void onIgnore(int position) {
                calls.add("ignore " + position);
            }
        }));
        for (int i = 0; i < STATES.length; i++) {
            View row = list.getChildAt(i);
            assertEquals("state " + STATES[i], TEXTS[i], text(row, R.id.des_tv));
            assertEquals("state " + STATES[i], ACTION_STATES.contains(STATES[i]), shown(row, R.id.action_ll));
            assertEquals("state " + STATES[i], !ACTION_STATES.contains(STATES[i]), shown(row, R.id.tv_info));
        }
        // Position 11 (state 21) and position 1 (state 11) are both action rows. Button 1 reports
        // pass and button 2 reports ignore, each with the row position.
        list.getChildAt(11).findViewById(R.id.action_btn_1).performClick();
        list.getChildAt(1).findViewById(R.id.action_btn_2).performClick();
        assertEquals("[pass 11, ignore 1]", calls.toString());
        // A row reused for another state keeps nothing of the earlier one.
        View reused = list.getAdapter().getView(12, list.getAdapter().getView(0, null, list), list);
        assertEquals("", text(reused, R.id.tv_info));
    }

    @Test
    public void quickAdapterRowsByStateWithActions() {
        List<NewFriendMessage> messages = newFriends();
        // The quick adapter's ignore callback receives the message, so the log records its state,
        // 21, rather than a position.
        NewFriendQuickAdapter adapter = new NewFriendQuickAdapter("me", new NewFriendQuickAdapter.NewFriendListener() {
            public void onPass(int position) {
                calls.add("pass " + position);
            }

            public void onIgnore(NewFriendMessage message) {
                calls.add("ignore " + message.getState());
            }
        });
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(rv);
        rv.setAdapter(adapter);
        // Data is set after the adapter is attached and before layout, so the first layout pass
        // binds all rows.
        adapter.setList(messages);
        laidOut(rv);
        for (int i = 0; i < STATES.length; i++) {
            View row = rv.getChildAt(i);
            assertEquals("state " + STATES[i], TEXTS[i], text(row, R.id.des_tv));
            assertEquals("state " + STATES[i], ACTION_STATES.contains(STATES[i]), shown(row, R.id.action_ll));
        }
        rv.getChildAt(4).findViewById(R.id.action_btn_1).performClick();
        rv.getChildAt(11).findViewById(R.id.action_btn_2).performClick();
        assertEquals("[pass 4, ignore 21]", calls.toString());
    }

    private static User user(String name, double lat, double lng) {
        User user = new User();
        user.setUserId(name);
        user.setNickName(name);
        // A zero latitude means no location object, which the row shows as location not enabled.
        if (lat != 0) {
            User.Loc loc = new User.Loc();
            loc.setLat(lat);
            loc.setLng(lng);
            user.setLoc(loc);
        }
        return user;
    }

    @Test
    public void nearbyDistanceOrNotOpen() {
        List<User> users = Arrays.asList(user("near", 39.9, 116.4), user("far", 39.91, 116.4), user("hidden", 0, 0));
        ListView list = listView(new NearbyUserAdapter(users, host));
        // Before any own location is known, every row says location not enabled.
        assertEquals("该好友未开启位置", text(list.getChildAt(0), R.id.des_tv));

        // Grants the permission and sets a last known GPS fix at the same point as near.
        // requestLocation then loads the fix, so a newly built adapter can measure distances.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MyApplication.getInstance().getLocationHelper().requestLocation();
        list = listView(new NearbyUserAdapter(users, host));
        assertEquals("距离 0 米", text(list.getChildAt(0), R.id.des_tv));
        // far lies 0.01 degree of latitude north: 0.01 × π/180 × 6,371,000 m ≈ 1111.95 m, a
        // great-circle distance on a 6371 km sphere, shown with two decimals. near is the same
        // point, shown as 0.
        assertEquals("距离 1111.95 米", text(list.getChildAt(1), R.id.des_tv));
        assertEquals("该好友未开启位置", text(list.getChildAt(2), R.id.des_tv));
    }

    @Test
    public void articleRowsOpenTheirLinks() {
        List<TextImgBean> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TextImgBean article = new TextImgBean();
            article.title = "文章" + i;
            article.img = "";
            article.url = "https://t/" + i;
            items.add(article);
        }
        ListView list = listView(new TextImgAdapter(host, items));
        assertEquals("文章1", text(list.getChildAt(1), R.id.textimg_title_tv));
        list.getChildAt(1).findViewById(R.id.textimg_rootview).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://t/1", web.getStringExtra("url"));
        // A null article list gives an empty list rather than a failure.
        assertEquals(0, listView(new TextImgAdapter(host, null)).getChildCount());
    }

    @Test
    public void nickNameSpanCoversNameAndOpensProfile() {
        SpannableStringBuilder sb = new SpannableStringBuilder("Hi ");
        // The span covers only the appended name: after "Hi " (3 chars) it runs from 3 to 6. It is
        // exclusive on both ends, so the text appended next is not absorbed.
        NickNameSpan.appendNickName(host, sb, "Ann", "u9");
        sb.append(" 来了");
        NickNameSpan span = sb.getSpans(0, sb.length(), NickNameSpan.class)[0];
        assertEquals(3, sb.getSpanStart(span));
        assertEquals(6, sb.getSpanEnd(span));
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, sb.getSpanFlags(span));

        TextView tv = new TextView(host);
        tv.setText(sb);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the name: the link movement hands it to the span the text view holds.
        ((Spanned) tv.getText()).getSpans(4, 4, NickNameSpan.class)[0].onClick(tv);
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(BasicInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u9", profile.getStringExtra("userId"));

        // A paint with underline turned on shows that updateDrawState turns the underline off and
        // sets the nickname link colour.
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        span.updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(host.getColor(R.color.link_nick_name_color), paint.getColor());
    }

    @Test
    public void constructionLogsAndFieldsHoldClasses() {
        // Construction alone writes one verbose log under the class's tag, and the static field
        // refers to IOException's class.
        new UCClassLoaderOnCreate();
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("UCClassLoaderOnCreate").get(0);
        assertEquals("UCClassLoaderOnCreate create success!!!", item.msg);
        assertEquals(Log.VERBOSE, item.type);
        assertTrue(UCClassLoaderOnCreate.ioExceptionClass == java.io.IOException.class);
    }
}

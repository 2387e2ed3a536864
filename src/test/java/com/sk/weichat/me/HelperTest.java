/*
 * Drives the help centre against the stub API server: each test seeds questions with
 * server.addAssistant, then openHelper logs in, starts HelperActivity and waits until the
 * common-question list holds the expected number of rows. row forces a layout so view holders
 * exist before a row is read or clicked. category clicks a grid cell by title and hands back the
 * intent that starts the problem screen, bucket parses that intent's JSON extra, and answerShown
 * builds the answer screen that was started and reads its text. The questions must be seeded
 * before openHelper, because the list is filled when the activity starts.
 */
package com.sk.weichat.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.bean.Assistant;
import com.sk.weichat.ui.me.AnswerActivity;
import com.sk.weichat.ui.me.HelperActivity;
import com.sk.weichat.ui.me.HelperProblemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The help centre and one category's questions.
@RunWith(RobolectricTestRunner.class)
public class HelperTest extends TestSupport {

    /**
     * The wait ends only once the adapter reports exactly this count. Callers pass the number of
     * type 1 questions they seeded: two in the first test, one in the last, and zero where only
     * type 6 exists.
     */
    private HelperActivity openHelper(int questions) throws Exception {
        login("13800000015", "secret15");
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();
        RecyclerView list = helper.findViewById(R.id.recycler_question);
        waitFor(() -> list.getAdapter().getItemCount() == questions);
        return helper;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. The exact 480
        // by 2000 spec gives enough room that the positions read here have holders rather than
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    // Taps the category with this title and answers the screen started with its bucket.
    private static Intent category(HelperActivity helper, String title) {
        RecyclerView grid = helper.findViewById(R.id.recycler_item);
        // Loops over the adapter's count and lays the grid out again on each call to row, so a
        // cell is found even before the grid has been drawn.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (title.equals(rowText(grid, i, R.id.item_tv))) {
                row(grid, i).performClick();
                // getNextStartedActivity removes the intent it returns, so each click is matched
                // to its own start.
                Intent next = shadowOf(helper).getNextStartedActivity();
                assertEquals(HelperProblemActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
        }
        // Reached when no cell's item_tv text equals the title.
        throw new AssertionError("no category " + title);
    }

    private static Assistant bucket(Intent problemScreen) {
        // The extra holds one Assistant as JSON; the last test shows its question is the category
        // title and its list holds the matching questions.
        return JSON.parseObject(problemScreen.getStringExtra("assistant_list"), Assistant.class);
    }

    private static String answerShown(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        // The answer screen is built from the same intent, so the text read back is what the click
        // passed along.
        Activity answer = Robolectric.buildActivity(AnswerActivity.class, next).setup().get();
        return ((TextView) answer.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void helperListsCommonQuestionsAndOpensThem() throws Exception {
        // Type 1 questions reach the common list in the order they were added, so the third
        // question added sits at position 1. The type 2 one goes to the "钱包问题" category.
        server.addAssistant(1, "如何登录", "输入手机号和密码");
        server.addAssistant(2, "如何充值", "钱包里点充值");
        server.addAssistant(1, "如何注册", "点注册按钮");
        HelperActivity helper = openHelper(2);
        RecyclerView list = helper.findViewById(R.id.recycler_question);
        assertEquals("如何注册", rowText(list, 1, R.id.tv_info));

        row(list, 1).performClick();
        assertTrue(answerShown(helper).contains("点注册按钮"));
        assertEquals("如何充值", bucket(category(helper, "钱包问题")).getList().get(0).getQuestion());
    }

    @Test
    public void problemScreenListsBucketAndOpensAnswers() throws Exception {
        server.addAssistant(6, "消息发不出去", "检查网络");
        server.addAssistant(6, "如何撤回消息", "长按消息");
        // No type 1 question is seeded, so the common list is expected to be empty; the category
        // grid still works.
        HelperActivity helper = openHelper(0);
        HelperProblemActivity problems = Robolectric.buildActivity(HelperProblemActivity.class,
                category(helper, "聊天问题")).setup().get();
        assertEquals("聊天问题", ((TextView) problems.findViewById(R.id.tv_info)).getText().toString());
        RecyclerView list = problems.findViewById(R.id.recycler);
        assertEquals("如何撤回消息", rowText(list, 1, R.id.tv_info));
        row(list, 1).performClick();
        assertTrue(answerShown(problems).contains("长按消息"));

        // Started with no assistant, the screen stays bare.
        HelperProblemActivity bare = Robolectric.buildActivity(HelperProblemActivity.class).setup().get();
        assertNull(((RecyclerView) bare.findViewById(R.id.recycler)).getAdapter());
        assertEquals("", ((TextView) bare.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void bucketsByTypeAndTitle() throws Exception {
        // One question for each type from 0 to 8. Only type 1 reaches the common list, and types 0
        // and 8 fall into none of the six categories checked below.
        for (int type = 0; type <= 8; type++) {
            server.addAssistant(type, "问题" + type, "答案" + type);
        }
        HelperActivity helper = openHelper(1);
        assertEquals("问题1", rowText(helper.findViewById(R.id.recycler_question), 0, R.id.tv_info));
        String[] titles = {"钱包问题", "红包问题", "账号问题", "群聊问题", "聊天问题", "好友问题"};
        for (int i = 0; i < titles.length; i++) {
            Assistant bucket = bucket(category(helper, titles[i]));
            assertEquals(titles[i], bucket.getQuestion());
            assertEquals(1, bucket.getList().size());
            // Categories map to types in array order from type 2: "钱包问题" at i = 0 holds type 2,
            // and "好友问题" at i = 5 holds type 7.
            assertEquals(i + 2, bucket.getList().get(0).getType());
        }
    }
}

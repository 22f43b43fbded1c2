/*
 * Puts one function jump message at a time into RecyclerviewChatAdapter inside a bare Robolectric
 * activity. It then checks the text bound to the row and the ChatActivity intent the row starts.
 * show builds each message along the same path live stream data takes: SsePeer.json, then Gson
 * into WSResponseBean, then SSEClientManager.createChatMessageBean. It then replaces the adapter's
 * list and idles the main looper, so row 0 is bound before anything is read. assertOpened checks
 * the started intent's target and its title, functionId and chatContent extras.
 */
package com.example.infoxmed_android.adapter.college.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.SsePeer;
import com.example.infoxmed_android.activity.home.chat.ChatActivity;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.example.infoxmed_android.manager.chat.SSEClientManager;
import com.google.gson.Gson;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZTViewHolderTest {

    /**
     * A function jump message (type 39) in the chat list shows nothing for an unlisted code;
     * each listed code shows its text and opens ChatActivity with title, functionId and chatContent;
     * a history row opens only when tapped.
     */
    @Test
    public void functionJumpRowShowsItsTextAndOpensTheFunctionChat() {
        // setup() takes the activity to resumed, so the RecyclerView can lay out and the shadow
        // records every activity the row starts.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts with an empty mutable list, and show swaps in a one-element list for
        // each case.
        RecyclerviewChatAdapter adapter = new RecyclerviewChatAdapter(activity, new ArrayList<>(), null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowActivity shadow = shadowOf(activity);

        // An unknown code sets the baseline for the table: tv_content stays empty and no activity
        // is started.
        show(adapter, "TZ_UNKNOWN", false);
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadow.getNextStartedActivity());

        // Each row holds the function code, the expected bubble text, the expected title extra and
        // the expected functionId extra. For example, TZ_PPT must show its text and start
        // ChatActivity with functionId 116.
        Object[][] table = {
                {"TZ_PPT", "已为您找到PPT生成", "PPT生成", 116},
                {"TZ_JJZX", "已为您找到国自然基金撰写", "基金撰写", 3131},
                {"TZ_ZJDC", "已为您找到专家洞察", "专家洞察", 821},
                {"TZ_LWZX", "已为您找到学术论文撰写", "论文撰写", 2131},
                {"TZ_ZNXK", "已为您找到智能选刊", "智能选刊", 212},
                {"TZ_ZSZX_CANVAS", "已为您找到综述撰写功能", "综述撰写", 2144},
                {"TZ_CXPG", "已为您找到查新评估", "查新评估", 314},
                {"TZ_KBDWJ", "已为您找到科研统计与分析功能", "科研统计与分析", 312},
        };
        for (Object[] row : table) {
            show(adapter, row[0], false);
            assertEquals(row[1], ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
            assertOpened(shadow.getNextStartedActivity(), (String) row[2], (Integer) row[3]);
            // A second read returning null proves that binding a live row starts exactly one
            // activity, not one per bind.
            assertNull(shadow.getNextStartedActivity());
        }

        // With history set to true, binding alone starts nothing, and only performClick on the
        // item view opens the screen.
        show(adapter, "TZ_CXPG", true);
        assertNull(shadow.getNextStartedActivity());
        list.getChildAt(0).performClick();
        assertOpened(shadow.getNextStartedActivity(), "查新评估", 314);
    }

    /** Puts one stream message {functionId 8, messageType 39, content {function, userInput}} in the list. */
    private static void show(RecyclerviewChatAdapter adapter, Object code, boolean history) {
        // The content JSON carries the function code and a fixed userInput, which assertOpened
        // expects back as the chatContent extra.
        String json = SsePeer.json("s1", 8, 39, "l1", "{\"function\":\"" + code + "\",\"userInput\":\"帮我写一篇综述\"}");
        AiChartMessageBean bean = SSEClientManager.createChatMessageBean(new Gson().fromJson(json, WSResponseBean.class));
        bean.setHistory(history);
        adapter.setChatMessageList(new ArrayList<>(Collections.singletonList(bean)));
        // Idling flushes the adapter's change notification and the layout pass, so getChildAt(0)
        // is the freshly bound row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(Intent intent, String title, int functionId) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        // The default of 0 makes a missing functionId extra fail against every expected id in the
        // table.
        assertEquals(functionId, intent.getIntExtra("functionId", 0));
        assertEquals("帮我写一篇综述", intent.getStringExtra("chatContent"));
    }
}

/*
 * Checks ShoppingOrderActivity, the session history of one function, against sessions created
 * beforehand through the app's own SSE client. ask sends a question and blocks until this test,
 * registered on the default EventBus between @Before and @After, receives a 1059 event whose
 * content is [stop]. The message id of that event is taken as the session id. Tests then open the
 * screen and reach the inner RecyclerView and the empty view as children 0 and 1 of
 * CustomRefreshRecyclerView. From there they drive paging, failed loads, time-range tabs and row
 * taps.
 */
package com.example.infoxmed_android.activity.my;

import static com.example.infoxmed_android.Toasts.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.chat.ChatActivity;
import com.example.infoxmed_android.manager.chat.AIChatManager;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.weight.CustomRefreshRecyclerView;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** The chat history list of one function (tabs, paging, empty view, tap → ChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingOrderActivityTest {
    /**
     * 24 x 3,600,000 = 86,400,000 ms. The long type matters below, where 400 * DAY =
     * 34,560,000,000 is beyond int range.
     */
    private static final long DAY = 24L * 3600_000L;

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Written when the event is delivered and polled by waitFor; volatile so a write from the
     * posting thread is seen by the polling loop.
     */
    private volatile String finishedSession;

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStream(EventMessageBean event) {
        // Only the [stop] content marks the end of an answer; other 1059 events are ignored.
        if (event.getId() == 1059 && "[stop]".equals(((AiChartMessageBean) event.getObject()).getContent())) {
            finishedSession = ((AiChartMessageBean) event.getObject()).getMessageId();
        }
    }

    /** Asks a new question through the app's SSE client; returns the session id once the answer has ended. */
    private String ask(int functionId, String question) throws InterruptedException {
        // Cleared first so the session id from the previous ask is not returned.
        finishedSession = null;
        // Called with a null session, so each ask starts a new session.
        ChatSSEClient.getInstance().sendMessage(new AIChatManager(RuntimeEnvironment.getApplication())
                .getSendMessageData(null, 1, functionId, question, 1));
        BackendRule.waitFor(() -> finishedSession != null);
        return finishedSession;
    }

    private ShoppingOrderActivity open(int functionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingOrderActivity.class)
                .putExtra("functionId", functionId);
        return Robolectric.buildActivity(ShoppingOrderActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ShoppingOrderActivity activity) {
        // The list and the empty view are found only by child index, 0 and 1; a change to that
        // widget's child order breaks these lookups.
        return (RecyclerView) ((CustomRefreshRecyclerView) activity.findViewById(R.id.customRecyclerView)).getChildAt(0);
    }

    private static View emptyView(ShoppingOrderActivity activity) {
        return ((CustomRefreshRecyclerView) activity.findViewById(R.id.customRecyclerView)).getChildAt(1);
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling first gets the row laid out, so the view holder lookup does not return null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static void tapTab(ShoppingOrderActivity activity, int position) {
        RecyclerView tabs = activity.findViewById(R.id.head_recyclerView);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionsShowPageByPageAndRowOpensChat() throws Exception {
        String last = null;
        // Twenty-one sessions for function 110, one more than a page of 20, plus one for function
        // 8 that must never appear in this list.
        for (int i = 1; i <= 21; i++) {
            last = ask(110, "问题" + i);
        }
        ask(8, "别的功能的问题");

        ShoppingOrderActivity activity = open(110);
        RecyclerView rv = list(activity);
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Newest first: the last question asked is at the top.
        assertEquals("问题21", rowText(rv, 0, R.id.tv_name));
        // A session from today shows only hours and minutes.
        assertTrue(rowText(rv, 0, R.id.tv_time).matches("\\d{2}:\\d{2}"));

        // a page that fails to load is asked for again by the next scroll
        String backendUrl = Urls.BASEURL;
        Urls.BASEURL = BackendRule.CLOSED_URL;
        // Scrolling far past the end triggers the load-more for page 2.
        rv.scrollBy(0, 100_000);
        BackendRule.waitFor(() -> "加载失败".equals(latestToast()));
        // Restored before the next scroll, so the retry for page 2 succeeds.
        Urls.BASEURL = backendUrl;
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        // scrolling to the end loads page 2, appended
        rv.scrollBy(0, 100_000);
        // 21 = the 20 rows of page 1 plus the single session on page 2, the oldest, at position
        // 20.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals("问题21", rowText(rv, 0, R.id.tv_name));
        assertEquals("问题1", rowText(rv, 20, R.id.tv_name));

        // page 3 is empty: nothing more, the load-more ends and the list stays
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, 100_000);
        BackendRule.waitFor(() -> "暂无更多".equals(latestToast()));
        // The empty third page leaves the count at 21.
        assertEquals(21, rv.getAdapter().getItemCount());

        // a tab goes back to page 1 and replaces the list
        tapTab(activity, 1);
        // Tab 1 reloads from page 1, so the count drops back from 21 to 20.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 20);

        row(rv, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(110, started.getIntExtra("functionId", 0));
        // The top row is the newest session, whose id the last ask returned; it is passed on as
        // sId.
        assertEquals(last, started.getStringExtra("sId"));
    }

    @Test
    public void tabsFilterByTimeAndEmptyPageShowsEmptyView() throws Exception {
        String[] ids = {ask(3, "两天前"), ask(3, "十天前"), ask(3, "一年多前")};
        // Three sessions for function 3. Their timestamps are moved back by these ages through
        // reflection on the backend's sessions map and each entry's lastChatTime field.
        long[] ages = {2 * DAY, 10 * DAY, 400 * DAY};
        // The stand-in stamps sessions with the time they were asked; move them back into the past.
        Field sessionsField = backend.backend.getClass().getDeclaredField("sessions");
        sessionsField.setAccessible(true);
        Map<String, ?> sessions = (Map<String, ?>) sessionsField.get(backend.backend);
        for (int i = 0; i < ids.length; i++) {
            Object session = sessions.get(ids[i]);
            Field time = session.getClass().getDeclaredField("lastChatTime");
            time.setAccessible(true);
            time.setLong(session, System.currentTimeMillis() - ages[i]);
        }

        ShoppingOrderActivity activity = open(3);
        RecyclerView rv = list(activity);
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The time format follows the age: a weekday for two days back, month and day (year
        // optional) for ten days, the full date for over a year.
        assertTrue(rowText(rv, 0, R.id.tv_time).matches("(周|星期)[一二三四五六日天]"));
        assertTrue(rowText(rv, 1, R.id.tv_time).matches("(\\d{4}-)?\\d{2}-\\d{2}"));
        assertTrue(rowText(rv, 2, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2}"));

        tapTab(activity, 1); // 今天: nothing
        // No session is from today, so the empty view shows and the list is hidden.
        BackendRule.waitFor(() -> emptyView(activity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
        TextView today = (TextView) ((RecyclerView) activity.findViewById(R.id.head_recyclerView))
                .findViewHolderForAdapterPosition(1).itemView;
        // The selected tab's text takes color_4B639F.
        assertEquals(ContextCompat.getColor(activity, R.color.color_4B639F), today.getCurrentTextColor());

        tapTab(activity, 2); // 近7天
        // Only the two-day-old session is in the 7-day tab; the 30-day tab adds the ten-day-old
        // one.
        BackendRule.waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() == 1);
        assertEquals("两天前", rowText(rv, 0, R.id.tv_name));
        assertEquals(View.GONE, emptyView(activity).getVisibility());

        tapTab(activity, 3); // 近30天
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("十天前", rowText(rv, 1, R.id.tv_name));

        tapTab(activity, 0); // 全部
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }
}

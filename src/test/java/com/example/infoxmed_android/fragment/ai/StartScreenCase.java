/*
 * Base for tests that drive the start screen: each test gets a NavigationActivity taken through
 * setup() before it, and paused, stopped and destroyed after it, while BackendRule answers the
 * app's requests. The helpers find views by id on that one activity, then click, type or post an
 * EventBus event. After each action they drain the main looper, so the screen's reactions have run
 * before a test reads the chat adapter or looks for a popup.
 */
package com.example.infoxmed_android.fragment.ai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.NavigationActivity;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start screen (NavigationActivity with AiFragment) against the backend stand-in. */
public abstract class StartScreenCase {
    @Rule
    public BackendRule backend = new BackendRule();
    protected ActivityController<NavigationActivity> controller;
    protected NavigationActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so the views the helpers look up by id
        // already exist when a test method starts.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the lifecycle that setUp started, so each test's activity is torn down before the
        // next test builds its own.
        controller.pause().stop().destroy();
    }

    protected RecyclerviewChatAdapter chat() {
        return (RecyclerviewChatAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerviewChat)).getAdapter();
    }

    protected static void idle() {
        // Runs only the tasks already due on the main looper and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types the text into the input bar and taps send. */
    protected void send(String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        click(R.id.iv_send);
    }

    /** Sends a question and waits for the whole answer; returns the question bubble. */
    protected AiChartMessageBean ask(String question) throws InterruptedException {
        send(question);
        // After send, the question is second to last and the answer under way is last, which is
        // why the wait below watches getLastMessage().
        AiChartMessageBean sent = chat().getChatMessageList().get(chat().getItemCount() - 2);
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());
        return sent;
    }

    /** The popup of that type shown over the activity, or null. */
    protected <T> T popup(Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are checked, and the first one of the type
        // wins.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** Posts an event on the app's EventBus and lets the main looper handle it. */
    protected void post(int id, String message, Object object) {
        EventMessageBean event = new EventMessageBean(id);
        event.setMessage(message);
        event.setObject(object);
        EventBus.getDefault().post(event);
        // Idling afterwards runs whatever the handling queued on the main looper before the test
        // checks the screen.
        idle();
    }
}

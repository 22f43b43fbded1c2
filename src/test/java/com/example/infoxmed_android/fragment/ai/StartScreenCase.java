package com.example.infoxmed_android.fragment.ai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.NavigationActivity;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.yf.module_data.home.ai.AiChartMessageBean;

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
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    protected RecyclerviewChatAdapter chat() {
        return (RecyclerviewChatAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerviewChat)).getAdapter();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a question and waits for the whole answer; returns the question bubble. */
    protected AiChartMessageBean ask(String question) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText)).setText(question);
        click(R.id.iv_send);
        AiChartMessageBean sent = chat().getChatMessageList().get(chat().getItemCount() - 2);
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());
        return sent;
    }
}

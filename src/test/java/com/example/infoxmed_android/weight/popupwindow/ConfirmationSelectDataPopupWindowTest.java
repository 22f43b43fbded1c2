/*
 * Exercises ConfirmationSelectDataPopupWindow, the XPopup picker for search mode and sources. The
 * first test opens it from the mode selector that appears once the fifth agent on the start screen
 * (function 6) is picked. It checks that the menu marks the current mode, that a mode tap closes
 * the picker while an empty confirm does not, and that the confirmed sources go out under tools in
 * the next question's attachment. The second test builds the picker directly with templateModel 5
 * and checks its default mode, and that a second tap takes a source back out. The helpers read the
 * popup as the last child of the activity's content view and tap rows of its RecyclerView.
 */
package com.example.infoxmed_android.weight.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.NavigationActivity;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.example.infoxmed_android.weight.SearchModeSelectorView;
import com.lxj.xpopup.XPopup;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationSelectDataPopupWindowTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Mode and sources picked from the input bar of agent 6 go out with its next question as "tools". */
    @Test
    public void pickedSourcesGoAsToolsWithTheNextAgent6Question() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        idle();
        RecyclerView agents = activity.findViewById(R.id.assistantRecyclerView);
        agents.findViewHolderForAdapterPosition(4).itemView.performClick(); // 循证智能体, function 6
        idle();
        SearchModeSelectorView mode = activity.findViewById(R.id.mSearchModeSelectorView);
        // The mode selector must be visible for this agent, because the rest of the test opens the
        // picker through it.
        assertEquals(View.VISIBLE, mode.getVisibility());

        mode.performClick();
        ConfirmationSelectDataPopupWindow popup = shownPicker(activity);
        // Each mode row's check icon is visible only for the chosen mode, so a fresh picker marks
        // the first one.
        assertEquals(Arrays.asList(true, false), checkedModes(popup));
        ((LinearLayout) popup.findViewById(R.id.expanded_menu)).getChildAt(1).performClick();
        // Tapping the second mode row closes the picker at once and sets the selector to index 1.
        assertFalse(popup.isShow());
        assertEquals(1, mode.getSelectedIndex());

        mode.performClick();
        popup = shownPicker(activity);
        assertEquals(Arrays.asList(false, true), checkedModes(popup)); // opened at the picked mode
        popup.findViewById(R.id.bt_sure).performClick();
        assertTrue(popup.isShow()); // nothing selected: stays open
        tapSource(popup, 1, 0); // 临床指南
        tapSource(popup, 0, 0); // PubMed
        popup.findViewById(R.id.bt_sure).performClick();
        assertFalse(popup.isShow());
        // After a confirm with sources, the popup is no longer attached to any parent.
        assertEquals(null, popup.getParent());

        ((EditText) activity.findViewById(R.id.editText)).setText("阿司匹林的适应症");
        activity.findViewById(R.id.iv_send).performClick();
        idle();
        RecyclerviewChatAdapter chat = (RecyclerviewChatAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerviewChat)).getAdapter();
        // The question is the first chat item, since the chat was empty when it was sent.
        AiChartMessageBean question = chat.getChatMessageList().get(0);
        assertEquals("阿司匹林的适应症", question.getContent());
        assertEquals(6, question.getFunctionId());
        // The tools list is pubmed then guideline even though the guideline row was tapped first,
        // so the order follows the groups, not the taps.
        assertEquals(Arrays.asList("pubmed", "guideline"), ((Map<?, ?>) question.getAttachment()).get("tools"));
        BackendRule.waitFor(() -> chat.getLastMessage().isStop()); // the stand-in answered it
    }

    /** Rules: a templateModel other than 0/1 keeps the first mode; a source tapped twice is unselected. */
    @Test
    public void otherTemplateModelKeepsFirstModeAndSecondTapUnselects() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfirmationSelectDataPopupWindow popup = new ConfirmationSelectDataPopupWindow(activity, 5);
        List<List<String>> confirmed = new ArrayList<>();
        popup.setListener(new ConfirmationSelectDataPopupWindow.onListener() {
            @Override
            public void OnListener(List<String> select) {
                confirmed.add(select);
            }
        });
        new XPopup.Builder(activity).asCustom(popup).show();
        idle();
        assertEquals(Arrays.asList(true, false), checkedModes(popup));

        tapSource(popup, 0, 1);
        // The same source tapped twice ends unselected, so confirm leaves the picker open and
        // never calls the listener.
        tapSource(popup, 0, 1);
        popup.findViewById(R.id.bt_sure).performClick();
        assertTrue(popup.isShow());
        assertTrue(confirmed.isEmpty());
    }

    private static ConfirmationSelectDataPopupWindow shownPicker(Activity activity) {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The picker is expected as the newest child of the content view, and the asserts fail if
        // it is not there or not showing.
        View last = content.getChildAt(content.getChildCount() - 1);
        assertTrue(last instanceof ConfirmationSelectDataPopupWindow);
        assertTrue(((ConfirmationSelectDataPopupWindow) last).isShow());
        return (ConfirmationSelectDataPopupWindow) last;
    }

    private static List<Boolean> checkedModes(ConfirmationSelectDataPopupWindow popup) {
        LinearLayout menu = popup.findViewById(R.id.expanded_menu);
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            checked.add(menu.getChildAt(i).findViewById(R.id.item_check_icon).getVisibility() == View.VISIBLE);
        }
        return checked;
    }

    /** Taps source {@code index} of group {@code group} in the list, as laid out now. */
    private static void tapSource(ConfirmationSelectDataPopupWindow popup, int group, int index) {
        RecyclerView list = popup.findViewById(R.id.select_recycle);
        // Each adapter position is one group, and lin_sources holds that group's sources as
        // children, so index picks within the group; the row must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(group);
        ((ViewGroup) row.itemView.findViewById(R.id.lin_sources)).getChildAt(index).performClick();
        idle();
    }

    private static void idle() {
        // Moves the clock forward 50 ms, so tasks posted with a short delay run too, unlike a
        // plain idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}

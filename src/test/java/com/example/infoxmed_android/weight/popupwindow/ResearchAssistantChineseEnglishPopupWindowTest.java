/*
 * Robolectric tests on a bare AppCompatActivity. ResearchAssistantChineseEnglishPopupWindow is
 * shown through XPopup, and TestPop through its own show call; each must be showing and must hold
 * a NewAgentChatEditTextBottomView. Two generated view binding classes are also inflated without a
 * hosting screen.
 */
package com.example.infoxmed_android.weight.popupwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.databinding.ActivityPopularScienceVideoDetailsBinding;
import com.example.infoxmed_android.databinding.ActivityRecycleviewChatBinding;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;
import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResearchAssistantChineseEnglishPopupWindowTest {

    /** The Chinese/English popup and TestPop open over the screen, each holding the input bar. */
    @Test
    public void chineseEnglishPopupAndTestPopOpen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ResearchAssistantChineseEnglishPopupWindow popup = new ResearchAssistantChineseEnglishPopupWindow(activity);
        new XPopup.Builder(activity).asCustom(popup).show();
        // The iv_handover click comes right after show() and before the looper is idled. The
        // checks below require the popup to stay attached and showing after that click.
        popup.findViewById(R.id.iv_handover).performClick();
        // XPopup's show and the click's effects are posted to the main looper. Idling
        // Robolectric's paused looper runs them before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Being the last child of android.R.id.content means the popup was added on top of the
        // activity's own layout.
        assertSame(popup, content.getChildAt(content.getChildCount() - 1));
        assertTrue(popup.isShow());
        // instanceof is false for null, so this one check covers both that the input bar exists
        // and that it has this type.
        assertTrue(popup.findViewById(R.id.newAgentChatEditTextBottomView) instanceof NewAgentChatEditTextBottomView);

        TestPop testPop = new TestPop(activity);
        // TestPop is opened with its own show(activity), not through XPopup, so it is checked with
        // isShowing and getContentView instead.
        testPop.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(testPop.isShowing());
        assertNotNull(testPop.getContentView().findViewById(R.id.newAgentChatEditTextBottomView));
    }

    /** The two binding classes without a user inflate their layouts (every bound view present). */
    @Test
    public void bindingClassesWithoutAUserInflate() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A generated binding's inflate throws when a required bound view is missing. Getting past
        // these two calls therefore proves every bound view is there, and the asserts spot-check
        // one field each.
        ActivityPopularScienceVideoDetailsBinding video = ActivityPopularScienceVideoDetailsBinding.inflate(inflater);
        ActivityRecycleviewChatBinding chat = ActivityRecycleviewChatBinding.inflate(inflater);
        assertNotNull(video.jzVideo);
        assertNotNull(chat.recyclerviewChat);
    }
}

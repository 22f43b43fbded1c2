/*
 * Robolectric tests for ReviewWritingParameterPopupWindow, shown through XPopup over
 * PersonalSettingsActivity on a tall screen with a BackendRule in place. The @Before step shows
 * the popup, idles the main looper and hooks a listener that captures each determine into the
 * determined array; tests read that array by position after clicking tv_determine. Helpers find
 * rows of the recyclerView parameter list and the option TextViews inside each row's
 * optionsRecyclerView, and an option counts as selected when its text colour is color_4B639F. The
 * tests cover defaults, the word-count limit tied to the style, custom rows, reset, the warnings
 * popup and manual literature selection.
 */
package com.example.infoxmed_android.weight.view;

import static com.example.infoxmed_android.Toasts.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.chat.AiReviewWritingSelectionLiteratureActivity;
import com.example.infoxmed_android.activity.my.PersonalSettingsActivity;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.weight.popupwindow.SelectingLiteratureWarningsPopupWindow;
import com.lxj.xpopup.XPopup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The review-writing parameters popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReviewWritingParameterPopupWindowTest {
    /**
     * The manual-selection test needs this rule: its literature list fills in later and is awaited
     * with BackendRule.waitFor.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private Activity host;
    private ReviewWritingParameterPopupWindow popup;
    /** ids, literature, parameters, language, word count, style of the last determine. */
    private Object[] determined;

    @Before
    public void open() {
        host = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        popup = new ReviewWritingParameterPopupWindow(host);
        // determined stays null until tv_determine fires the listener, and each call replaces the
        // whole array.
        popup.setDetermineParametersListener((ids, beans, parameters, language, words, style) ->
                determined = new Object[]{ids, beans, parameters, language, words, style});
        new XPopup.Builder(host).asCustom(popup).show();
        // Showing is posted work, so the popup's views and list rows only exist after this idle.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        popup.findViewById(id).performClick();
        idle();
    }

    private RecyclerView rows() {
        return popup.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // This gives null for a position that is not laid out, so asking for an off-screen row
        // throws here. The screen size fixed by @Config decides which rows are laid out.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The option TextView titled {@code title} in group {@code group}. */
    private TextView option(int group, String title) {
        RecyclerView options = row(group).findViewById(R.id.optionsRecyclerView);
        // Only laid-out children of the options list are searched, and each one is cast to
        // TextView. A title that is not found fails the test instead of returning null.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView tv = (TextView) options.getChildAt(i);
            if (tv.getText().toString().equals(title)) return tv;
        }
        throw new AssertionError("no option " + title);
    }

    private boolean selected(int group, String title) {
        // Selection is read from text colour alone, compared with the resolved value of
        // color_4B639F.
        return option(group, title).getCurrentTextColor() == ContextCompat.getColor(host, R.color.color_4B639F);
    }

    private void tap(int group, String title) {
        option(group, title).performClick();
        idle();
    }

    @Test
    public void defaultsStyleLimitsCustomRowsAndDetermine() {
        // Row 0 holds the language, row 1 the word count and row 2 the style, as the options
        // tapped below show.
        assertEquals(3, rows().getAdapter().getItemCount());
        assertTrue(selected(0, "中文"));
        assertTrue(selected(1, "5000"));
        assertTrue(selected(2, "概述型"));
        // Under the default 概述型 style, tapping 15000 changes nothing: 5000 stays selected.
        tap(1, "15000"); // disabled
        assertTrue(selected(1, "5000"));
        assertFalse(selected(1, "15000"));

        // Choosing 深度研究型 moves the word count from 5000 to 10000 by itself, and after that 15000
        // can be picked.
        tap(2, "深度研究型");
        assertTrue(selected(1, "10000"));
        assertFalse(selected(1, "5000"));
        tap(1, "15000");
        assertTrue(selected(1, "15000"));

        // Each tv_defining_parameters click adds one custom row, so 3 + 3 = 6. A fourth click only
        // shows the toast 最多添加3条, and the count stays at 6.
        for (int i = 0; i < 3; i++) click(R.id.tv_defining_parameters);
        assertEquals(6, rows().getAdapter().getItemCount());
        click(R.id.tv_defining_parameters);
        assertEquals("最多添加3条", latestToast());
        assertEquals(6, rows().getAdapter().getItemCount());
        // Row 5 is deleted first, so row 3's position is unchanged when it is deleted next. This
        // leaves 4 rows, and the remaining custom row (formerly row 4) is now row 3, which is
        // filled in below.
        row(5).findViewById(R.id.iv_delete).performClick();
        idle();
        row(3).findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(4, rows().getAdapter().getItemCount());
        ((EditText) row(3).findViewById(R.id.et_key)).setText("期刊");
        ((EditText) row(3).findViewById(R.id.et_value)).setText("核心");

        click(R.id.iv_warnings);
        ViewGroup content = host.findViewById(android.R.id.content);
        // The warnings popup is the newest child of the content view. It is anchored at
        // iv_warnings through popupInfo.atView, and its content is a TextView holding
        // popup_selecting_literature_warnings.
        SelectingLiteratureWarningsPopupWindow warnings =
                (SelectingLiteratureWarningsPopupWindow) content.getChildAt(content.getChildCount() - 1);
        assertSame(popup.findViewById(R.id.iv_warnings), warnings.popupInfo.atView);
        assertEquals(host.getString(R.string.popup_selecting_literature_warnings),
                ((TextView) warnings.getPopupContentView()).getText().toString());

        click(R.id.tv_determine);
        // With no literature chosen the ids are null. The parameter text lists 写作语言：中文 and the one
        // remaining custom row 期刊：核心, each followed by "； ", while the deleted rows leave nothing.
        // Language, word count and style come back as chinese, 15000 and profundity, and determine
        // also removes the popup from its parent.
        assertNull(determined[0]);
        assertEquals("写作语言：中文； 期刊：核心； ", determined[2]);
        assertEquals("chinese", determined[3]);
        assertEquals("15000", determined[4]);
        assertEquals("profundity", determined[5]);
        assertNull(popup.getParent());
    }

    @Test
    public void resetRestoresTheDefaultsThatDetermineReads() {
        tap(0, "英文");
        tap(2, "深度研究型");
        click(R.id.tv_defining_parameters);

        // Reset drops the custom row and returns to 3 rows with the default language, word count
        // and style. It also brings back the rule that 15000 is refused under 概述型.
        click(R.id.tv_reset);
        assertEquals(3, rows().getAdapter().getItemCount());
        assertTrue(selected(0, "中文"));
        assertTrue(selected(1, "5000"));
        assertTrue(selected(2, "概述型"));
        tap(1, "15000"); // disabled again
        assertTrue(selected(1, "5000"));
        tap(2, "深度研究型");
        assertTrue(selected(1, "10000"));

        click(R.id.tv_determine);
        // The 英文 tap and the custom row from before the reset are gone. The word count is 10000
        // because 深度研究型 was chosen again after the reset.
        assertEquals("写作语言：中文； ", determined[2]);
        assertEquals("chinese", determined[3]);
        assertEquals("10000", determined[4]);
        assertEquals("profundity", determined[5]);
    }

    @Test
    public void manualSelectionComesBackAsChosenLiterature() throws Exception {
        click(R.id.tv_manual_selection);
        // Robolectric only records the started intent, so the test builds the selection activity
        // itself from that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AiReviewWritingSelectionLiteratureActivity.class.getName(), intent.getComponent().getClassName());
        AiReviewWritingSelectionLiteratureActivity pick =
                Robolectric.buildActivity(AiReviewWritingSelectionLiteratureActivity.class, intent).setup().get();
        RecyclerView list = pick.findViewById(R.id.recyclerView);
        // The list fills in after setup, so the test waits until a third row is bound; the list
        // then holds 6 items.
        BackendRule.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("已选择 2篇", ((TextView) pick.findViewById(R.id.tv_selected_number)).getText().toString());
        pick.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(pick.isFinishing());

        // After confirm, the popup's own counter adds " 文献" to the same count, and the
        // manual-selection block becomes visible.
        assertEquals("已选择 2篇 文献", ((TextView) popup.findViewById(R.id.tv_selected_number)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.linearLayout_manual_selection).getVisibility());

        // "查看/修改" passes the chosen literature back, shown as selected
        click(R.id.tv_selected_change);
        // The intent from "查看/修改" reopens the list with the earlier picks checked: row 2 is
        // checked, row 1 is not, and the counter starts at 2.
        Intent again = shadowOf(host).getNextStartedActivity();
        AiReviewWritingSelectionLiteratureActivity change =
                Robolectric.buildActivity(AiReviewWritingSelectionLiteratureActivity.class, again).setup().get();
        RecyclerView list2 = change.findViewById(R.id.recyclerView);
        BackendRule.waitFor(() -> list2.findViewHolderForAdapterPosition(2) != null);
        assertEquals("已选择 2篇", ((TextView) change.findViewById(R.id.tv_selected_number)).getText().toString());
        assertTrue(((CheckBox) list2.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_selected)).isChecked());
        assertFalse(((CheckBox) list2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_selected)).isChecked());

        click(R.id.tv_determine);
        // determined[1] holds the chosen beans. determined[0] is the list of their ids in the same
        // order, and the beans keep fields such as the title, not just ids.
        List<LiteratureBean.DataBean> beans = (List<LiteratureBean.DataBean>) determined[1];
        assertEquals(2, beans.size());
        assertEquals(Arrays.asList(beans.get(0).getId(), beans.get(1).getId()), determined[0]);
        assertNotNull(beans.get(1).getTitle());
    }
}

/*
 * Drives the exam practice screen through four questions of category 1, opened with id 1 and count
 * 4. start waits until the pager has an adapter, which means the questions have loaded, and then
 * lets the slide finish. Page changes animate through the pager's scroller and nothing draws
 * frames here, so each step that changes page is followed by advance or settle, which move the
 * clock and call computeScroll directly. Tests click option views inside a page's view and open
 * the answer sheet dialog. They submit to reach AnswerSheetActivity, whose intent is built into a
 * real activity to read the score.
 */
package com.example.infoxmed_android.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.ExamPaperNoAnswerAdapter;
import com.example.infoxmed_android.bean.RecordsBean;
import com.example.infoxmed_android.net.Urls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Exam practice (stand-in question bank, category 1: keys B, A, B, C). */
@RunWith(RobolectricTestRunner.class)
public class ExaminationPracticePageActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ExaminationPracticePageActivity start(boolean isNext) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationPracticePageActivity.class)
                .putExtra("id", "1").putExtra("count", "4").putExtra("isNext", isNext).putExtra("inFullScreen", false);
        ExaminationPracticePageActivity activity = Robolectric.buildActivity(ExaminationPracticePageActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerExam);
        BackendRule.waitFor(() -> pager.getAdapter() != null);
        settle(activity);
        return activity;
    }

    /**
     * Advances the clock by {@code ms} and runs the pager's per-frame scroll step (Robolectric draws
     * no frames, so ViewPager.computeScroll is not called by the host).
     */
    private static ViewPager advance(ExaminationPracticePageActivity activity, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ViewPager pager = activity.findViewById(R.id.viewPagerExam);
        // The scroller's position is computed from the clock, so computeScroll has to come after
        // the time has advanced.
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /** A page change slides for 1500 ms (ViewPagerScroller). */
    private static ViewPager settle(ExaminationPracticePageActivity activity) {
        return advance(activity, 1500);
    }

    private static ViewGroup page(ExaminationPracticePageActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPagerExam);
        return (ViewGroup) ((ExamPaperNoAnswerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static void answer(ExaminationPracticePageActivity activity, int index, int option) {
        ViewGroup options = page(activity, index).findViewById(R.id.lin_options);
        // Options are in letter order: index 0 is A, 1 is B, 2 is C.
        options.getChildAt(option).performClick();
        // Settling after every answer lets any automatic advance finish before the caller reads
        // the title.
        settle(activity);
    }

    private static String title(ExaminationPracticePageActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvcurpage)).getText().toString();
    }

    private static Dialog openSheet(ExaminationPracticePageActivity activity) {
        activity.findViewById(R.id.lin_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a dialog, so it is taken from ShadowDialog rather than from the activity's
        // views.
        return ShadowDialog.getLatestDialog();
    }

    private static TextView submitAndOpenResults(ExaminationPracticePageActivity activity) throws InterruptedException {
        openSheet(activity).findViewById(R.id.tv_sheet_submit).performClick();
        // The next activity starts only once submitting succeeds, so the test waits for it.
        BackendRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerSheetActivity.class.getName(), next.getComponent().getClassName());
        AnswerSheetActivity sheet = Robolectric.buildActivity(AnswerSheetActivity.class, next).setup().get();
        return sheet.findViewById(R.id.tv_right_count);
    }

    private static int icon(ExaminationPracticePageActivity activity, int id) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void answerPagesOnAndSubmitShowsResults() throws Exception {
        ExaminationPracticePageActivity activity = start(true);
        assertEquals("1/4", title(activity));
        assertEquals("1. 成年人正常静息心率的范围是？",
                ((TextView) page(activity, 0).findViewById(R.id.tv_question_title)).getText().toString());

        answer(activity, 0, 1); // B: right, then the next question
        assertEquals("2/4", title(activity));

        assertEquals("答对 1/4", submitAndOpenResults(activity).getText().toString());
        // Submitting also finishes the practice screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordsHoldAnsweredQuestionsOnlyWithIsRightByAnswerKey() throws Exception {
        ExaminationPracticePageActivity activity = start(false);
        answer(activity, 0, 0); // A, then changed to B (right); no auto-advance
        assertEquals("1/4", title(activity));
        answer(activity, 0, 1);
        ((ViewPager) activity.findViewById(R.id.viewPagerExam)).setCurrentItem(1, true); // a swipe
        settle(activity);
        answer(activity, 1, 2); // C, key A: wrong; questions 3 and 4 unanswered

        String base = Urls.BASEURL; // a failed upload keeps the screen; the retry sends each record once
        Urls.BASEURL = BackendRule.CLOSED_URL;
        // The failed submit starts no activity and keeps the screen, so the wait inside
        // submitAndOpenResults can only succeed on the retry.
        openSheet(activity).findViewById(R.id.tv_sheet_submit).performClick();
        Urls.BASEURL = base;
        assertEquals("答对 1/4", submitAndOpenResults(activity).getText().toString());
        Field field = ExaminationPracticePageActivity.class.getDeclaredField("recordsBeans");
        field.setAccessible(true);
        StringBuilder records = new StringBuilder();
        for (RecordsBean r : (List<RecordsBean>) field.get(activity)) {
            records.append(r.getId()).append(r.getIsRight()).append(r.getResult()).append(r.getAnswerKey()).append(' ');
        }
        // Only questions 1 and 2 have records: question 1 right with B against key B, question 2
        // wrong with C against key A. Changing A to B left a single record, and the failed upload
        // added no duplicates.
        assertEquals("11BB 20CA ", records.toString()); // id, isRight, result, answerKey
    }

    @Test
    public void sheetJumpsAndTagAndCollectIconsFollowThePage() throws Exception {
        ExaminationPracticePageActivity activity = start(true);

        Dialog sheet = openSheet(activity);
        RecyclerView cells = sheet.findViewById(R.id.recyclerView);
        assertEquals(4, cells.getAdapter().getItemCount());
        // Tapping cell 2 closes the sheet and jumps to the third question; the title changes
        // before the slide ends.
        cells.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(sheet.isShowing());
        assertEquals("3/4", title(activity));
        ViewPager pager = advance(activity, 1000);
        assertEquals(2, pager.getCurrentItem());
        // After 1000 of the 1500 ms the scroll is between pages 0 and 2; after the other 500 it
        // rests at exactly two page widths.
        assertTrue(pager.getScrollX() > 0 && pager.getScrollX() < 2 * pager.getWidth()); // still sliding
        advance(activity, 500);
        assertEquals(2 * pager.getWidth(), pager.getScrollX());

        // Each tap toggles the tag icon, so three taps leave question 3 tagged.
        activity.findViewById(R.id.lin_tag).performClick();
        assertEquals(R.mipmap.icon_true_tag, icon(activity, R.id.iv_tag));
        activity.findViewById(R.id.lin_tag).performClick();
        assertEquals(R.mipmap.icon_tag, icon(activity, R.id.iv_tag));
        activity.findViewById(R.id.lin_tag).performClick();

        activity.findViewById(R.id.lin_collect).performClick();
        // Collecting goes through the backend, so each icon change is awaited; three taps leave
        // question 3 collected.
        BackendRule.waitFor(() -> icon(activity, R.id.iv_collect) == R.mipmap.icon_cancel_collection);
        activity.findViewById(R.id.lin_collect).performClick();
        BackendRule.waitFor(() -> icon(activity, R.id.iv_collect) == R.mipmap.icon_collections);
        activity.findViewById(R.id.lin_collect).performClick();
        BackendRule.waitFor(() -> icon(activity, R.id.iv_collect) == R.mipmap.icon_cancel_collection);

        // back to question 1: its own (untagged, uncollected) state shows
        openSheet(activity).<RecyclerView>findViewById(R.id.recyclerView)
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(activity);
        assertEquals("1/4", title(activity));
        // Question 1 shows its own untagged, uncollected icons, so tag and collect state is kept
        // per question.
        assertEquals(R.mipmap.icon_tag, icon(activity, R.id.iv_tag));
        assertEquals(R.mipmap.icon_collections, icon(activity, R.id.iv_collect));

        // before the questions have arrived (here they never do), tag and collect do nothing
        Urls.BASEURL = BackendRule.CLOSED_URL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationPracticePageActivity.class)
                .putExtra("id", "1").putExtra("count", "4");
        ExaminationPracticePageActivity early = Robolectric.buildActivity(ExaminationPracticePageActivity.class, intent).setup().get();
        early.findViewById(R.id.lin_tag).performClick();
        early.findViewById(R.id.lin_collect).performClick();
        // With no questions loaded, the tag icon stays the default one.
        assertEquals(R.mipmap.icon_tag, icon(early, R.id.iv_tag));
    }
}

/*
 * Drives NavigationActivity under Robolectric through a typed question whose answer is scripted on
 * a local SSE peer, and checks how the chat RecyclerView renders each message type. The script
 * holds a PAUSE, so the first wait can see the thinking row before any evidence arrives, and
 * resume() releases the rest. rows() and collectText() flatten each attached row's TextViews into
 * one string, so the assertions can use contains. A second script on the same peer checks that
 * entity marks still apply when no evidence list was sent.
 */
package com.example.infoxmed_android.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.SsePeer;
import com.example.infoxmed_android.activity.NavigationActivity;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * An evidence answer (thinking 1001, evidence search 49, evidence list 50, entities 57, question
 * templates 62) streamed to AiFragment after a typed question. The backend stand-in answers plain
 * text only, so a scripted SSE peer sends these types through ChatSSEClient.
 */
@RunWith(RobolectricTestRunner.class)
public class AiFragmentEvidenceTest {

    @Test
    public void anEvidenceAnswerShowsThinkingEvidenceMarkedTextAndTemplates() throws Exception {
        // try-with-resources closes the peer only after both scripted exchanges, so the second
        // question reuses the same peer.
        try (SsePeer peer = new SsePeer()) {
            // Two evidence groups with number 3 and 5 hold three sentence ids; the row must show
            // their sum, 8, while the answer cites only e1.
            String evidence = "[{\"number\":3,\"data\":[{\"title\":\"A\",\"match_sentences\":[{\"id\":\"e1\"}]},"
                    + "{\"title\":\"B\",\"match_sentences\":[{\"id\":\"e2\"}]}]},"
                    + "{\"number\":5,\"data\":[{\"title\":\"C\",\"match_sentences\":[{\"id\":\"e3\"}]}]}]";
            // The linkId line opens the script; type 8 carries answer chunks, the entity names
            // match words in the answer so marks are inserted, and the template entry without a
            // question key is expected to be dropped.
            peer.script("{\"linkId\":\"L-1\"}",
                    SsePeer.msg(1001, "正在检索问题"), SsePeer.msg(1001, "正在筛选证据"), SsePeer.PAUSE,
                    SsePeer.msg(49, "[{}]"), SsePeer.msg(50, evidence), SsePeer.msg(49, "[{}]"),
                    SsePeer.msg(8, "心衰首选利尿剂[1](e1)"), SsePeer.msg(8, "，可联用地高辛。"),
                    SsePeer.msg(57, "{\"diseases\":[{\"id\":\"d1\",\"disease_name\":\"心衰\"}],"
                            + "\"drugs\":[{\"id\":\"m1\",\"med_name\":\"地高辛\"}]}"),
                    SsePeer.msg(62, "[{\"question\":\"利尿剂如何选择？\"},{\"x\":1},{\"question\":\"地高辛的剂量？\"}]"),
                    SsePeer.msg(8, "[stop]"), "[DONE]");
            // setup() runs the activity to resumed, so the chat list and input are laid out before
            // the click.
            NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            RecyclerView chat = activity.findViewById(R.id.recyclerviewChat);
            ((EditText) activity.findViewById(R.id.editText)).setText("心衰怎么治疗");
            activity.findViewById(R.id.iv_send).performClick();

            // the second thinking line is added to the same row
            BackendRule.waitFor(() -> rows(chat).size() == 2
                    && rows(chat).get(1).contains("正在检索问题\n正在筛选证据"));
            // Releases everything scripted after PAUSE: the search and evidence messages, the
            // answer, entities, templates and stop.
            peer.resume();
            // The five rows are the question, search summary, answer, cited evidence and question
            // templates, in that order.
            BackendRule.waitFor(() -> rows(chat).size() == 5);

            // Taken once, so each assertion reads the same snapshot.
            List<String> rows = rows(chat);
            assertTrue(rows.get(0), rows.get(0).contains("心衰怎么治疗"));
            // the count of the list (3 + 5) stays when later search messages replace the row
            assertTrue(rows.get(1), rows.get(1).contains("已检索到 8 条循证依据"));
            assertTrue(rows.get(2), rows.get(2).contains("心衰[^疾病d1]首选利尿剂[1](e1)，可联用地高辛[^药品m1]。"));
            // only the evidence the answer links to (e1) is kept
            assertTrue(rows.get(3), rows.get(3).contains("回答引用了 1 条文献证据"));
            // Child 4 is the templates row; its container holds one TextView per kept question.
            LinearLayout questions = chat.getChildAt(4).findViewById(R.id.lin_questions);
            assertEquals(2, questions.getChildCount());
            assertEquals("利尿剂如何选择？", ((TextView) questions.getChildAt(0)).getText().toString());
            assertEquals("地高辛的剂量？", ((TextView) questions.getChildAt(1)).getText().toString());

            // entities without an evidence list still mark the answer
            peer.script("{\"linkId\":\"L-2\"}", SsePeer.msg(8, "心衰要限盐。"),
                    SsePeer.msg(57, "{\"diseases\":[{\"id\":\"d1\",\"disease_name\":\"心衰\"}]}"),
                    SsePeer.msg(8, "[stop]"), "[DONE]");
            ((EditText) activity.findViewById(R.id.editText)).setText("心衰饮食");
            activity.findViewById(R.id.iv_send).performClick();
            RecyclerviewChatAdapter adapter = (RecyclerviewChatAdapter) chat.getAdapter();
            // Type 50 is appended after the answer, so once it is last the answer sits at item
            // count minus 2.
            BackendRule.waitFor(() -> adapter.getItemCount() > 5 && adapter.getLastMessage().getMessageType() == 50);
            int answer = adapter.getItemCount() - 2;
            // findViewHolderForAdapterPosition gives null for unbound positions, so the row is
            // scrolled into view and the looper idled to lay it out.
            chat.scrollToPosition(answer);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder text = new StringBuilder();
            collectText(chat.findViewHolderForAdapterPosition(answer).itemView, text);
            assertTrue(text.toString(), text.toString().contains("心衰[^疾病d1]要限盐。"));
        }
    }

    /**
     * Reads only attached children, in layout order, so a row scrolled off screen is missing from
     * the list.
     */
    private static List<String> rows(RecyclerView chat) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collectText(chat.getChildAt(i), text);
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Depth-first walk: each TextView's text is followed by one space, so a contains check across
     * two views must include that space; other leaf views add nothing.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

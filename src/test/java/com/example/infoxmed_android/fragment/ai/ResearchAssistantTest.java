/*
 * Tests the research functions of agent 110, opened from the bottom function list: a translation
 * bar that prefixes the next question, a mind-map popup that renders a streamed markdown outline
 * into a WebView through javascript: URLs, and a find-original popup listing papers. The two popup
 * fragments are also hosted directly and fed chunks through event code 1059, which shows that the
 * outline counts as complete only at [stop]. Results are kept per session, so reopening a popup
 * shows the earlier outline or paper list again.
 */
package com.example.infoxmed_android.fragment.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.DocumentDetailsActivity;
import com.example.infoxmed_android.activity.home.ViewBigPictureActivity;
import com.example.infoxmed_android.adapter.home.chat.ConfirmationSelectDataBaseAdapter;
import com.example.infoxmed_android.weight.popupwindow.ResearchAssistantFunctionPopupWindow;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Research functions of agent 110: translation prefix, mind map, find original. */
@RunWith(RobolectricTestRunner.class)
public class ResearchAssistantTest extends StartScreenCase {
    /**
     * Positions 0, 1 and 2 open translation, mind map and find original; idling lets the bar or
     * popup appear before the test reads it.
     */
    private void bottomFunction(int position) {
        ((RecyclerView) activity.findViewById(R.id.bottomRecyclerView)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the currently shown research popup, or null once it is dismissed.
     */
    private ResearchAssistantFunctionPopupWindow popup() {
        return popup(ResearchAssistantFunctionPopupWindow.class);
    }

    @Test
    public void translationPrefixGoesToTheServerOnce() throws Exception {
        bottomFunction(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_research_functions_ec).getVisibility());
        ask("hello");
        int size = chat().getItemCount();
        // The user's row shows the bare question while the reply quotes the prefixed text, so the
        // prefix reaches the server but not the chat.
        assertEquals("hello", chat().getChatMessageList().get(size - 2).getContent());
        assertTrue((String) chat().getLastMessage().getContent(), ((String) chat().getLastMessage().getContent()).contains("「翻译成英文 hello」"));
        // The bar hides after one send, so the prefix is used once.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_research_functions_ec).getVisibility());

        bottomFunction(0);
        // The swap button turns the direction to Chinese for the next question.
        activity.findViewById(R.id.iv_handover).performClick();
        ask("你好");
        assertTrue(((String) chat().getLastMessage().getContent()).contains("「翻译成中文 你好」"));

        // closed bar: no prefix
        bottomFunction(0);
        // Closing the bar drops the prefix, so the reply quotes the plain text.
        activity.findViewById(R.id.iv_close_translation).performClick();
        ask("plain");
        assertTrue(((String) chat().getLastMessage().getContent()).contains("「plain」"));
    }

    @Test
    public void mindMapStreamsIntoWebViewThenDownloadAndFullscreen() throws Exception {
        ask("肺癌免疫治疗");
        int chatSize = chat().getItemCount();
        bottomFunction(1);
        ResearchAssistantFunctionPopupWindow popup = popup();
        WebView webView = popup.findViewById(R.id.webView);
        // Before any outline exists, download only shows the generating toast.
        popup.findViewById(R.id.tv_download).performClick();
        assertEquals("生成中", ShadowToast.getTextOfLatestToast());

        // the markmap page has loaded: the fragment asks the stand-in for the outline
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        BackendRule.waitFor(() -> !popup.getMidMapContent().isEmpty());
        String outline = popup.getMidMapContent();
        assertTrue(outline, outline.startsWith("# 研究主题\n## 肺癌免疫治疗\n"));
        assertFalse(outline.contains("[stop]"));
        // The outline is passed as a JSON string literal, so each newline arrives as \n inside the
        // javascript: URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:$renderMarkmap(\"# 研究主题\\n## 肺癌免疫治疗"));
        // The outline request adds nothing to the chat list.
        assertEquals(chatSize, chat().getItemCount()); // the chat list is left alone

        popup.findViewById(R.id.tv_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Download now asks the page to export the map as a base64 image.
        assertEquals("javascript:$createImgToBase64()", shadowOf(webView).getLastLoadedUrl());
        // the page answers with the image, which is saved
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fragment registers its bridge under the name info; calling it plays the page's
        // reply.
        ResearchAssistantViewMidMapFragment.JsBridge page = (ResearchAssistantViewMidMapFragment.JsBridge) shadowOf(webView).getJavascriptInterface("info");
        page.jsCallApp("{\"type\":\"imgToBase64\",\"data\":\"data:image/png;base64,AQID\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String saved = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(saved, saved.startsWith("图片已保存至："));
        // The toast carries the saved path, and the file must hold exactly the decoded bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(saved.substring("图片已保存至：".length()))));
        // Empty image data yields the failure toast.
        page.jsCallApp("{\"type\":\"imgToBase64\",\"data\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());

        // Fullscreen closes the popup and opens ViewBigPictureActivity with the outline as data.
        popup.findViewById(R.id.tv_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewBigPictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(outline, intent.getStringExtra("data"));

        // reopened, the kept outline is shown at once
        bottomFunction(1);
        WebView again = popup().findViewById(R.id.webView);
        // On the reopened page the kept outline is rendered at once, whatever url finished
        // loading.
        shadowOf(again).getWebViewClient().onPageFinished(again, "");
        assertEquals(outline, popup().getMidMapContent());
        assertTrue(shadowOf(again).getLastLoadedUrl().startsWith("javascript:$renderMarkmap("));
    }

    @Test
    public void findOriginalListsPapersAndOpensDocumentDetails() throws Exception {
        ask("肺癌免疫治疗");
        int chatSize = chat().getItemCount();
        bottomFunction(2);
        ViewGroup list = popup().findViewById(R.id.customRefreshRecyclerView);
        // Child 0 of the refresh view is the paper list; child 1 is its empty view.
        RecyclerView papers = (RecyclerView) list.getChildAt(0);
        BackendRule.waitFor(() -> papers.getChildCount() > 0);
        TextView row = papers.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("关于「肺癌免疫治疗」的研究进展", row.getText().toString());
        assertEquals(chatSize, chat().getItemCount());

        papers.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The row opens DocumentDetailsActivity with the paper's id as a string.
        assertEquals("1001", intent.getStringExtra("id"));

        // closed and reopened: the kept result is listed without a new request
        popup().findViewById(R.id.imageView).performClick();
        assertNull(popup());
        bottomFunction(2);
        // After reopening, the kept result is shown straight away with its single paper.
        RecyclerView kept = (RecyclerView) ((ViewGroup) popup().findViewById(R.id.customRefreshRecyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, kept.getVisibility());
        assertEquals(1, kept.getAdapter().getItemCount());
    }

    @Test
    public void articleIdIsTheFirstIdDigitsOfTheLink() {
        // Only the first id parameter counts and its digits are returned: id=123 wins over the
        // later id=7.
        assertEquals("123", ConfirmationSelectDataBaseAdapter.getArticleId("a?x=1&id=123&y=5&id=7"));
        // A non-numeric id gives an empty string.
        assertEquals("", ConfirmationSelectDataBaseAdapter.getArticleId("https://paper.example/detail?id=abc"));
    }

    /**
     * Builds a type-8 chunk for agent 110 and posts it with code 1059, the event the research
     * fragments read streamed content from.
     */
    private void chunk(String content) {
        AiChartMessageBean bean = new AiChartMessageBean();
        bean.setMessageType(8);
        bean.setFunctionId(110);
        bean.setContent(content);
        post(1059, null, bean);
    }

    @Test
    public void mindMapIsCompleteOnlyAtStop() {
        // No kept content is passed, so the loading frame shows until the first chunk.
        ResearchAssistantViewMidMapFragment fragment = ResearchAssistantViewMidMapFragment.newInstance("s-1", null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = fragment.getView().findViewById(R.id.webView);
        View loading = fragment.getView().findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Each chunk hides the loading frame and re-renders the whole outline received so far.
        chunk("# A");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("javascript:$renderMarkmap(\"# A\")", shadowOf(webView).getLastLoadedUrl());
        // Before [stop] the outline is incomplete: fullscreen is refused with a toast and
        // getContent is still empty.
        fragment.mFullscreen();
        assertEquals("生成中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", fragment.getContent());

        chunk("\n## \"B\"");
        String rendered = shadowOf(webView).getLastLoadedUrl();
        // Quotes in the text are escaped inside the JavaScript string literal.
        assertEquals("javascript:$renderMarkmap(\"# A\\n## \\\"B\\\"\")", rendered);
        chunk("[stop]");
        // [stop] triggers no render; it only marks the joined chunks as the finished content.
        assertEquals(rendered, shadowOf(webView).getLastLoadedUrl()); // no render for [stop]
        assertEquals("# A\n## \"B\"", fragment.getContent());
    }

    @Test
    public void originalWithoutPapersShowsTheEmptyView() {
        // An empty papers array in the kept result shows the empty view instead of the list.
        ResearchAssistantViewOriginalFragment fragment = ResearchAssistantViewOriginalFragment.newInstance("s-1", "{\"papers\":[]}");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = fragment.getView().findViewById(R.id.customRefreshRecyclerView);
        assertEquals(View.GONE, list.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());

        // after the app has been left and come back to, a streamed result still arrives
        controller.pause().stop().restart().start().resume();
        chunk("{\"papers\":[{\"title\":\"T\"}]}");
        // A chunk streamed after the round trip still fills and shows the list.
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
    }
}

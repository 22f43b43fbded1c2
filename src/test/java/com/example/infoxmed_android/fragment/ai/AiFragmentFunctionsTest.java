/*
 * Exercises AiFragment features beyond plain chat on the screen StartScreenCase prepares: file and
 * camera attachments with their upload, the deep-thinking flag, microphone permission and call
 * popups, drawer history and EventBus message codes. Each test drives the views with clicks, then
 * either idles Robolectric's main looper for synchronous UI work or polls with BackendRule.waitFor
 * for network work. The assertions show that file fields in an attachment are used by the next
 * message only, while the reasoning flag stays on every message until it is switched off. Event
 * codes are posted through post() and their effect is read back from the chat adapter, title and
 * toasts.
 */
package com.example.infoxmed_android.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.popupwindow.AICallPhonePopupWindow;
import com.example.infoxmed_android.weight.popupwindow.CallDurationPopupWindow;
import com.yf.module_base.util.sp.SpzUtils;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** AiFragment's attachments, deep thinking, voice call, drawer history and event handlers. */
@RunWith(RobolectricTestRunner.class)
public class AiFragmentFunctionsTest extends StartScreenCase {
    /**
     * VISIBLE only while an uploaded attachment waits to be sent; the tests poll it to know the
     * upload has finished.
     */
    private int attachmentShown() {
        return activity.findViewById(R.id.customImageGroupView).getVisibility();
    }

    @Test
    public void fileIsUploadedAndSentWithTheNextMessageOnly() throws Exception {
        File file = new File(activity.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "研究笔记".getBytes(StandardCharsets.UTF_8));
        click(R.id.tv_deep_thinking);
        click(R.id.iv_attachments);
        click(R.id.tv_file);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The attachment menu is already closed while the picker is open.
        assertEquals(View.GONE, activity.findViewById(R.id.attachmentLinearLayout).getVisibility());
        // Delivering the picked Uri starts the upload, which completes off the main thread, hence
        // the wait.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        BackendRule.waitFor(() -> attachmentShown() == View.VISIBLE);

        // The posted map holds filetype, the picked Uri as path, the reasoning flag and the
        // uploaded url.
        Map<?, ?> sent = (Map<?, ?>) ask("总结这份文件").getAttachment();
        assertEquals("file", sent.get("filetype"));
        assertEquals(Uri.fromFile(file).toString(), sent.get("path"));
        assertEquals(1, sent.get("reasoning"));
        // Reading the url back proves the server stored the file's exact bytes.
        try (InputStream in = new URL((String) sent.get("url")).openStream()) {
            assertEquals("研究笔记", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(View.GONE, attachmentShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second message keeps only the reasoning flag: the file fields were used up by the
        // first.
        assertEquals(Map.of("reasoning", 1), ask("继续").getAttachment());
        click(R.id.tv_deep_thinking);
        // With deep thinking off and no file, the attachment is null rather than an empty map.
        assertNull(ask("第三问").getAttachment());
    }

    @Test
    public void cameraCancelFailureAndDeleteOfAnAttachment() throws Exception {
        // a cancelled pick uploads nothing
        click(R.id.tv_photos);
        ShadowActivity.IntentForResult photos = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", photos.intent.getType());
        // A cancelled result comes with null data and must neither upload nor show the preview.
        shadowOf(activity).receiveResult(photos.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, attachmentShown());

        // the camera writes into a new MediaStore row, which is uploaded as an image
        click(R.id.tv_picture);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the Uri in EXTRA_OUTPUT; registering a stream for that Uri gives
        // the resolver the photo bytes the upload reads.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> attachmentShown() == View.VISIBLE);

        // deleted: the view closes and the next message carries no attachment
        click(R.id.imageView_dismiss);
        assertEquals(View.GONE, attachmentShown());
        assertNull(ask("删除附件后").getAttachment()); // the map ChatSSEClient posts as "attachment"

        // a failed upload shows a toast and attaches nothing
        backend.backend.stop();
        click(R.id.tv_picture);
        camera = shadowOf(activity).getNextStartedActivityForResult();
        photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{4}));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A failed upload shows a toast and leaves the preview hidden.
        BackendRule.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, attachmentShown());
    }

    @Test
    public void callPopupOpensAfterTheMicrophonePermissionAndDurationCardOn1066() {
        // Without the permission the first tap only asks for it; no call popup yet.
        click(R.id.tv_phone);
        assertNull(popup(AICallPhonePopupWindow.class));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both steps are needed: the shadow grant lets the second tap skip the request, and
        // onRequestPermissionsResult runs the fragment's handler that opens the popup.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        AICallPhonePopupWindow call = popup(AICallPhonePopupWindow.class);
        assertNotNull(call);
        assertEquals("科研智能体", ((TextView) call.findViewById(R.id.tv_call_title)).getText().toString());
        // Two one-second advances tick the call timer to 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", ((TextView) call.findViewById(R.id.tv_call_time)).getText().toString());
        call.findViewById(R.id.tv_call_hang_up).performClick();
        // Hang up dismisses the call popup.
        assertNull(popup(AICallPhonePopupWindow.class));

        // granted now: straight to the call
        click(R.id.tv_phone);
        assertNotNull(popup(AICallPhonePopupWindow.class));
        popup(AICallPhonePopupWindow.class).dismiss();

        // Code 1066 with value 5 opens the duration card, whose text reads 5 minutes; a tap on its
        // content closes it.
        EventBus.getDefault().post(new EventMessageBean(1066, 5));
        shadowOf(Looper.getMainLooper()).idle();
        CallDurationPopupWindow duration = popup(CallDurationPopupWindow.class);
        assertEquals("5分钟", ((TextView) duration.findViewById(R.id.tv_call_duration)).getText().toString());
        duration.getPopupContentView().performClick();
        assertNull(popup(CallDurationPopupWindow.class));
    }

    @Test
    public void deniedMicrophoneExplainsAndLeadsToSettings() {
        click(R.id.tv_phone);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denied result opens the explanation dialog instead of the call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(AICallPhonePopupWindow.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("访问手机麦克风", ((TextView) dialog.findViewById(R.id.tv_permissions_title)).getText().toString());
        // Its confirm button opens this app's details page in system settings.
        dialog.findViewById(R.id.tv_permissions_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerHistoryRowLoadsThatSession() throws Exception {
        // The first question creates one session, and the new-chat tap empties the chat, so the
        // drawer lists exactly that session.
        ask("第一个问题");
        click(R.id.iv_title_new_chat);
        click(R.id.iv_title_left);
        RecyclerView history = activity.findViewById(R.id.historyRecyclerView);
        // (the drawer's slide animation runs on draw, which Robolectric does not do)
        BackendRule.waitFor(() -> history.getChildCount() == 1);
        assertEquals("第一个问题", ((TextView) history.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Tapping the row replaces the chat with the stored question and answer, the answer
        // flagged as history.
        history.getChildAt(0).performClick();
        BackendRule.waitFor(() -> chat().getItemCount() == 2);
        List<AiChartMessageBean> loaded = chat().getChatMessageList();
        assertEquals("第一个问题", loaded.get(0).getContent());
        assertTrue(loaded.get(1).isHistory());
        assertTrue((String) loaded.get(1).getContent(), ((String) loaded.get(1).getContent()).startsWith("关于「第一个问题」"));
        // The loaded answer must not carry the end tag that stopping a stream appends.
        assertFalse(((String) loaded.get(1).getContent()).contains("[对话终止]"));

        // a follow-up goes into the loaded session: loading it again shows both turns
        ask("追问");
        click(R.id.iv_title_left);
        BackendRule.waitFor(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        BackendRule.waitFor(() -> chat().getItemCount() == 4);
        assertEquals("追问", chat().getChatMessageList().get(2).getContent());
        // the finished answer before the load is not stopped again, so the loaded one keeps its text
        BackendRule.runFor(Duration.ofMillis(400));
        assertFalse(((String) chat().getLastMessage().getContent()).contains("[对话终止]"));

        // an answer still streaming is stopped by the load; its end tag does not reach the loaded chat
        send("第三问");
        BackendRule.waitFor(() -> !String.valueOf(chat().getLastMessage().getContent()).isEmpty());
        click(R.id.iv_title_left);
        history.getChildAt(0).performClick();
        // Long enough for the stopped stream's end tag to arrive if it were going to reach the
        // chat.
        BackendRule.runFor(Duration.ofMillis(800));
        for (AiChartMessageBean message : chat().getChatMessageList()) {
            assertFalse(String.valueOf(message.getContent()).contains("[对话终止]"));
        }
    }

    @Test
    public void handlersThatResetTheChat() throws Exception {
        send("生成中的问题");
        // Code 1084 is refused with a toast while an answer is generating, and the title stays on
        // the research agent.
        post(1084, null, null);
        assertEquals("生成中不能切换", ShadowToast.getTextOfLatestToast());
        TextView title = activity.findViewById(R.id.tv_title_text);
        assertEquals("科研智能体", title.getText().toString());
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());

        // After the stop the same code switches to the evidence agent and resets the chat to one
        // item with functionId 6.
        post(1084, null, null);
        assertEquals("循证智能体", title.getText().toString());
        assertEquals(1, chat().getItemCount());
        assertEquals(6, chat().getLastMessage().getFunctionId());
        // Posting it again while on that agent only shows a toast.
        post(1084, null, null);
        assertEquals("已在当前页", ShadowToast.getTextOfLatestToast());

        ask("循证问题");
        // Code 1065 also resets the chat to one item, of functionType 2 and functionId 6.
        post(1065, null, null);
        assertEquals(1, chat().getItemCount());
        assertEquals(2, chat().getLastMessage().getFunctionType());
        assertEquals(6, chat().getLastMessage().getFunctionId());

        // Code 1001 shows the enterprise title icon; 1000 hides it and resets the chat to one
        // item.
        post(1001, null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_title_enterprise).getVisibility());
        ask("登出前的问题");
        post(1000, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_title_enterprise).getVisibility());
        assertEquals(1, chat().getItemCount());
        assertEquals(2, chat().getLastMessage().getFunctionType());
    }

    @Test
    public void handlersThatSendAQuestion() throws Exception {
        // Code 1089 only fills the input box; nothing is sent.
        post(1089, "首页带来的问题", null);
        assertEquals("首页带来的问题", ((EditText) activity.findViewById(R.id.editText)).getText().toString());

        // Code 1101 sends nothing while no token is stored, so the chat keeps its one item; with a
        // token it sends the text.
        post(1101, "未登录的问题", null);
        assertEquals(1, chat().getItemCount());
        SpzUtils.putString("token", "token-1");
        post(1101, "登录后的问题", null);
        assertEquals("登录后的问题", chat().getChatMessageList().get(0).getContent());
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());

        // Code 1105 sends only when the given agent id is 110; for 8 the chat keeps its two items.
        post(1105, "别的智能体的问题", 8);
        assertEquals(2, chat().getItemCount());
        post(1105, "本智能体的问题", 110);
        assertEquals("本智能体的问题", chat().getChatMessageList().get(2).getContent());
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());

        AiChartMessageBean again = new AiChartMessageBean();
        again.setContent("重新提问");
        // Code 1069 resends the given bean, which lands at index 4 after the two earlier
        // question-answer pairs.
        post(1069, null, again);
        assertEquals(again, chat().getChatMessageList().get(4));
        BackendRule.waitFor(() -> chat().getLastMessage().isStop());
        assertTrue(((String) chat().getLastMessage().getContent()).startsWith("关于「重新提问」"));
    }
}

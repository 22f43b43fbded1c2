/*
 * Runs the AI chat screen: the user picks an agent, types or attaches content, and sees the reply
 * stream into the list. Input view and title bar callbacks reach sendMessage, which builds an
 * outgoing bean through AIChatManager and sends it with the ChatSSEClient instance. Replies come
 * back as EventBus events that update handles on the main thread, refreshing the last list item
 * until a stop tag or a completion type arrives. isCanSend locks sending and agent switches
 * between those points, while isFristSend, mSessionId and mLinkId describe the current
 * conversation and are reset by each switch or new chat. mAttachmentsMap gathers upload results
 * and flags, and each outgoing message gets a copy of it. update only receives events between
 * onStart and onStop, and the adapter and managers are only assigned in loadData.
 */
package com.example.infoxmed_android.fragment.ai;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.NavigationActivity;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.example.infoxmed_android.base.BasesFragment;
import com.example.infoxmed_android.base.adapter.BaseViewHolder;
import com.example.infoxmed_android.bean.ContentAttachmentBean;
import com.example.infoxmed_android.bean.EntityRecognitionBean;
import com.example.infoxmed_android.bean.SuccessBean;
import com.example.infoxmed_android.bean.home.ai.HistoryUsageAssistantBean;
import com.example.infoxmed_android.bean.home.ai.WSResponseEvidenceAgentsListBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.example.infoxmed_android.manager.chat.AIChatManager;
import com.example.infoxmed_android.manager.chat.AiChatDataManager;
import com.example.infoxmed_android.manager.qiniu.UploadFileHelper;
import com.example.infoxmed_android.net.OkHttpUtil;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.util.JsonUtils;
import com.example.infoxmed_android.util.StatusBarUtil;
import com.example.infoxmed_android.util.SystemUtil;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.example.infoxmed_android.weight.chat.FileSelectorHelper;
import com.example.infoxmed_android.weight.chat.titlebar.AiChatHomeTitleBarView;
import com.example.infoxmed_android.weight.dialog.PermissionsAimDescribeDialog;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;
import com.example.infoxmed_android.weight.popupwindow.AICallPhonePopupWindow;
import com.example.infoxmed_android.weight.popupwindow.CallDurationPopupWindow;
import com.example.infoxmed_android.weight.popupwindow.ChoosingDepartmentPopupWindow;
import com.example.infoxmed_android.weight.popupwindow.OperationalActivitiesPopupWindow;
import com.example.infoxmed_android.weight.popupwindow.ResearchAssistantFunctionPopupWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for the bottom input view, the bottom function list, the title bar, chat
 * item callbacks and the file uploader, so user actions on this screen arrive here and end in
 * changes to the fields below.
 */
public class AiFragment extends BasesFragment implements NewAgentChatEditTextBottomView.onChatBottomListener, BaseViewHolder.OnItemClickListener<AiChatSmartBottomFunctionBean>, AiChatHomeTitleBarView.onChatTitleBarListener, OnAiItemClickListener, FileSelectorHelper.OnFileUploadSuccessListener {
    /**
     * Shown in the title bar until an agent switch or a loaded session sets another title.
     */
    private String title = "科研智能体";
    /**
     * Appended to the text of a reply the user stopped, both in the delayed 1068 handler and in
     * stopSseReply; stopSseReply checks endsWith first, so that path never adds it twice to one
     * reply.
     */
    private String endTag = "[对话终止]";
    /**
     * When a type 8, 38 or 47 message arrives whose content equals this tag, update treats the
     * answer as finished: it attaches filtered evidence, adds question templates and re-enables
     * sending.
     */
    private String stopTag = "[stop]";
    /**
     * True while the screen shows a fresh conversation with only the welcome items. sendMessage
     * clears those items and sets it false on the first send, and update drops every 1059 reply
     * event while it is true.
     */
    private boolean isFristSend = true;
    /**
     * Function id of the active agent, 110 at start. It selects the welcome items through
     * AIChatManager and is sent with every message; an incoming 1059 message whose functionId
     * differs from it is ignored.
     */
    private int mCurrentConversationType = 110;
    /**
     * False from the moment a message is sent until a completion, the stop tag or stop handling
     * sets it back. While false, sendMessage returns early, and agent switches, new chats and the
     * drawer are refused with a toast.
     */
    private boolean isCanSend = true;
    /**
     * Read only by the 1068 event: when true, the stopped-reply bubble is written after a delay.
     * Starting a new chat or loading a session sets it false, so the next 1068 event skips that
     * bubble, and every 1068 event sets it true again.
     */
    private boolean isShowStopCanSend = true;
    private AIChatManager mAiChatManager;
    private AiChatDataManager mAiChatDataManager;
    /**
     * Null for a new conversation. It is set from the messageId of each streamed answer chunk or
     * from a loaded session, then passed to getSendMessageData, the research function popups and
     * the server stop call.
     */
    private String mSessionId;
    /**
     * Link id of the running stream, taken from every 1059 message that passes the first checks or
     * from event 1063; stopSseReply only calls the server when it is non-empty.
     */
    private String mLinkId;
    private View mArrowView;
    private ChatSSEClient mSseClient;
    /**
     * Last message received through event 1059. The 1068 handler reads its functionId, and
     * stopSseReply reuses it, or creates it when null, for the local stop bubble.
     */
    private AiChartMessageBean chatMessageBean;
    private RecyclerviewChatAdapter mRecyclerviewChatAdapter;
    /**
     * Handed to the adapter at construction and replaced wholesale by the loaded history in event
     * 1064; the delayed 1068 handler reads its last element.
     */
    private List<AiChartMessageBean> chatMessageList = new ArrayList<>();
    /**
     * Most recently used assistants, newest first, one entry per functionId and at most MAX_SIZE
     * entries after each insert.
     */
    private List<HistoryUsageAssistantBean> historyUsageAssistantBeanList = new ArrayList<>();
    /**
     * Evidence groups received with message type 50. They are kept until the stop tag arrives,
     * then filtered against the links in the answer and cleared.
     */
    private List<WSResponseEvidenceAgentsListBean> mWsResponseEvidenceAgentsListBeanList;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerviewChat;
    private AiChatHomeTitleBarView mAiChatHomeTitleBarView;
    private NewAgentChatEditTextBottomView mCustomChatBottomView;
    private static int MAX_SIZE = 4; //最大的插入数字
    private boolean isAutoScrollEnabled = false; // 是否自动滚动
    /**
     * Built in loadData. Both the bottom function list and the title bar switch look ids up here,
     * and an id without an entry is ignored by those two callbacks.
     */
    private Map<Integer, Pair<Integer, String>> mFunctionIdToConversationType; //功能id  功能类型  功能名称
    /**
     * Entity result from message type 57. It is used to mark names in the answer text and is
     * attached together with the evidence when the stop tag arrives.
     */
    private EntityRecognitionBean mEntityRecognitionBean;
    /**
     * Extra fields merged into each outgoing message: path, filetype and url from an upload,
     * reasoning from deep thinking, and tools for agents 6 and 8. The same map object is handed to
     * FileSelectorHelper.
     */
    private Map<String, Object> mAttachmentsMap = new HashMap<>();
    private boolean isTranslation = false; //切换翻译
    private boolean isTranslationType = false; //切换翻译前中传递 true 中   false 英
    /**
     * Handed to the find-original popup when it opens and read back from it on dismiss, so the
     * popup reopens with its last text; sendMessage empties it.
     */
    private String mOriginaContent; //文章处理内容
    /**
     * Same round trip as mOriginaContent, but for the mind map popup.
     */
    private String mMidMapContent; // 思维导图输入的内容
    /**
     * Filled from a type 62 message and shown as one extra item after the stop tag, then set to
     * null.
     */
    private List<String> mListQuestionTemplate; //研究助理提问模板
    /**
     * Registered while the fragment is being constructed, because the Activity Result API requires
     * registration before the fragment is created; the result goes to handleCameraResult.
     */
    private final ActivityResultLauncher<Uri> mCameraResultLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), this::handleCameraResult);  // 轻量级拍照
    /**
     * Shared by the gallery picker and the file picker; both results go to
     * handleFileSelectionResult.
     */
    private final ActivityResultLauncher<Intent> mFileResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleFileSelectionResult);
    /**
     * MediaStore entry created just before the camera launches. The camera writes the photo into
     * it, and handleCameraResult passes it on.
     */
    private Uri mImageUri;
    private FileSelectorHelper mFileSelectorHelper;
    private UploadFileHelper mUploadFileHelper;
    /**
     * Exposes the active agent's function id to callers outside this fragment.
     */
    public int getCurrentConversationType() {
        return mCurrentConversationType;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_ai;
    }

    /**
     * Finds the views and wires the listeners. It creates none of the adapter or manager objects;
     * those are built in loadData.
     */
    @Override
    public void initViews(View view) {
        mArrowView = view.findViewById(R.id.arrowView);
        mAiChatHomeTitleBarView = view.findViewById(R.id.aiChatHomeTitleBarView);
        mRecyclerviewChat = view.findViewById(R.id.recyclerviewChat);
        mNestedScrollView = view.findViewById(R.id.nestedScrollView);
        mCustomChatBottomView = view.findViewById(R.id.customAiEditTextView);
        mAiChatHomeTitleBarView.setChatTitleBarListener(this);
        mCustomChatBottomView.setSendContentListener(this);
        mCustomChatBottomView.setOnAssistantItemClickListener(this);
        mAiChatHomeTitleBarView.setTitleText(title);
        // The title bar calls back here to ask whether it may switch; the answer is false while a
        // reply is generating.
        mAiChatHomeTitleBarView.setOnTitleClickListener(() -> {
            return isCanSend;
        });
        // Lets the input view ask for the active agent's id when it needs it, rather than holding
        // its own copy.
        mCustomChatBottomView.setOnGetFunctionIdkListener(() -> {
            return mCurrentConversationType;
        });
        initScrollBehavior();
        //处理键盘弹出，点击其他区域取消键盘
        mRecyclerviewChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On a press in the list, if an EditText holds focus and the press falls outside
                // its on-screen bounds, focus is cleared and the keyboard hidden. Raw coordinates
                // and global visible bounds are both in screen space, so they can be compared
                // directly.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 获取当前点击位置的焦点
                    View view = getActivity().getCurrentFocus();
                    if (view instanceof EditText) {
                        Rect outRect = new Rect();
                        view.getGlobalVisibleRect(outRect);
                        // 判断点击位置是否在 EditText 区域外
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            // 清除焦点并隐藏键盘
                            view.clearFocus();
                            KeyboardUtils.hideSoftInput(getActivity());
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and its
                // items still get clicks.
                return false;
            }
        });
        //刷新处理
        mRecyclerviewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step posts a full adapter refresh. Posting delays it until after
                // the current scroll pass, and any exception from the refresh is only logged.
                recyclerView.post(() -> {
                    try {
                        mRecyclerviewChatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("RecyclerViewUpdate", "刷新适配器错误", e);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the window's soft input mode each time the fragment resumes.
        Log.e("SOFT_INPUT","Fragment onResume = "+ requireActivity().getWindow().getAttributes().softInputMode);
    }
    /**
     * Sets up the status bar margin, managers, adapter, list layout and function map, then shows
     * the welcome items of the default agent.
     */
    @Override
    public void loadData() {
        BarUtils.addMarginTopEqualStatusBarHeight(mAiChatHomeTitleBarView);
        StatusBarUtil.setStatusBarColor(getActivity(), R.color.color_00FFFFFF);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The SSE client comes from getInstance, so every send and cancel in this fragment goes
        // through that one instance.
        mSseClient = ChatSSEClient.getInstance();
        mAiChatManager = new AIChatManager(getActivity());
        mAiChatDataManager = new AiChatDataManager(getActivity());
        // The manager must know the agent before getHandleConversationType builds the welcome
        // items below.
        mAiChatManager.setCurrentConversationType(mCurrentConversationType);
        mRecyclerviewChatAdapter = new RecyclerviewChatAdapter(getActivity(), chatMessageList, this);
        mUploadFileHelper = new UploadFileHelper(getActivity());
        mRecyclerviewChat.setAdapter(mRecyclerviewChatAdapter);
        // With no item animator, item changes from streamed chunks are applied without the default
        // change animation.
        mRecyclerviewChat.setItemAnimator(null); // 禁用默认的 RecyclerView 动画
        mRecyclerviewChat.setLayoutManager(linearLayoutManager);
        // Normal top-to-bottom order; autoScroll moves to the newest message at the bottom.
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setStackFromEnd(false);
        mRecyclerviewChat.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, ContextCompat.getColor(getContext(), R.color.color_00000000), ConvertUtils.dp2px(15)));
        // Nested scrolling is off, so the outer NestedScrollView does all the scrolling, and that
        // is the view autoScroll moves.
        mRecyclerviewChat.setNestedScrollingEnabled(false);
        List<AiChartMessageBean> sendMessageData = mAiChatManager.getHandleConversationType();
        // The first welcome item's content holds the mode number 1; onTitleBarRightSwitchListener
        // flips it between 1 and 2.
        sendMessageData.get(0).setContent(1);
        mRecyclerviewChatAdapter.addChatMessageList(sendMessageData);
        // The helper gets mAttachmentsMap itself, not a copy, and reports finished uploads to
        // onFileUploadSuccess.
        mFileSelectorHelper = new FileSelectorHelper(getContext(),mCustomChatBottomView,mUploadFileHelper,mAttachmentsMap);
        mFileSelectorHelper.setUploadSuccess(this);
        mFunctionIdToConversationType = new HashMap<>();
        // Each value repeats the key as first and holds the display title as second; id 7 exists
        // only in debug builds.
        mFunctionIdToConversationType.put(8, new Pair<>(8, getContext().getString(R.string.ai_chart_intelligent_question_answering)));
        if (AppUtils.isAppDebug()) {
            mFunctionIdToConversationType.put(7, new Pair<>(7, "PPT智能体2.0"));
        }
        mFunctionIdToConversationType.put(110, new Pair<>(110, getContext().getString(R.string.ai_chart_research_assistant)));
        mFunctionIdToConversationType.put(3, new Pair<>(3, getContext().getString(R.string.ai_chart_library_assistant)));
        mFunctionIdToConversationType.put(2, new Pair<>(2, getContext().getString(R.string.ai_chart_business_assistant)));
        mFunctionIdToConversationType.put(6, new Pair<>(6, getContext().getString(R.string.ai_chart_confirming_agent)));
        // Three shortcut buttons for the research assistant. onBottomFunctionListener handles type
        // 0 as translation, and types 1 and 2 with ResearchAssistantFunctionPopupWindow.
        List<AiChatSmartBottomFunctionBean> functionList = new ArrayList<>();
        functionList.add(new AiChatSmartBottomFunctionBean("中英翻译"));
        functionList.add(new AiChatSmartBottomFunctionBean("思维导图"));
        functionList.add(new AiChatSmartBottomFunctionBean("查找原文"));
        mCustomChatBottomView.setBottomFunction(functionList);
    }

    /**
     * 处理文件选择结果
     */
    private void handleFileSelectionResult(ActivityResult result) {
        // Forwards gallery and file picker results to FileSelectorHelper.
        mFileSelectorHelper.handleFileSelectionResult(result);
    }

    /**
     * 处理相机拍照结果
     */
    private void handleCameraResult(Boolean success) {
        // Passes the camera's success flag together with the uri created in
        // onSelectPictureListener, since the TakePicture result carries only the flag.
        mFileSelectorHelper.handleCameraResult(success, mImageUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so update receives events only while the
        // fragment is started. The isRegistered check avoids a second registration, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Switches agent from the bottom function list, with o as the key looked up in the function
     * map. An unknown id, the active agent or a running reply stops the switch. Otherwise the chat
     * is replaced by the new agent's welcome items and the session is reset, so the next send
     * starts a new conversation.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {
        Pair<Integer, String> idTypePair = mFunctionIdToConversationType.get(o);
        if (idTypePair == null) {
            return;
        }
        if (mCurrentConversationType == idTypePair.first) {
            return;
        }
        if (!isCanSend) {
            ToastUtils.show("生成中不能切换");
            return;
        }
        mCurrentConversationType = idTypePair.first;
        mAiChatManager.setCurrentConversationType(mCurrentConversationType);
        mRecyclerviewChatAdapter.clearAllMessages();
        mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
        mAiChatHomeTitleBarView.setTitleText(idTypePair.second);
        isFristSend = true;
        mSessionId = null;
        mLinkId = null;
        mAiChatManager.setIsNew();
    }

    @Override
    public void onItemLongClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {

    }

    //左侧抽屉控制点击事件
    @Override
    public void onTitleBarLeftListener() {
        // Opens the drawer of the hosting activity, which must be a NavigationActivity for the
        // cast to succeed; it is refused while a reply is generating.
        if (!isCanSend) {
            ToastUtils.show("生成中不能切换");
            return;
        }
        KeyboardUtils.hideSoftInput(getActivity()); //关闭键盘输入
        ((NavigationActivity) requireActivity()).openDrawer();
    }

    //标题栏右侧点击事件   点击切换成新对话
    @Override
    public void onTitleBarRightListener() {
        // Starts a new chat only once the current one has started. isShowStopCanSend becomes
        // false, so the next 1068 event skips the stopped-reply bubble.
        if (isFristSend) {
            ToastUtils.show("当前已是新对话");
        } else {
            if (!isCanSend) {
                ToastUtils.show("生成中不能切换");
                return;
            }
            isShowStopCanSend = false;
            isCanSend = true;
            // Both the fragment's list and the adapter's items are cleared, and clearAllViews is
            // also given the RecyclerView.
            chatMessageList.clear();
            mAiChatManager.setCurrentConversationType(mCurrentConversationType);
            mRecyclerviewChatAdapter.clearAllMessages();
            mRecyclerviewChatAdapter.clearAllViews(mRecyclerviewChat);
            List<AiChartMessageBean> sendMessageData = mAiChatManager.getHandleConversationType();
            sendMessageData.get(0).setContent(1); //科研助手默认高级智能体
            mRecyclerviewChatAdapter.addChatMessageList(sendMessageData);
            isFristSend = true;
            mSessionId = null;
            mLinkId = null;
            mAiChatManager.setIsNew();
            // Re-enables the send button and returns focus to the input field.
            mCustomChatBottomView.setCanSendStatus(true);
            mCustomChatBottomView.setFocusable();
        }

    }

    /**
     * 切换普通和高级
     */
    @Override
    public void onTitleBarRightSwitchListener() {
        // Before the first send, flips the mode number of the first welcome item and the adapter
        // between 1 and 2, so 1 becomes 2 and 2 becomes 1. After a send the welcome items are gone
        // and this does nothing.
        if (isFristSend) {
            List<AiChartMessageBean> chatMessageList = mRecyclerviewChatAdapter.getChatMessageList();
            int intValue = (int) chatMessageList.get(0).getContent();
            chatMessageList.get(0).setContent(intValue == 1 ? 2 : 1);
            mRecyclerviewChatAdapter.setCharactersType(intValue == 1 ? 2 : 1);
        }
    }

    //标题栏切换
    @Override
    public void onTitleBarSwitchListener(int functionId) {
        // Switches agent from the title bar. A running reply, an id not in the function map or the
        // already active id leaves everything unchanged; otherwise the per-agent setup below runs,
        // then the title and session are reset.
        if (!isCanSend) {
            ToastUtils.show("生成中不能切换");
            return;
        }
        // Ids missing from mFunctionIdToConversationType are ignored.
        Pair<Integer, String> roleType = mFunctionIdToConversationType.get(functionId);
        if (roleType == null) {
            return;
        }
        if (mCurrentConversationType == roleType.first) {
            return;
        }
        if (!isCanSend) {
            ToastUtils.show("生成中不能切换");
            return;
        }
        mCurrentConversationType = roleType.first;
        // The right title button is hidden first; only the case for agent 2 turns it on again.
        mCustomChatBottomView.setTitleRightShow(false);
        mAiChatManager.setCurrentConversationType(mCurrentConversationType);
        // Each case sets the input view's attachment, phone and function bar state for that agent
        // before its welcome items are added.
        switch (functionId) {
            case 110:
                mCustomChatBottomView.setShowAttachmentButton(false);
                mCustomChatBottomView.setSettingPhone(false);
                mCustomChatBottomView.setShowBottomFunctionView(true);
                mRecyclerviewChatAdapter.clearAllMessages();
                mRecyclerviewChatAdapter.clearAllViews(mRecyclerviewChat);
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                break;
            case 2:
                mCustomChatBottomView.setTitleRightShow(true);
                mCustomChatBottomView.setShowAttachmentButton(true);
                mRecyclerviewChatAdapter.clearAllMessages();
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                // The saved department choice defaults to 0 when absent. A value of 0 opens the
                // department picker, and picking a department shows the right title button.
                int choose = SPUtils.getInstance().getInt("choosing_department_type", 0);
                if (choose == 0) {
                    ChoosingDepartmentPopupWindow chooseCommendDepartmentPopupWindow = new ChoosingDepartmentPopupWindow(getActivity());
                    new XPopup.Builder(getActivity()).enableDrag(false).asCustom(chooseCommendDepartmentPopupWindow).show();
                    chooseCommendDepartmentPopupWindow.setListener(new ChoosingDepartmentPopupWindow.onListener() {
                        @Override
                        public void OnListener(int id) {
                            mCustomChatBottomView.setTitleRightShow(true);
                        }
                    });
                }
                break;
            case 8:
                mCustomChatBottomView.setShowAttachmentButton(false);
                mCustomChatBottomView.setSettingPhone(false);
                mCustomChatBottomView.setShowBottomFunctionView(false);
                mRecyclerviewChatAdapter.clearAllMessages();
                mRecyclerviewChatAdapter.clearAllViews(mRecyclerviewChat);
                List<AiChartMessageBean> sendMessageData = mAiChatManager.getHandleConversationType();
                sendMessageData.get(0).setContent(1); //科研助手默认高级智能体
                mRecyclerviewChatAdapter.addChatMessageList(sendMessageData);
                // Agent 8 has no translation, so the translation mode and its language bar are
                // turned off.
                isTranslation = false;
                mCustomChatBottomView.setShowResearchFunctionsEc(false);
                break;
            case 1:
                mCustomChatBottomView.setShowAttachmentButton(true);
                if (SystemUtil.isLogin()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "首次任务");
                    OkHttpUtils.build().postAsync(Urls.BASEURL + "user/activity38", map).setCallback(new OkHttpUtils.OkHttpCallback() {
                        @Override
                        public void onResponse(String json) {
                            SuccessBean success = JsonUtils.fromJsonSafe(json, SuccessBean.class);
                            if (success != null && success.getCode() == 38) {
                                XPopup.Builder builder = new XPopup.Builder(getActivity())
                                        .autoFocusEditText(false);
                                builder.asCustom(new OperationalActivitiesPopupWindow(getActivity(), 3)).show();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
                break;
            default:
                // The other agents (3, 6) also start from their own welcome bubble.
                mRecyclerviewChatAdapter.clearAllMessages();
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                break;
        }
        mAiChatHomeTitleBarView.setTitleText(roleType.second);
        // Every successful switch ends as a new conversation: no session, no link, and the manager
        // marked new, so the next message starts one.
        isFristSend = true;
        mSessionId = null;
        mLinkId = null;
        mAiChatManager.setIsNew();
        mCustomChatBottomView.updateInputLayout(false);
    }

    @Override
    public void onTitleBarEnterpriseRightListener() {

    }

    //输入框输入点击发送
    @Override
    public void onSendListener(String content) {
        // Text typed in the input view takes the same sendMessage path as events 1101 and 1105.
        sendMessage(content);
    }

    @Override
    public void onTemplateRefresh() {

    }

    @Override
    public void onPracticeSiteClick() {

    }

    @Override
    public void onStartPracticingClick() {

    }

    @Override
    public void onItemPPTClick(String attachment, String key) {

    }

    @Override
    public void onItemQuestionClick(String content) {

    }

    @Override
    public void onCancelTalking() {

    }

    @Override
    public void onIsTalking() {

    }

    //中英翻译取消按钮点击
    @Override
    public void onDisableTranslation() {
        // Turns translation off, so sendMessage sends the text without a prefix.
        isTranslation = false;
    }

    //切换翻译传递中英文值
    @Override
    public void onSwitchingTranslationType(boolean type) {
        // True picks the prefix asking for Chinese and false the one asking for English. It is
        // used only when translation is on and the agent is 110.
        this.isTranslationType = type;
    }

    //底部功能点击中英翻译   思维导图   查找原文
    @Override
    @Subscribe
    public void onBottomFunctionListener(int type) {
        // Handles the research assistant's shortcut buttons; refused while a reply is generating.
        if (!isCanSend) {
            ToastUtils.show("生成中不能使用");
            return;
        }
        switch (type) {
            // Translation mode shows the language bar in place of the function bar. sendMessage
            // then prefixes the text and turns the mode off after one message.
            case 0:
                mCustomChatBottomView.setShowResearchFunctionsEc(true);
                mCustomChatBottomView.setShowBottomFunctionView(false);
                isTranslation = true;
                break;
            case 2:
                // The find-original popup needs an existing session, so a new chat only shows a
                // toast.
                if (!StringUtils.isEmpty(mSessionId)) {
                    // With isRendering false, update drops 1059 reply events while the popup is
                    // open. onDismiss turns it back on and stores the popup's text in
                    // mOriginaContent for the next opening.
                    isRendering = false;
                    new XPopup.Builder(getActivity()).isViewMode(true)
                            .setPopupCallback(new XPopupCallback() {
                                @Override
                                public void onShow(BasePopupView popupView) {

                                }

                                @Override
                                public void onDismiss(BasePopupView popupView) {

                                    ResearchAssistantFunctionPopupWindow window = (ResearchAssistantFunctionPopupWindow) popupView;
                                    mOriginaContent = window.getOriginaContent();
                                    isRendering = true;
                                }

                                @Override
                                public void beforeDismiss(BasePopupView popupView) {

                                }

                                @Override
                                public boolean onBackPressed(BasePopupView popupView) {
                                    return false;
                                }


                                @Override
                                public void onCreated(BasePopupView popupView) {
                                }

                                @Override
                                public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

                                }

                                @Override
                                public void beforeShow(BasePopupView popupView) {

                                }

                                @Override
                                public void onClickOutside(BasePopupView popupView) {

                                }

                                @Override
                                public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

                                }
                            })
                            .asCustom(new ResearchAssistantFunctionPopupWindow(getActivity(), type, mSessionId, mOriginaContent))
                            .show();
                } else {
                    ToastUtils.show("请开始聊天");
                }

                break;
            // Mind map popup, with the same flow as type 2 but using mMidMapContent; here
            // isRendering is cleared in onCreated rather than before the popup is built.
            case 1:
                if (!StringUtils.isEmpty(mSessionId)) {
                    new XPopup.Builder(getActivity()).isViewMode(true).setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onShow(BasePopupView popupView) {

                        }

                        @Override
                        public void onDismiss(BasePopupView popupView) {

                            ResearchAssistantFunctionPopupWindow window = (ResearchAssistantFunctionPopupWindow) popupView;
                            mMidMapContent = window.getMidMapContent();
                            isRendering = true;
                        }

                        @Override
                        public void beforeDismiss(BasePopupView popupView) {

                        }

                        @Override
                        public boolean onBackPressed(BasePopupView popupView) {
                            return false;
                        }


                        @Override
                        public void onCreated(BasePopupView popupView) {
                            isRendering = false;
                        }

                        @Override
                        public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

                        }

                        @Override
                        public void beforeShow(BasePopupView popupView) {

                        }

                        @Override
                        public void onClickOutside(BasePopupView popupView) {

                        }

                        @Override
                        public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

                        }
                    }).asCustom(new ResearchAssistantFunctionPopupWindow(getActivity(), type, mSessionId, mMidMapContent)).show();
                } else {
                    ToastUtils.show("请开始聊天");
                }
                break;
        }
    }

    @Override
    public void onSelectPictureListener() {
        ContentValues values = new ContentValues();
        String photoName = "photo_" + TimeUtils.getNowMills();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates an empty MediaStore image entry named photo_ plus the current milliseconds, and
        // the camera writes the JPEG into this uri.
        mImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        mCameraResultLauncher.launch(mImageUri);
        // Resets the input view's attachment button as soon as the picker launches, before any
        // result comes back.
        mCustomChatBottomView.setResetUploadAttachmentButton();
    }

    @Override
    public void onSelectPhotosListener() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mFileResultLauncher.launch(intent);
        mCustomChatBottomView.setResetUploadAttachmentButton();
    }

    @Override
    public void onSelectFileListener() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {
                "image/*",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/pdf"
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        mFileResultLauncher.launch(intent);
        mCustomChatBottomView.setResetUploadAttachmentButton();
    }

    @Override
    public void onCallPhoneListener() {
        // The call popup needs the microphone. If the permission is already granted the popup
        // opens at once; otherwise the permission is requested, and the popup opens only when the
        // granted list contains it.
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getRecordAudioPermission())) {
            new XPopup.Builder(getContext())
                    .popupAnimation(PopupAnimation.ScrollAlphaFromRightBottom)
                    .animationDuration(500)
                    .enableDrag(false)
                    .asCustom(new AICallPhonePopupWindow(getContext(), this))
                    .show();
        } else {
            XXPermissions.with(getContext())
                    .permission(PermissionLists.getRecordAudioPermission())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                            if (grantedList.contains(PermissionLists.getRecordAudioPermission())) {
                                new XPopup.Builder(AiFragment.this.getContext())
                                        .popupAnimation(PopupAnimation.ScrollAlphaFromRightBottom)
                                        .animationDuration(500)
                                        .enableDrag(false)
                                        .asCustom(new AICallPhonePopupWindow(AiFragment.this.getContext(), AiFragment.this))
                                        .show();
                            } else {
                                // On denial, a dialog explains what the microphone is used for and
                                // can open the system permission settings page.
                                PermissionsAimDescribeDialog permissionsAimDescribeDialog = new PermissionsAimDescribeDialog(AiFragment.this.getActivity(), "访问手机麦克风", "用于与AI对话、聊天。");
                                permissionsAimDescribeDialog.setListener(new PermissionsAimDescribeDialog.onListener() {
                                    @Override
                                    public void OnListener() {
                                        XXPermissions.startPermissionActivity(AiFragment.this.getContext());
                                    }
                                });
                                permissionsAimDescribeDialog.show();
                            }
                        }
                    });
        }
    }

    //暂停生成控制点击
    @Override
    public void onPauseListener() {
        // Stops the running reply, then re-enables sending at once without waiting for the server.
        // isShowStopCanSend is set true, so a 1068 event writes the stopped bubble.
        stopSseReply();
        isShowStopCanSend = true;
        isCanSend = true;
        mCustomChatBottomView.setCanSendStatus(true);
        mCustomChatBottomView.setSendComplete(true);
    }


    //删除附件功能
    @Override
    public void onDeleteAttachmentsListenerListener() {
        // The deleted file's path, filetype and url leave the next message.
        mAttachmentsMap.remove("path");
        mAttachmentsMap.remove("filetype");
        mAttachmentsMap.remove("url");
    }

    @Override
    public void onDeepThinking(boolean active) {
        // Deep thinking adds reasoning=1 to the attachments, so every later message carries it
        // until it is turned off; sendMessage never removes it.
        if (active) {
            mAttachmentsMap.put("reasoning", 1);
            mCustomChatBottomView.setFocusable();
        } else {
            mAttachmentsMap.remove("reasoning");
        }
    }

    @Override
    public void onFileUploadSuccess(String fileUrl, Map<String, Object> attachments) {
        // Upload results are merged into mAttachmentsMap, overwriting keys already there, and then
        // the input view shows the upload as done.
        if (attachments != null && !attachments.isEmpty()) {
            mAttachmentsMap.putAll(attachments);
        }
        mCustomChatBottomView.setUploadSuccess();
    }

    /**
     * Sends one user message. On the first send it clears the welcome items; then it hides the
     * keyboard, clears the input, sets tools and the translation prefix, and builds the outgoing
     * bean. After sending it over SSE, it shows the user bubble and an empty reply bubble and
     * locks sending until the reply ends.
     */
    private void sendMessage(String messages) {
        // Nothing is sent while a reply is still streaming.
        if (!isCanSend) {
            return;
        }
        if (isFristSend) {
            // The welcome items are removed on the first message only.
            mRecyclerviewChatAdapter.clearAllMessages();
            isFristSend = false;
            mAiChatHomeTitleBarView.setNewChat(false);
            // Event 1091 is posted two seconds after the first message of a conversation.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EventMessageBean(1091));
                }
            }, 2000);
        }
        KeyboardUtils.hideSoftInput(getActivity()); //关闭键盘输入
        mCustomChatBottomView.setEditTextContent();//清空输入框
        mCustomChatBottomView.getEditText().clearFocus(); // 清除焦点
        // Agents 6 and 8 send that agent's selected library as tools when it is non-empty; every
        // other agent has tools removed. For 6 and 8, an earlier tools value stays when the
        // selection is now empty.
        if (mCurrentConversationType == 6 || mCurrentConversationType == 8) {
            if (mAiChatDataManager.getSelectionLibrary(mCurrentConversationType) != null && !mAiChatDataManager.getSelectionLibrary(mCurrentConversationType).isEmpty()) {
                mAttachmentsMap.put("tools", mAiChatDataManager.getSelectionLibrary(mCurrentConversationType));
            }
        } else {
            mAttachmentsMap.remove("tools");
        }
        String content = messages;
        if (mCurrentConversationType == 110) {
            //开启中英文翻译
            if (isTranslation) {
                // Example: with translation on and isTranslationType false, hello is sent as the
                // English-target prefix, a space and hello.
                if (isTranslationType) {
                    content = "翻译成中文" + " " + messages;
                } else {
                    content = "翻译成英文" + " " + messages;
                }
            }
        }
        AiChartMessageBean sendMessageData;
        // A fresh HashMap copy is passed, not mAttachmentsMap itself, so the delayed key removal
        // below does not touch the map handed to the manager.
        if (mAttachmentsMap != null && !mAttachmentsMap.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.putAll(mAttachmentsMap);
            sendMessageData = mAiChatManager.getSendMessageData(mSessionId, 1, mCurrentConversationType, content, mAiChatManager.getIsNew(), map);
        } else {
            sendMessageData = mAiChatManager.getSendMessageData(mSessionId, 1, mCurrentConversationType, content, mAiChatManager.getIsNew());
        }
        // The bean is sent first with the prefixed text. Its content is then replaced by the raw
        // input, so the user's bubble shows what was typed without the translation prefix.
        mSseClient.sendMessage(sendMessageData);
        sendMessageData.setContent(messages);
        mRecyclerviewChatAdapter.addChatMessageList(sendMessageData);
        // The empty reply bubble that incoming chunks refresh or replace. The manager is then
        // marked not new, so later messages join this conversation.
        mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getSendMessageData(0, mCurrentConversationType, "", mAiChatManager.getIsNew()));
        mAiChatManager.setOldIsNew();
        // Locks sending and resets the input view: the attachment is reset, the function bar
        // replaces the language bar, and the translation flag and popup texts are cleared.
        isCanSend = false;
        mCustomChatBottomView.setCanSendStatus(false);   //重置能否发送状态
        mCustomChatBottomView.setSendComplete(false);  //重置发送完成开关状态
        mCustomChatBottomView.setResetExternalResetAttachment(); //重置外部上下文
        mCustomChatBottomView.setShowResearchFunctionsEc(false);
        mCustomChatBottomView.setShowBottomFunctionView(true);
        isTranslation = false;
        mOriginaContent = "";
        mMidMapContent = "";
        // One second later the upload keys leave the map, so the file goes with this message only;
        // reasoning and tools stay.
        if (mAttachmentsMap != null && !mAttachmentsMap.isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mAttachmentsMap.containsKey("path")) {
                    mAttachmentsMap.remove("path");
                }
                if (mAttachmentsMap.containsKey("filetype")) {
                    mAttachmentsMap.remove("filetype");
                }
                if (mAttachmentsMap.containsKey("url")) {
                    mAttachmentsMap.remove("url");
                }
            }, 1000);
        }
        autoScroll(); //发送信息，自动滚动
    }

    /**
     * Cleared while a research function popup is open; update ignores 1059 reply events while it
     * is false.
     */
    boolean isRendering = true;

    /**
     * Runs on the main thread for every EventMessageBean and branches on its id. Several branches
     * change the same session fields that sendMessage and the title bar callbacks use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) {
        switch (messageEvent.getId()) {
            case 1001:
                // Events 1001 and 1000 set the title bar's login state; 1000 also resets the chat
                // to the active agent's welcome items as a new conversation.
                mAiChatHomeTitleBarView.setLogin(true);
                break;
            case 1000:
                mAiChatHomeTitleBarView.setLogin(false);
                mRecyclerviewChatAdapter.clearAllMessages();
                mAiChatManager.setCurrentConversationType(mCurrentConversationType);
                mAiChatHomeTitleBarView.setTitleText(AIChatManager.getTitleForFunctionId(mCurrentConversationType));
                mCustomChatBottomView.setTitleRightShow(false);
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                isFristSend = true;
                mSessionId = null;
                mLinkId = null;
                mAiChatManager.setIsNew();
                mCustomChatBottomView.setCanSendStatus(true);
                break;
            case 1089:
                mCustomChatBottomView.setBottomTextView(messageEvent.getMessage());
                break;
            case 1101:   //底部提问拼接
                // The appended question is sent only for a logged-in user; otherwise the event is
                // dropped.
                if (isLogin()) {
                    sendMessage(messageEvent.getMessage());
                }
                break;
            case 1084: //首页提问切换到智能体
                // Event 1084 switches to agent 6 unless it is already active or a reply is
                // running. It resets the chat like a title bar switch, but sets the title directly
                // rather than reading it from the function map.
                if (mCurrentConversationType == 6) {
                    ToastUtils.show("已在当前页");
                    return;
                }
                if (!isCanSend) {
                    ToastUtils.show("生成中不能切换");
                    return;
                }
                mCustomChatBottomView.setShowAttachmentButton(false);
                mCustomChatBottomView.setSettingPhone(false);
                mCurrentConversationType = 6;
                mAiChatManager.setCurrentConversationType(6);
                mRecyclerviewChatAdapter.clearAllMessages();
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                mAiChatHomeTitleBarView.setTitleText("循证智能体");
                isFristSend = true;
                mSessionId = null;
                mLinkId = null;
                mAiChatManager.setIsNew();
                break;
            case 1069:
                if (messageEvent.getObject() != null) {
                    AiChartMessageBean mChatMessageBean = (AiChartMessageBean) messageEvent.getObject();
                    // Event 1069 resends the message bean carried by the event, with its own
                    // messageId and attachment. The bean itself becomes the user bubble, followed
                    // by an empty reply bubble.
                    AiChartMessageBean outgoingMessage = mAiChatManager.getSendMessageData(mChatMessageBean.getMessageId(), 1, mCurrentConversationType, (String) mChatMessageBean.getContent(), mAiChatManager.getIsNew(), mChatMessageBean.getAttachment());
                    mSseClient.sendMessage(outgoingMessage);
                    mAiChatManager.setOldIsNew();
                    mRecyclerviewChatAdapter.addChatMessageList(mChatMessageBean);
                    mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getSendMessageData(0, mCurrentConversationType, "", mAiChatManager.getIsNew()));
                    isCanSend = false; //处理能否可以发送
                    mCustomChatBottomView.setCanSendStatus(false);
                    mCustomChatBottomView.updateInputLayout(false); //处理外部输入框不动
                    mCustomChatBottomView.setResetExternalResetAttachment(); //重置外部上下文
                    autoScroll(); //发送信息，自动滚动
                }
                break;
            case 1105:
                // Event 1105 carries a target function id as its object and sends the text only
                // when that agent is active; otherwise the text is dropped.
                int targetFunctionId = (int) messageEvent.getObject();
                if (targetFunctionId == mCurrentConversationType) {
                    sendMessage(messageEvent.getMessage());
                }
                break;
            case 1063:
                // Event 1063 sets the link id that the next stop request uses.
                mLinkId = messageEvent.getMessage();
                break;
            case 1064:   //刷新聊天数据
                // Any running reply is stopped before the loaded session replaces the chat; a
                // finished one keeps its text.
                if (!isCanSend) stopSseReply();
                // The session id comes from the event object and the agent from its messages
                // field. The chat is cleared right away, and the history arrives later through the
                // callback.
                isFristSend = false;
                isShowStopCanSend = false;
                mSessionId = (String) messageEvent.getObject();
                mCurrentConversationType = messageEvent.getMessages();
                mAiChatManager.setOldIsNew();
                mRecyclerviewChatAdapter.clearAllMessages();
                mAiChatManager.getChatDetailBySessionId(mSessionId, new AIChatManager.Callback() {
                    @Override
                    public void onResult(List<AiChartMessageBean> chatMessageBeans) {
                        // The callback replaces chatMessageList with the loaded list and hands it
                        // to the adapter, so the fragment and the adapter then hold the same list.
                        chatMessageList = chatMessageBeans;
                        mRecyclerviewChatAdapter.setChatMessageList(chatMessageList);
                    }
                });
                mCustomChatBottomView.setFocusable();
                mAiChatManager.setCurrentConversationType(mCurrentConversationType);
                // Only agent 2 shows the right title button; agent 6 gets a fixed title and the
                // others get the manager's title.
                if (mCurrentConversationType == 2) {
                    mCustomChatBottomView.setTitleRightShow(true);
                } else {
                    mCustomChatBottomView.setTitleRightShow(false);
                }
                if (mCurrentConversationType == 6) {
                    mAiChatHomeTitleBarView.setTitleText("循证智能体");
                } else {
                    mAiChatHomeTitleBarView.setTitleText(mAiChatManager.getTitle());
                }
                mAiChatHomeTitleBarView.setSelectAgent(mCurrentConversationType);
                mAiChatHomeTitleBarView.setNewChat(false);
                break;
            case 1065:   //刷新聊天
                // Event 1065 resets to the active agent's welcome items as a new conversation,
                // without touching isCanSend.
                mRecyclerviewChatAdapter.clearAllMessages();
                mAiChatManager.setCurrentConversationType(mCurrentConversationType);
                mAiChatHomeTitleBarView.setTitleText(mAiChatManager.getTitle());
                mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getHandleConversationType());
                isFristSend = true;
                mSessionId = null;
                mLinkId = null;
                mAiChatManager.setIsNew();
                break;
            case 1066:  //sseid刷新
                // Event 1066 carries call minutes in its messages field and shows the duration
                // popup below the title bar, offset by the title bar height plus the status bar
                // height plus 10 dp.
                int callMinutes = messageEvent.getMessages();
                XPopup.Builder builder = new XPopup.Builder(getActivity())
                        .hasShadowBg(false)
                        .hasBlurBg(true)
                        .isClickThrough(true)
                        .popupAnimation(PopupAnimation.TranslateAlphaFromTop)
                        .dismissOnTouchOutside(false)
                        .isLightStatusBar(true)
                        .isCenterHorizontal(true)
                        .offsetY(mAiChatHomeTitleBarView.getHeight() + BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(10));
                builder.asCustom(new CallDurationPopupWindow(getActivity(), callMinutes)).show();

                break;
            case 1059:    //接业务一封装收数据
                // Reply chunks are dropped for a new chat, while a research popup is open, and
                // when the object is a WSResponseBean. Messages past those checks set mLinkId
                // before the type filters below, so even a dropped type updates it.
                if (isFristSend) {
                    return;
                }
                if (!isRendering) {
                    return;
                }
                if (messageEvent.getObject() instanceof WSResponseBean) {
                    return;
                }
                chatMessageBean = (AiChartMessageBean) messageEvent.getObject();
                if (chatMessageBean == null) {
                    return;
                }
                mLinkId = chatMessageBean.getLinkId();
                int functionId = chatMessageBean.getFunctionId();
                if (chatMessageBean.getMessageType() == 999) {//会员状态更新
                    return;
                }
                if (chatMessageBean.getMessageType() == 24) {//推荐病例
                    return;
                }
                if (chatMessageBean.getFunctionId() == 117) {//默认推荐套餐
                    return;
                }
                // Besides these judgement types, message types 999 and 24, functionId 117 and any
                // message for another agent are also dropped.
                if (chatMessageBean.getMessageType() == 25 //方证研判
                        || chatMessageBean.getMessageType() == 26 //经方说明书研判
                        || chatMessageBean.getMessageType() == 27 //中成药药品说明书研判
                        || chatMessageBean.getMessageType() == 31 //西药类
                        || chatMessageBean.getMessageType() == 32 //疾病考试题
                        || chatMessageBean.getMessageType() == 33 //疾病考试题规则说明
                ) {//临床研判

                    return;
                }
                if (functionId != mCurrentConversationType) {
                    return;
                }
                // Types 8, 38 and 47 carry answer text. A type 8 last item is updated in place;
                // otherwise a new type 8 bubble is added with the text. Each chunk also sets
                // mSessionId from its messageId.
                if (chatMessageBean.getMessageType() == 8
                        || chatMessageBean.getMessageType() == 38
                        || chatMessageBean.getMessageType() == 47) {
                    AiChartMessageBean lastMessage = mRecyclerviewChatAdapter.getLastMessage();
                    if (lastMessage != null && lastMessage.getMessageType() == 8) {
                        mRecyclerviewChatAdapter.notifyLastItem(chatMessageBean);
                    } else {
                        mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getSendMessageData(0, mCurrentConversationType, 8, String.valueOf(chatMessageBean.getContent())));
                    }
                    mSessionId = chatMessageBean.getMessageId();
                    // The stop tag ends the answer. Evidence filtering runs only when an evidence
                    // list or an entity result was received for it.
                    if (((String) chatMessageBean.getContent()).equals(stopTag)) {
                        boolean hasEvidence = mWsResponseEvidenceAgentsListBeanList != null && !mWsResponseEvidenceAgentsListBeanList.isEmpty();
                        boolean hasEntities = mEntityRecognitionBean != null;
                        if (hasEvidence || hasEntities) {
                            // The answer text is read from the last message fetched before this
                            // chunk was applied.
                            String answerText = (String) lastMessage.getContent();
                            List<String> linkTargets = new ArrayList<>();
                            // 提取 Markdown 链接中的目标地址
                            Pattern pattern = Pattern.compile("\\[.*?]\\((.*?)\\)");
                            // Collects the target of every Markdown link. For example, [1](a)
                            // [2](a) [3](b) gives a, a, b, which the distinct step and the set
                            // reduce to a and b.
                            Matcher matcher = pattern.matcher(answerText);
                            while (matcher.find()) {
                                linkTargets.add(matcher.group(1)); // 提取第一个捕获组
                            }
                            List<String> newList = linkTargets.stream().distinct().collect(Collectors.toList()); //循证角标去重复
                            Set<String> hashSet = new HashSet<>(newList);
                            // Keeps only the evidence entries that the answer actually links to. A
                            // DataBean survives if any of its match sentences has an id in the
                            // link set. A list bean whose data ends up empty is removed from the
                            // list. An entity result without an evidence list has nothing to filter.
                            Iterator<WSResponseEvidenceAgentsListBean> iterator = hasEvidence
                                    ? mWsResponseEvidenceAgentsListBeanList.iterator() : Collections.emptyIterator();
                            while (iterator.hasNext()) {
                                WSResponseEvidenceAgentsListBean bean = iterator.next();
                                List<WSResponseEvidenceAgentsListBean.DataBean> data = bean.getData();
                                List<WSResponseEvidenceAgentsListBean.DataBean> newData = new ArrayList<>();
                                for (WSResponseEvidenceAgentsListBean.DataBean dataBean : data) {
                                    boolean matchFound = false;
                                    for (WSResponseEvidenceAgentsListBean.DataBean.MatchSentencesBean matchSentencesBean : dataBean.getMatch_sentences()) {
                                        if (hashSet.contains(matchSentencesBean.getId())) {
                                            matchFound = true;
                                            break; // 只要找到一个匹配项即可
                                        }
                                    }
                                    if (matchFound) {
                                        newData.add(dataBean); // 仅添加匹配的 DataBean
                                    }
                                }
                                // 更新 WSResponseEvidenceAgentsListBean 的 data
                                if (newData.isEmpty()) {
                                    iterator.remove(); // 使用迭代器删除元素
                                } else {
                                    bean.setData(newData); // 更新 data
                                }
                            }
                            // The filtered evidence and the entity result go into the answer's
                            // attachment, a type 50 item with the evidence follows, and both
                            // fields are cleared for the next answer.
                            lastMessage.setAttachment(new ContentAttachmentBean(mWsResponseEvidenceAgentsListBeanList, mEntityRecognitionBean));
                            mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getSendMessageData(4, mCurrentConversationType, 50, mWsResponseEvidenceAgentsListBeanList));
                            mWsResponseEvidenceAgentsListBeanList = null;
                            mEntityRecognitionBean = null;
                        }
                        if (mListQuestionTemplate != null && !mListQuestionTemplate.isEmpty()) {
                            // Question templates are shown as a type 62 item after the answer,
                            // then dropped.
                            mRecyclerviewChatAdapter.addChatMessageList(mAiChatManager.getSendMessageData(62, mCurrentConversationType, 62, mListQuestionTemplate));
                            mListQuestionTemplate = null;
                        }
                        // For types 8, 38 and 47, only the stop tag re-enables sending.
                        isCanSend = true;   //处理能否可以发送
                        mCustomChatBottomView.setCanSendStatus(true);
                        mCustomChatBottomView.setSendComplete(true);
                    }
                } else if (chatMessageBean.getMessageType() == 28) {
                    // Type 28 refreshes the last item when the content is the success text. The
                    // other completion text is rewritten to the success text before the refresh,
                    // and it also re-enables sending.
                    if (chatMessageBean.getContent().equals("成功")) {
                        mRecyclerviewChatAdapter.refreshLastItem(chatMessageBean);
                    } else if (chatMessageBean.getContent().equals("数据发送完成")) {//第二次方案
                        chatMessageBean.setContent("成功");
                        mRecyclerviewChatAdapter.refreshLastItem(chatMessageBean);
                        isCanSend = true;
                        mCustomChatBottomView.setCanSendStatus(true);
                        mCustomChatBottomView.setSendComplete(true);
                    }
                } else if (chatMessageBean.getMessageType() == 7) {//数据发送完成
                    // Type 7 refreshes the last item and unlocks sending.
                    mRecyclerviewChatAdapter.refreshLastItem(chatMessageBean);
                    isCanSend = true;   //处理能否可以发送
                    mCustomChatBottomView.setCanSendStatus(true);
                    mCustomChatBottomView.setSendComplete(true);
                } else if (chatMessageBean.getMessageType() == 49) {
                    mRecyclerviewChatAdapter.EVIDENCErefreshLastItem(chatMessageBean);
                } else if (chatMessageBean.getMessageType() == 50) {
                    // Type 50 copies the evidence list and stores the sum of each group's number
                    // on the last message; for example, groups of 3 and 5 give 8.
                    mWsResponseEvidenceAgentsListBeanList = new ArrayList<>();
                    mWsResponseEvidenceAgentsListBeanList.addAll((List<WSResponseEvidenceAgentsListBean>) chatMessageBean.getContent());
                    if (mWsResponseEvidenceAgentsListBeanList != null && !mWsResponseEvidenceAgentsListBeanList.isEmpty()) {
                        // 计算总数量
                        int totalNumber = 0;
                        for (int i = 0; i < mWsResponseEvidenceAgentsListBeanList.size(); i++) {
                            totalNumber += mWsResponseEvidenceAgentsListBeanList.get(i).getNumber();
                        }
                        AiChartMessageBean lastMessage = mRecyclerviewChatAdapter.getLastMessage();
                        lastMessage.setAttachment(totalNumber);
                        mRecyclerviewChatAdapter.EVIDENCErefreshLastItem(lastMessage);
                    }
                } else if (chatMessageBean.getMessageType() == 57) {
                    // Type 57 marks entity names in the answer only when the last item is an
                    // answer bubble, and keeps the entity result for when the stop tag arrives.
                    if (mRecyclerviewChatAdapter.getLastMessage().getMessageType() == 8) {
                        mEntityRecognitionBean = (EntityRecognitionBean) chatMessageBean.getContent();
                        String content = (String) mRecyclerviewChatAdapter.getLastMessage().getContent();
                        // 拼接标记内容
                        String markedContent = buildMarkedContent(content, mEntityRecognitionBean);
                        if (mRecyclerviewChatAdapter.getChatMessageList().get(mRecyclerviewChatAdapter.getChatMessageList().size() - 1).getMessageType() == 8) {
                            AiChartMessageBean lastItem = mRecyclerviewChatAdapter.getChatMessageList().get(mRecyclerviewChatAdapter.getChatMessageList().size() - 1);
                            lastItem.setContent(markedContent);
                            mRecyclerviewChatAdapter.notifyLastItem(lastItem);
                        } else if (mRecyclerviewChatAdapter.getChatMessageList().get(mRecyclerviewChatAdapter.getChatMessageList().size()).getMessageType() == 8) {
                            AiChartMessageBean lastItem = mRecyclerviewChatAdapter.getChatMessageList().get(mRecyclerviewChatAdapter.getChatMessageList().size());
                            lastItem.setContent(markedContent);
                            mRecyclerviewChatAdapter.notifyLastItem(lastItem);
                        }
                    }
                } else if (chatMessageBean.getMessageType() == 62) {//研究助理，问题模板
                    // Type 62 content is JSON array text. Each object's question field is kept and
                    // objects without one are skipped; for example, an object with question A plus
                    // an object without a question gives the list [A].
                    String string = (String) chatMessageBean.getContent();
                    JsonArray jsonArray = new JsonParser().parse(string).getAsJsonArray();
                    mListQuestionTemplate = new ArrayList<>();
                    for (JsonElement jsonElement : jsonArray) {
                        JsonObject questionObj = jsonElement.getAsJsonObject();
                        if (questionObj.has("question")) {
                            mListQuestionTemplate.add(questionObj.get("question").getAsString());
                        }
                    }
                } else if (chatMessageBean.getMessageType() == 1001) {
                    // Type 1001 carries the model's thinking text.
                    AiChartMessageBean lastMessage = mRecyclerviewChatAdapter.getLastMessage();
                    //更新思考属性
                    if (lastMessage.getFunctionType() != 1001) {
                        // 如果需要更新为 BOT THINK 类型 则移除原有的占位气泡，之后再添加新的消息
                        mRecyclerviewChatAdapter.removeLastItem();
                        AiChartMessageBean mChatMessageBean = mAiChatManager.getSendMessageData(mSessionId, 1001, mCurrentConversationType, (String) chatMessageBean.getContent(), mAiChatManager.getIsNew());
                        mRecyclerviewChatAdapter.addChatMessageList(mChatMessageBean);
                    } else {
                        // 更新现有的消息
                        lastMessage.setContent((String) lastMessage.getContent() + "\n" + chatMessageBean.getContent());
                        // Later thinking chunks are joined with a newline, and the payload lets
                        // the adapter rebind only the thinking part of the last item.
                        int position = mRecyclerviewChatAdapter.getItemCount() - 1;
                        mRecyclerviewChatAdapter.notifyItemChanged(position, RecyclerviewChatAdapter.PAYLOAD_THINKING_UPDATE);
                    }

                } else {
                    // Any other type refreshes the last item and sets the input view to sendable.
                    mRecyclerviewChatAdapter.refreshLastItem(chatMessageBean);
                    mCustomChatBottomView.setCanSendStatus(true);   //处理能否可以发送
                    mCustomChatBottomView.setSendComplete(true);
                }
                autoScroll(); //发送信息，自动滚动
                break;
            case 1068: //暂停生成
                // Event 1068 is ignored when the last received reply came from another agent.
                if (chatMessageBean != null && chatMessageBean.getFunctionId() != mCurrentConversationType) {
                    return;
                }
                if (isShowStopCanSend) {
                    // After 200 ms, if the last entry of chatMessageList holds text, it is shown
                    // as stopped: abc becomes abc followed by endTag, and empty text becomes
                    // endTag alone. Sending is unlocked even when the content is not text.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AiChartMessageBean mChatMessageBean = chatMessageList.get(chatMessageList.size() - 1);
                            if (mChatMessageBean.getContent() instanceof String) {
                                String content = (String) mChatMessageBean.getContent();
                                if (!StringUtils.isEmpty(content)) {
                                    content += endTag;
                                } else {
                                    content = endTag;
                                }
                                AiChartMessageBean stoppedReply = mAiChatManager.getSendMessageData(0, mCurrentConversationType, "", "", content, mAiChatManager.getIsNew(), null);
                                stoppedReply.setStop(true);
                                mRecyclerviewChatAdapter.refreshLastItem(stoppedReply);
                            }
                            isCanSend = true;   //处理能否可以发送
                            mCustomChatBottomView.setCanSendStatus(true);
                            mCustomChatBottomView.setSendComplete(true);
                            autoScroll(); //发送信息，自动滚动
                        }
                    }, 200);
                }
                // Set true after every 1068 event, so a false value makes only one stop bubble be
                // skipped.
                isShowStopCanSend = true;
                break;
        }
    }

    /**
     * Stops the running reply. With a link id, the server is asked to stop and the bubble is
     * updated after that succeeds; without one, the last item is replaced locally at once.
     */
    private void stopSseReply() {
        // The bubble being stopped; a chat loaded or cleared meanwhile no longer holds it.
        AiChartMessageBean stoppedMessage = mRecyclerviewChatAdapter.getLastMessage();
        if (!StringUtils.isEmpty(mLinkId)) {
            // The stop request sends the link id, the session id and the active agent id.
            OkHttpUtil.stopSseReply(mLinkId, mSessionId, mCurrentConversationType, new NetworkCallback() {
                @Override
                public void onSuccess(Object o) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 300 ms after the stop succeeds. The end tag is appended only if
                            // it is not already there, so repeated stops do not stack it, and only
                            // while the stopped chat is still shown.
                            AiChartMessageBean lastMessage = mRecyclerviewChatAdapter.getLastMessage();
                            boolean sameChat = mRecyclerviewChatAdapter.getChatMessageList().contains(stoppedMessage);
                            if (sameChat && lastMessage.getContent() instanceof String) {
                                String content = (String) lastMessage.getContent();
                                if (!StringUtils.isEmpty(content)) {
                                    if (!content.endsWith(endTag)) {
                                        content += endTag;
                                    }
                                } else {
                                    content = endTag;
                                }
                                lastMessage.setContent(content);
                                lastMessage.setStop(true);
                                mRecyclerviewChatAdapter.refreshLastItem(lastMessage);
                            } else if (sameChat && lastMessage.getMessageType() == 49) {
                                // A type 49 evidence item is replaced with a new bubble carrying
                                // the agent's title, head url and endTag.
                                AiChartMessageBean stoppedReply = mAiChatManager.getSendMessageData(0, mCurrentConversationType, mAiChatManager.getTitle(), AIChatManager.getHeadUrl(mCurrentConversationType), endTag, mAiChatManager.getIsNew(), null);
                                stoppedReply.setStop(true);
                                mRecyclerviewChatAdapter.refreshLastItem(stoppedReply);
                            }
                            isCanSend = true;   //处理能否可以发送
                            mCustomChatBottomView.setCanSendStatus(true);
                            autoScroll(); //发送信息，自动滚动
                        }
                    }, 300);
                    // The client cancels the link right after the stop succeeds, before the
                    // delayed bubble update runs.
                    mSseClient.CancelLinks(mLinkId);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            // Without a link id there is nothing to stop on the server. The last incoming bean, or
            // a new one, is turned into a type 1 message holding endTag and shown at once in place
            // of the last item.
            if (chatMessageBean == null) {
                chatMessageBean = new AiChartMessageBean();
            }
            chatMessageBean.setFunctionType(0);
            chatMessageBean.setMessageType(1);
            chatMessageBean.setContent(endTag);
            chatMessageBean.setStop(true);

            mRecyclerviewChatAdapter.refreshLastItem(chatMessageBean);
            isCanSend = true;   //处理能否可以发送
            mCustomChatBottomView.setCanSendStatus(true);
            autoScroll(); //发送信息，自动滚动
        }
    }

    /**
     * Example with MAX_SIZE 4: [A3, B6, C8, D2] plus E6 gives [E6, A3, C8, D2], because B6 shares
     * functionId 6. Adding F110 then gives [F110, E6, A3, C8, D2], which is trimmed to [F110, E6,
     * A3, C8].
     */
    public void insertHistoryUsageBean(HistoryUsageAssistantBean historyUsageAssistantBean) {
        if (historyUsageAssistantBean == null) return; // 防止空值插入
        // 遍历列表查找是否有相同的functionId
        for (int i = 0; i < historyUsageAssistantBeanList.size(); i++) {
            // Only the first entry with the same functionId is removed. The field is only filled
            // through this method, so there is never more than one entry per id.
            if (historyUsageAssistantBeanList.get(i).getFunctionId() == historyUsageAssistantBean.getFunctionId()) {
                // 如果找到相同的functionId，移除该元素
                historyUsageAssistantBeanList.remove(i);
                break; // 找到后跳出循环，避免不必要的遍历
            }
        }
        // 在列表开头插入新元素
        historyUsageAssistantBeanList.add(0, historyUsageAssistantBean);
        // 确保列表大小不超过最大限制
        trimToMaxSize();
    }

    /**
     * The parameter shadows the field: the loop reads the parameter and insertHistoryUsageBean
     * writes the field. Items are inserted in order, so the last item of the input ends up first.
     */
    public void insertHistoryUsageBeans(List<HistoryUsageAssistantBean> historyUsageAssistantBeanList) {
        if (historyUsageAssistantBeanList == null || historyUsageAssistantBeanList.isEmpty()) return; // 防止空输入
        // 批量插入每个元素
        for (HistoryUsageAssistantBean bean : historyUsageAssistantBeanList) {
            insertHistoryUsageBean(bean);
        }
    }

    private void trimToMaxSize() {
        // 如果列表大小超过MAX_SIZE，移除末尾的元素
        while (historyUsageAssistantBeanList.size() > MAX_SIZE) {
            // Drops from the end, where the oldest entries sit.
            historyUsageAssistantBeanList.remove(historyUsageAssistantBeanList.size() - 1);
        }
    }

    private void initScrollBehavior() {
        // 监听触摸事件，按下或滑动时关闭键盘
        mNestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Hides the keyboard on every press or drag over the scroll view; returning false lets
            // the scroll go on.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    KeyboardUtils.hideSoftInput(getActivity()); //关闭键盘输入
                }
                return false;
            }
        });
    }

    private void updateArrowVisibility() {
        // Does nothing before the arrow view has been found; otherwise the arrow shows only while
        // auto scroll is off.
        if (mArrowView == null) return;
        if (isAutoScrollEnabled) {
            mArrowView.setVisibility(View.GONE);
        } else {
            mArrowView.setVisibility(View.VISIBLE);
        }
    }

    public void autoScroll() {
        // Waits for the next layout pass so newly added items are measured, then smooth scrolls to
        // the bottom of the scroll view's first child. The listener removes itself, so each call
        // scrolls once.
        mNestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mNestedScrollView.smoothScrollTo(0, mNestedScrollView.getChildAt(0).getBottom());
                mNestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 移除监听
            }
        });
    }

    // 为病名和药品添加 ID 标记
    public static String buildMarkedContent(String content, EntityRecognitionBean entity) {
        // Null or empty content and a null entity return the content unchanged. Diseases are
        // marked first, then drugs, and String.replace marks every occurrence; for example, a drug
        // name that appears twice with drug id 5 gets the drug marker with 5 after both
        // occurrences.
        if (TextUtils.isEmpty(content) || entity == null) {
            return content;
        }
        // 标记病名
        if (entity.getDiseases() != null) {
            for (EntityRecognitionBean.DiseasesBean disease : entity.getDiseases()) {
                String diseaseName = disease.getDisease_name();
                if (!TextUtils.isEmpty(diseaseName) && content.contains(diseaseName)) {
                    // 在病名后拼接标记
                    content = content.replace(diseaseName, diseaseName + "[^疾病" + disease.getId() + "]");
                }
            }
        }
        // 标记药品
        if (entity.getDrugs() != null) {
            for (EntityRecognitionBean.DrugsBean drug : entity.getDrugs()) {
                String medName = drug.getMed_name();
                if (!TextUtils.isEmpty(medName) && content.contains(medName)) {
                    // 在药品后拼接标记
                    content = content.replace(medName, medName + "[^药品" + drug.getId() + "]");
                }
            }
        }
        return content;
    }
}

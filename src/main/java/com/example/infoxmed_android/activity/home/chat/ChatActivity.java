/*
 * Runs one AI chat conversation screen. initData builds the message list, adapter, input view and
 * title from a ChatDataManager, then fetches prompt examples, which in turn may auto-send the
 * intent's text and load the saved history. Replies and workflow results arrive as EventBus events
 * handled on the main thread by update, whose cases append cards, replace the last card or unlock
 * input. The isCanSend flag works as a send lock: sending paths set it false, while stopSseReply,
 * some restored history states and a few reply types set it back to true. mSessionId, mLinkId and
 * sendContent are shared by these handlers, and the literature selection, language and time range
 * saved by the PPT and search events are reused by later regenerate events.
 */
package com.example.infoxmed_android.activity.home.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.App;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.DocumentPPTActivity;
import com.example.infoxmed_android.adapter.home.chat.ChatAdapter;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.bean.home.ai.WorkFlowTaskBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.example.infoxmed_android.manager.AppThreadManager;
import com.example.infoxmed_android.manager.chat.ChatDataManager;
import com.example.infoxmed_android.manager.chat.GlobalTimerManager;
import com.example.infoxmed_android.manager.chat.NewChatActivityManager;
import com.example.infoxmed_android.net.OkHttpUtil;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.example.infoxmed_android.weight.edittext.CustomChatEditTextBottomView;
import com.example.infoxmed_android.weight.popupwindow.ParameterPPTPopupWindow;
import com.example.infoxmed_android.weight.view.FloatDotView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.ChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity
        implements View.OnClickListener, CustomChatEditTextBottomView.onChatBottomListener, OnAiItemClickListener {

    private RelativeLayout mTitleBar;
    public TextView mTvTitleText;
    private ImageView mTitleLeftIcon;
    private ImageView ivDocument;

    /**
     * Reusable request parameters for getInstructionExample; it is cleared before each fill so
     * keys from an earlier request never carry over.
     */
    private HashMap<String, Object> map = new HashMap<>();

    private NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerviewChat;
    private ChatAdapter mChatAdapter;

    /**
     * The initial value is replaced in initData by ChatDataManager's list before the adapter is
     * built; getInstructionExample and refreshSseReply read it to check the size and the last
     * card, while additions go through mChatAdapter.
     */
    private List<ChartMessageBean> mChatMessageList = new ArrayList<>();
    private CustomChatEditTextBottomView mCustomChatBottomView;

    private NewChatActivityManager mAiChatActivityManager;

    /**
     * Send lock for this screen. It is false from the moment a message or generate request is
     * added until stopSseReply, a finishing reply type or restored history sets it back to true.
     * While it is false, typed sends and question clicks are dropped, and the 1061, 1052 and 1074
     * events show a toast instead. It is distinct from App.isCanSend, which only case 1081 checks.
     */
    public boolean isCanSend = true;

    /**
     * Text of the last sendMessage call, passed back into getSendMessageData when reply cards and
     * stopped cards are built; it is not cleared after a reply.
     */
    private String sendContent;
    /**
     * Stream link id, updated by 1059 responses, by event 1063 and by non-empty ids in 1077
     * results. stopSseReply uses it to cancel the local link and, when non-empty, to ask the
     * server to stop.
     */
    private String mLinkId;
    /**
     * Message type of the latest 1059 response; onDestroy reads it to decide whether a stream must
     * be stopped.
     */
    private int messageType;
    private ChatSSEClient mSseClient;
    /**
     * Set from each 1059 response or from the messageId of the second history item. While it is
     * null, onPauseListener skips its task cleanup for it.
     */
    public String mSessionId; // sessionId
    /**
     * Read once from ChatDataManager in initData. It selects the response branch, the title, the
     * avatar URL and the example request.
     */
    public int mCurrentConversationType; // 当前会话类型
    private String mTitleText; // 标题文本

    /**
     * Literature selection remembered from events 1052 and 1074 so that 1081, 1071 and 1078 can
     * rebuild docList from the same list.
     */
    private List<LiteratureBean.DataBean> documentList = new ArrayList<>();
    private Object attachment;
    /**
     * Text from the "chatContent" intent extra. It is sent automatically once the example request
     * finishes, if input is unlocked.
     */
    private String chatContent;
    /**
     * Document parameter map from createDocList. It is rebuilt by the PPT, search and regenerate
     * events and attached to the type 13 request card.
     */
    private HashMap<String, Object> docList;
    /**
     * Session id supplied by ChatDataManager in initData. It is used to load history, and
     * onPauseListener uses it to stop the global timer task and delete the saved workflow task.
     */
    private String mSId; // 会话 id
    private ChatDataManager mChatDataManager;
    /**
     * These defaults hold until a 1052 or 1074 event supplies the user's choice; 1081, 1071 and
     * 1078 pass the stored values to createDocList.
     */
    private String language = "chinese";
    private String searchContent;
    private int startTime = 0;
    private int endTime = 0;

    @Override
    public int intiLayout() {
        return R.layout.activity_video_top;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    @Override
    public void initView() {
        // 注册 EventBus
        EventBus.getDefault().register(this);
        mTitleBar = findViewById(R.id.title_bar);
        mTvTitleText = findViewById(R.id.title_text);
        mTitleLeftIcon = findViewById(R.id.title_leftIcon);
        mNestedScrollView = findViewById(R.id.nestedScrollView);
        mRecyclerviewChat = findViewById(R.id.recyclerviewChat);
        mCustomChatBottomView = findViewById(R.id.customAiEditTextView);

        ivDocument = findViewById(R.id.title_right);
        // Both the back icon and the document icon route to onClick, which switches on the view
        // id.
        mTitleLeftIcon.setOnClickListener(this);
        ivDocument.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 将状态栏高度添加到顶部 Margin 上
        BarUtils.addMarginTopEqualStatusBarHeight(mTitleBar);
        // The manager is created first because the conversation type, session id, initial list and
        // title all come from it.
        mChatDataManager = new ChatDataManager(this);
        mCurrentConversationType = mChatDataManager.getCurrentConversationType();

        // Conversation type 319 hides the document icon, so DocumentPPTActivity cannot be opened
        // from the title bar in that type.
        if (mCurrentConversationType == 319) {
            ivDocument.setVisibility(View.GONE);
        }
        // Only stored here; getInstructionExample sends it after the example card is added, or
        // after the example request fails.
        chatContent = getIntent().getStringExtra("chatContent");
        mSId = mChatDataManager.getSid();
        // 初始化聊天信息
        mChatMessageList = mChatDataManager.getHandleConversationType();
        // 初始化聊天管理器
        mAiChatActivityManager = new NewChatActivityManager(this, mCustomChatBottomView, mNestedScrollView);
        // The manager gets the NestedScrollView because that outer view, not the RecyclerView,
        // does the scrolling; nested scrolling on the RecyclerView is turned off below.
        mAiChatActivityManager.autoScroll();
        mAiChatActivityManager.initKeyboardListener();

        mCustomChatBottomView.setSendContentListener(this);
        // The adapter receives this activity as its OnAiItemClickListener, so question, PPT and
        // template-refresh clicks come back to the methods below.
        mChatAdapter = new ChatAdapter(this, mChatMessageList, this);
        // requireNonNull throws if the RecyclerView has no default animator. The
        // setItemAnimator(null) call that follows removes the animator anyway, so item changes are
        // not animated.
        Objects.requireNonNull(mRecyclerviewChat.getItemAnimator()).setChangeDuration(0);
        mRecyclerviewChat.setAdapter(mChatAdapter);
        mRecyclerviewChat.setItemAnimator(null);
        mRecyclerviewChat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A transparent 15dp divider, used only as vertical spacing between cards.
        mRecyclerviewChat.addItemDecoration(
                new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.color_00000000), ConvertUtils.dp2px(15)));
        mRecyclerviewChat.setNestedScrollingEnabled(false);

        // The title is reused as the name on the placeholder reply cards added by sendMessage,
        // 1061, 1052 and 1074.
        mTitleText = mChatDataManager.getTitleForFunctionId(mCurrentConversationType);
        mTvTitleText.setText(mTitleText);

        // Shared SSE client instance; stopSseReply cancels links through it.
        mSseClient = ChatSSEClient.getInstance();

        // Starts the load chain: examples first, then the optional auto-send, then history.
        getInstructionExample(mCurrentConversationType);
        setDisappearKeyboard(false);

        // 动态添加滚动监听器
        mRecyclerviewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 在滚动过程中刷新适配器
                recyclerView.post(() -> {
                    try {
                        mChatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("RecyclerViewUpdate", "刷新适配器错误", e);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_leftIcon:
                finish();
                break;
            case R.id.title_right:
                // 跳转到PPT文档页面
                IntentUtils.getIntents().Intent(this, DocumentPPTActivity.class, null);
                break;
        }
    }

    // 底部按钮监听
    @Override
    public void onSelectFileListener() {
        // 选择文件
    }

    @Override
    public void onSelectPictureListener() {
        // 选择照片
    }

    @Override
    public void onSelectPhotosListener() {
        // 选择相机
    }

    @Override
    public void onDeleteAttachmentsListenerListener() {
        // 删除文件
    }

    @Override
    public void onDeepThinking(boolean isDeepThinking) {
        // 思考模式
    }

    @Override
    public void onBottomFunctionListener(int position) {
        // 功能
    }

    @Override
    public void onSendListener(String content) {
        // 发送
        if (isCanSend) {
            sendMessage(content, false);
        }
    }

    @Override
    public void onPauseListener() {
        // 暂停的回调
        if (mSessionId != null) {
            // Runs as an AppThreadManager database task: it deletes the row, then reads back all
            // remaining tasks, which are passed to onComplete.
            AppThreadManager.getInstance().executeDbTask(() -> {
                App.getDatabase().MyDao().deleteWorkFlowTaskById(mSessionId);
                return App.getDatabase().MyDao().getAllWorkFlowTask();
            }, new AppThreadManager.DbCallback<List<WorkFlowTaskBean>>() {
                @Override
                public void onComplete(List<WorkFlowTaskBean> result) {
                    // Remaining tasks refresh the floating dot's count; a null or empty result
                    // dismisses the dot.
                    if (result != null && !result.isEmpty()) {
                        FloatDotView.instance.updateTaskCount(result);
                    } else {
                        FloatDotView.dismiss();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

        if (mSId != null) {
            // The timer task is stopped only if it is running, and before its row is deleted.
            if (GlobalTimerManager.getInstance().isTaskRunning(mSId)) {
                GlobalTimerManager.getInstance().stopTask(mSId);
            }
            AppThreadManager.getInstance().executeDbTask(() -> {
                App.getDatabase().MyDao().deleteWorkFlowTaskById(mSId);
                return App.getDatabase().MyDao().getAllWorkFlowTask();
            }, new AppThreadManager.DbCallback<List<WorkFlowTaskBean>>() {
                @Override
                public void onComplete(List<WorkFlowTaskBean> result) {
                    if (result != null && !result.isEmpty()) {
                        FloatDotView.instance.updateTaskCount(result);
                    } else {
                        FloatDotView.dismiss();
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

        // Reopens the app-wide flag that case 1081 checks. Only this method and the 1059 type 7
        // branch set it back to true.
        App.isCanSend = true;
        stopSseReply(true);
    }

    @Override
    public void onPracticeSiteClick() {
        // 实践
    }

    @Override
    public void onCancelTalking() {
        // 语音录制取消的回调
    }

    @Override
    public void onIsTalking() {
        // 录制中的回调
    }

    @Override
    public void onCallPhoneListener() {
    }

    @Override
    public void onItemPPTClick(String attachment, String key) {
        // ppt点击
    }

    @Override
    public void onItemQuestionClick(String content) {
        // 问题点击
        if (isCanSend) {
            sendMessage(content, true);
            mAiChatActivityManager.autoScroll();
        }
    }

    @Override
    public void onStartPracticingClick() {
        // 开始练习
    }

    @Override
    public void onTemplateRefresh() {
        // 刷新指令
        getInstructionExample(mCurrentConversationType);
    }

    /**
     * Appends two cards: the user's message, built with 1 as its second argument, and an empty
     * placeholder reply card. Reply branches that use notifyLastItem later target that placeholder
     * as the last item. The method then disables the send button, clears the input and hides the
     * keyboard. isCLickQuestion only controls whether this method scrolls.
     */
    private void sendMessage(String content, boolean isCLickQuestion) {
        // The lock is taken before anything else, so a second send arriving before the reply is
        // dropped by the callers' isCanSend checks.
        isCanSend = false;
        sendContent = content;
        mChatAdapter.addChatMessageList(
                mChatDataManager.getSendMessageData(
                        mSessionId, 1, mCurrentConversationType, content, mChatDataManager.getIsNew(), null, null
                )
        );

        mChatAdapter.addChatMessageList(
                mChatDataManager.getSendMessageData(
                        0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0, null
                )
        );

        if (!isCLickQuestion) {
            mAiChatActivityManager.autoScroll();
        }
        mCustomChatBottomView.setCanSendStatus(false);
        mCustomChatBottomView.setEditTextContent();
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Main-thread EventBus handler; the event id picks the action, and ids not listed do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) {
        // 消息事件
        switch (messageEvent.getId()) {
            // Each response first overwrites mSessionId, mLinkId and messageType, so a later stop
            // uses the newest link. Branches are tried in order and at most one runs. For example,
            // a type 42 response in conversation 5538134 matches none and is ignored.
            case 1059:
                // 如果是 ws 连接就实时拿到数据
                WSResponseBean response = (WSResponseBean) messageEvent.getObject();
                mSessionId = response.getSessionId();
                mLinkId = response.getLinkId();
                messageType = response.getMessageType();

                // Type 7 in conversation 5538134 closes the exchange. A stopped card is appended,
                // the app-wide flag is reopened, and stopSseReply(false) unlocks input.
                if (mCurrentConversationType == 5538134 && messageType == 7) {
                    ChartMessageBean sendMessageData =
                            mChatDataManager.getSendMessageData(7, true, "", "", (String) response.getContent(), 0, null);
                    sendMessageData.setStop(true);
                    App.isCanSend = true;
                    mChatAdapter.addChatMessageList(sendMessageData);
                    stopSseReply(false);
                } else if (messageType == 8) {
                    String text = (String) response.getContent();
                    if (!StringUtils.isEmpty(text)) {
                        ChartMessageBean sendMessageData =
                                mChatDataManager.getSendMessageData(mSessionId, 0, mCurrentConversationType, text, mChatDataManager.getIsNew(),
                                        response.getAttachment(), null);
                        sendMessageData.setMessageType(messageType);
                        mChatAdapter.notifyLastItem(sendMessageData);
                        mAiChatActivityManager.autoScroll();
                    }
                } else if ((mCurrentConversationType == 5538134 && messageType == 38)) {
                    ChartMessageBean sendMessageData =
                            mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 0, mCurrentConversationType,
                                    response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());
                    sendMessageData.setStop(true);
                    mChatAdapter.addChatMessageList(sendMessageData);
                    mAiChatActivityManager.autoScroll();
                } else if ((mCurrentConversationType == 5538134 && messageType == 44)) {
                    ChartMessageBean sendMessageData =
                            mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 4, mCurrentConversationType,
                                    response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());
                    mChatAdapter.notifyLastItem(sendMessageData);
                    mAiChatActivityManager.autoScroll();
                    mCustomChatBottomView.setCanSendStatus(false);
                } else if ((mCurrentConversationType == 5538134 && response.getMessageType() == 48)) {
                    // 先查找到 type 为 48 的data数据  将它的showEditAndGenerate设置成false
                    OptionalInt optionalInt = IntStream.range(0, mChatAdapter.getChatMessageList().size())
                            .filter(i -> mChatAdapter.getChatMessageList().get(i).getMessageType() == 48)
                            .reduce((first, last) -> last); // 我们需要的是最后一个索引

                    if (optionalInt.isPresent()) {
                        int index = optionalInt.getAsInt();
                        ChartMessageBean lastItem = mChatAdapter.getChatMessageList().get(index);
                        lastItem.setShowEditAndGenerate(false);
                        mChatAdapter.notifyItemChanged(index); // 仅更新被修改的项
                    }

                    ChartMessageBean sendMessageData = mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 4,
                            mCurrentConversationType, response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());

                    mChatAdapter.addChatMessageList(sendMessageData);
                    isCanSend = true;
                    mCustomChatBottomView.setCanSendStatus(true);
                    mAiChatActivityManager.autoScroll();
                } else if (response.getFunctionId() == 5538134 && messageType == 45 &&
                        mCurrentConversationType == 5538134) {
                    // 先查找到 type 为 48 的data数据  将它的showEditAndGenerate设置成false
                    OptionalInt optionalInt = IntStream.range(0, mChatAdapter.getChatMessageList().size())
                            .filter(i -> mChatAdapter.getChatMessageList().get(i).getMessageType() == 48)
                            .reduce((first, last) -> last); // 我们需要的是最后一个索引

                    if (optionalInt.isPresent()) {
                        int index = optionalInt.getAsInt();
                        ChartMessageBean lastItem = mChatAdapter.getChatMessageList().get(index);
                        lastItem.setShowEditAndGenerate(false);
                        mChatAdapter.notifyItemChanged(index); // 仅更新被修改的项
                    }

                    ChartMessageBean sendMessageData = mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 4,
                            5538134,
                            response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());

                    mChatAdapter.notifyLastItem(sendMessageData);
                    mAiChatActivityManager.autoScroll();
                    mCustomChatBottomView.setCanSendStatus(false);
                } else if (mCurrentConversationType == 319 && response.getMessageType() == 42) {
                    // 处理类型:报告生成中
                    ChartMessageBean sendMessageData = mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 4,
                            mCurrentConversationType, response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());

                    mChatAdapter.notifyLastItem(sendMessageData);
                } else if (mCurrentConversationType == 319 && response.getMessageType() == 43) {
                    // 处理类型: 报告生成成功
                    ChartMessageBean sendMessageData = mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, messageType, 15,
                            mCurrentConversationType, response.getContent(), mChatDataManager.getIsNew(), response.getAttachment());
                    mChatAdapter.addChatMessageList(sendMessageData);
                    stopSseReply(false);
                }
                break;
            // Appends a placeholder reply card and takes the lock; when already locked, only a
            // toast is shown.
            case 1061:
                if (isCanSend) {
                    mCustomChatBottomView.setCanSendStatus(false);
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType),
                                    "", 0, null));
                    mAiChatActivityManager.autoScroll();
                    isCanSend = false;
                } else {
                    ToastUtils.showShort("正在生成中");
                }
                break;
            // Shows the PPT parameter popup for the literature list carried in the event. The
            // confirm callback saves the choice into the shared fields and appends the request and
            // placeholder cards.
            case 1052:
                // ppt 按钮
                if (isCanSend) {
                    String outlineText = messageEvent.getMessage();
                    List dataBeanListSelec = (List) messageEvent.getObject();
                    // The popup built here is not shown by this builder; the listener is attached
                    // to it, and the builder further below shows it.
                    ParameterPPTPopupWindow parameterPPTPopupWindow =
                            (ParameterPPTPopupWindow) new XPopup.Builder(this).isViewMode(true).enableDrag(false).dismissOnBackPressed(false)
                                    .asCustom(new ParameterPPTPopupWindow(this, dataBeanListSelec));
                    parameterPPTPopupWindow.setDetermineParametersListener(new ParameterPPTPopupWindow.onDetermineParametersListener() {
                        @Override
                        public void onGetParametersListener(List<Integer> mReviewWritingSelectionLiteratureList,
                                                            List<LiteratureBean.DataBean> dataBeanListSelec, boolean isNeed, String language,
                                                            int startTime, int endTime) {
                            documentList = dataBeanListSelec;

                            ChatActivity.this.language = language;
                            ChatActivity.this.startTime = startTime;
                            ChatActivity.this.endTime = endTime;

                            // Passes "0" as the third argument, while the 1081 and 1078 regenerate
                            // cases pass "1".
                            docList = mChatDataManager.createDocList(dataBeanListSelec, isNeed, "0", language, startTime, endTime);
                            // A type 13 request card carrying the outline text and the document
                            // map, followed by the placeholder reply card.
                            mChatAdapter.addChatMessageList(
                                    mChatDataManager.getSendMessageData(
                                            13, mCurrentConversationType, mChatDataManager.getTitle(),
                                            ChatDataManager.getHeadUrl(mCurrentConversationType), outlineText, mChatDataManager.getIsNew(), docList,
                                            null, isNeed
                                    )
                            );
                            mChatAdapter.addChatMessageList(
                                    mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType),
                                            "", 0, null));
                            isCanSend = false;
                            mAiChatActivityManager.autoScroll();
                            mCustomChatBottomView.setCanSendStatus(false);
                        }
                    });

                    // Shown once, here, so that beforeShow applies the event's time range and language.
                    new XPopup.Builder(this).isViewMode(true).enableDrag(false).dismissOnBackPressed(false).setPopupCallback(new XPopupCallback() {
                        @Override
                        public void onShow(BasePopupView popupView) {

                        }

                        @Override
                        public void onDismiss(BasePopupView popupView) {

                        }

                        @Override
                        public void beforeShow(BasePopupView popupView) {
                            parameterPPTPopupWindow.setTime(messageEvent.getStartTime(), messageEvent.getEndTime());
                            parameterPPTPopupWindow.setLanguage(messageEvent.getLanguage());
                        }

                        @Override
                        public void beforeDismiss(BasePopupView popupView) {

                        }

                        @Override
                        public boolean onBackPressed(BasePopupView popupView) {
                            return false;
                        }

                        @Override
                        public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

                        }

                        @Override
                        public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {

                        }

                        @Override
                        public void onClickOutside(BasePopupView popupView) {

                        }

                        @Override
                        public void onCreated(BasePopupView popupView) {

                        }
                    }).asCustom(parameterPPTPopupWindow).show();
                } else {
                    ToastUtils.showShort("AI正在生成中");
                }
                break;
            // Gated by isCanSend. The first list in the event only chooses 1 or 5 for the request
            // builder (1 when it is null or empty), and the second list becomes documentList. The
            // search text, flag, language and time range are saved for later regenerate events.
            case 1074:
                // 文献检索
                if (isCanSend) {
                    List<LiteratureBean.DataBean> dataBeanListSelec = (List<LiteratureBean.DataBean>) messageEvent.getObject();
                    searchContent = (String) messageEvent.getObject1();
                    boolean isNeed = (boolean) messageEvent.getObject3();

                    language = messageEvent.getLanguage();
                    startTime = messageEvent.getStartTime();
                    endTime = messageEvent.getEndTime();

                    documentList = (List<LiteratureBean.DataBean>) messageEvent.getObject2();
                    docList = mChatDataManager.createDocList(documentList, isNeed, "0", language, startTime, endTime);

                    mChatDataManager.getSendMessageData(
                            mSessionId, (dataBeanListSelec == null || dataBeanListSelec.isEmpty() ? 1 : 5), 1,
                            mCurrentConversationType, searchContent, mChatDataManager.getIsNew(), docList, null
                    );

                    // As in the PPT callback, a type 13 card with the search text and document map
                    // is added, then the placeholder.
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(
                                    13, mCurrentConversationType, mChatDataManager.getTitle(),
                                    ChatDataManager.getHeadUrl(mCurrentConversationType), searchContent, mChatDataManager.getIsNew(), docList, null,
                                    isNeed
                            )
                    );

                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0,
                                    null
                            )
                    );

                    isCanSend = false;
                    mAiChatActivityManager.autoScroll();

                    mCustomChatBottomView.setCanSendStatus(false);
                } else {
                    ToastUtils.showShort("AI正在生成中");
                }
                break;
            // Gated by App.isCanSend rather than isCanSend, and it closes both. docList is rebuilt
            // from the saved selection with "1", and a placeholder titled from the event's message
            // is appended.
            case 1081:
                if (App.isCanSend) {
                    ChartMessageBean chartMessageBean = (ChartMessageBean) messageEvent.getObject();
                    docList = mChatDataManager.createDocList(documentList, chartMessageBean.isNeed(), "1", language, startTime, endTime);
                    GsonUtils.toJson(chartMessageBean.getContent());
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, chartMessageBean.getTitle(),
                                    ChatDataManager.getHeadUrl(mCurrentConversationType), "", mChatDataManager.getIsNew(), null)
                    );
                    isCanSend = false;
                    App.isCanSend = false;
                    mCustomChatBottomView.setCanSendStatus(false);
                    mAiChatActivityManager.autoScroll();
                } else {
                    ToastUtils.showShort("正在生成中");
                }
                break;
            // Runs regardless of the lock: the last two cards are removed and a new placeholder is
            // appended in their place.
            case 1071:
                if (messageEvent.getObject() != null) {
                    ChartMessageBean chartMessageBean = (ChartMessageBean) messageEvent.getObject();
                    mChatDataManager.createDocList(documentList, chartMessageBean.isNeed(), "0", language, startTime, endTime);
                    chartMessageBean.getFunctionType();
                    mChatAdapter.removeLastTwoItem();
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, chartMessageBean.getTitle(),
                                    ChatDataManager.getHeadUrl(mCurrentConversationType), "", mChatDataManager.getIsNew(), null)
                    );
                    isCanSend = false;
                    mCustomChatBottomView.setCanSendStatus(false);
                    mAiChatActivityManager.autoScroll();
                }
                break;
            // Appends the event's own message card plus a placeholder only when unlocked; the
            // scroll happens either way.
            case 1070:
                if (messageEvent.getObject() != null && isCanSend) {
                    ChartMessageBean chartMessageBean = (ChartMessageBean) messageEvent.getObject();
                    mChatAdapter.addChatMessageList(chartMessageBean);
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, mChatDataManager.getTitle(),
                                    ChatDataManager.getHeadUrl(mCurrentConversationType), "", mChatDataManager.getIsNew(), null)
                    );
                    isCanSend = false;
                    mCustomChatBottomView.setCanSendStatus(false);
                }
                mAiChatActivityManager.autoScroll();
                break;
            // Only records the link id, so a later stop cancels this stream.
            case 1063:
                mLinkId = messageEvent.getMessage();
                break;
            // An event-driven stop, the same as onPauseListener's final step but without the
            // workflow task cleanup or the app-wide flag reset.
            case 1076:
                stopSseReply(true);
                break;
            // Ready-made result cards. Types 42 and 5538134 replace the last card; types 43 and 7
            // are appended and end the stream, keeping the previous link id if the card has none.
            // Any other type is ignored.
            case 1077: {
                ChartMessageBean chartMessageBean = (ChartMessageBean) messageEvent.getObject();
                if (chartMessageBean.getMessageType() == 42 || chartMessageBean.getMessageType() == 5538134) {
                    mChatAdapter.notifyLastItem(chartMessageBean);
                } else if (chartMessageBean.getMessageType() == 43 || chartMessageBean.getMessageType() == 7) {
                    if (!TextUtils.isEmpty(chartMessageBean.getLinkId())) {
                        mLinkId = chartMessageBean.getLinkId();
                    }
                    mChatAdapter.addChatMessageList(chartMessageBean);
                    stopSseReply(false);
                }
                break;
            }
            // The same as 1081, but gated by isCanSend only; it leaves App.isCanSend unchanged and
            // does not scroll.
            case 1078:
                if (messageEvent.getObject() != null && isCanSend) {
                    ChartMessageBean chartMessageBean = (ChartMessageBean) messageEvent.getObject();
                    docList = mChatDataManager.createDocList(documentList, chartMessageBean.isNeed(), "1", language, startTime, endTime);
                    mChatAdapter.addChatMessageList(
                            mChatDataManager.getSendMessageData(0, true, chartMessageBean.getTitle(),
                                    ChatDataManager.getHeadUrl(mCurrentConversationType), "", mChatDataManager.getIsNew(), null)
                    );
                    isCanSend = false;
                    mCustomChatBottomView.setCanSendStatus(false);
                }
                break;
        }
    }

    /**
     * Requests prompt examples with pageSize 3. Conversation type 5538134 is sent as functionId
     * 813 and any other type as itself, so 319 stays 319.
     */
    private void getInstructionExample(int functionId) {
        map.clear();
        map.put("pageSize", 3);
        map.put("functionId", functionId == 5538134 ? 813 : functionId);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getPromptExamples", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                // A null or empty result does nothing at all, so neither the auto-send nor the
                // history load runs on that path.
                if (!StringUtils.isEmpty(result)) {
                    // The example card is appended only once. Otherwise the card at index 1 is
                    // updated in place.
                    if (mChatMessageList.size() < 2) {
                        // If the list held one item, the appended card lands at index 1, the slot
                        // the refresh branch overwrites.
                        ChartMessageBean chartMessageBean = new ChartMessageBean();
                        chartMessageBean.setFunctionType(3);
                        chartMessageBean.setIsNew(1);
                        chartMessageBean.setContent(result);
                        mChatAdapter.addChatMessageList(chartMessageBean);

                        // Later refreshes take the update branch, so the intent's text is not sent
                        // again from here.
                        if (!StringUtils.isEmpty(chatContent) && isCanSend) {
                            sendMessage(chatContent, false);
                        }

                        // 获取当前会话历史记录
                        handleHistoryChat();
                    } else {
                        mChatMessageList.get(1).setContent(result);
                        mChatAdapter.notifyItemChanged(1);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Without the examples the text is still sent and the saved messages still load.
                if (!StringUtils.isEmpty(chatContent) && isCanSend) {
                    sendMessage(chatContent, false);
                }
                handleHistoryChat();
            }
        });
    }

    /**
     * Loads saved messages for mSId and uses only lists with more than one item. setOldIsNew is
     * called first, then the items are appended after the cards already shown, and mSessionId is
     * taken from the second item.
     */
    private void handleHistoryChat() {
        mChatDataManager.getChatDetailBySessionId(mSId, new ChatDataManager.Callback() {
            @Override
            public void onResult(List<ChartMessageBean> data) {
                // 处理查询结果
                if (data != null && !data.isEmpty() && data.size() > 1) {
                    mChatDataManager.setOldIsNew();
                    mChatAdapter.addChatMessageList(data);
                    mSessionId = data.get(1).getMessageId();
                    // The last saved message restores the lock. In 319, a trailing 42 locks and a
                    // trailing 43 unlocks; in 5538134, a trailing 45 locks and a trailing 7
                    // unlocks. Any other last type leaves the lock unchanged.
                    if (data.get(1).getFunctionId() == 319) {
                        if (data.get(data.size() - 1).getMessageType() == 42) {
                            isCanSend = false;
                            mCustomChatBottomView.setCanSendStatus(false);
                        } else if (data.get(data.size() - 1).getMessageType() == 43) {
                            isCanSend = true;
                            mCustomChatBottomView.setCanSendStatus(true);
                        }
                    }
                    if (data.get(1).getFunctionId() == 5538134) {
                        if (data.get(data.size() - 1).getMessageType() == 45) {
                            isCanSend = false;
                            mCustomChatBottomView.setCanSendStatus(false);
                        } else if (data.get(data.size() - 1).getMessageType() == 7) {
                            isCanSend = true;
                            mCustomChatBottomView.setCanSendStatus(true);
                        }
                    }

                    // A running global timer task for this session overrides the result above. For
                    // example, a 319 history ending in 43 stays locked while its task runs.
                    if ((data.get(1).getFunctionId() == 319 || data.get(1).getFunctionId() == 5538134) &&
                            GlobalTimerManager.getInstance().isTaskRunning(data.get(1).getMessageId())) {
                        isCanSend = false;
                        mCustomChatBottomView.setCanSendStatus(false);
                    }
                }

                // Scrolls even when no history was applied.
                mAiChatActivityManager.autoScroll();
            }
        });
    }

    /**
     * Local teardown runs first and unconditionally: the SSE link and the manager are cancelled
     * and input is unlocked before the server answers. With a link id, the server is told to stop,
     * and isCanel only decides whether refreshSseReply runs on success. A failed call is ignored.
     */
    private void stopSseReply(boolean isCanel) {
        mSseClient.CancelLinks(mLinkId);
        mChatDataManager.cancel();
        isCanSend = true;
        mAiChatActivityManager.autoScroll();
        mCustomChatBottomView.setCanSendStatus(true);
        // Without a link id, refreshSseReply runs whatever isCanel is, so stopSseReply(false) with
        // an empty mLinkId still rewrites the last card.
        if (!StringUtils.isEmpty(mLinkId)) {
            OkHttpUtil.stopSseReply(mLinkId, mSessionId, mCurrentConversationType, new NetworkCallback() {
                @Override
                public void onSuccess(Object data) {
                    LogUtils.d("stopSseReply", data);
                    if (isCanel) {
                        refreshSseReply();
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } else {
            // sse 后端还没有来得及返回数据
            refreshSseReply();
        }

    }

    /**
     * Rewrites the last card after a stop, depending on its message type. Types 42, 44 and 45 keep
     * their content and attachment, get function type 4, a type-specific top hint and the
     * terminated bottom hint, and are marked stopped. Any other type changes only when its content
     * is null or empty: it becomes a stopped card whose content is the terminated text. Cards that
     * already show text are left as they are. The list must not be empty, since the last index is
     * read without a check.
     */
    private void refreshSseReply() {
        // 中断之后对正在显示的文案进行变更
        if (mChatMessageList.get(mChatMessageList.size() - 1).getMessageType() == 42) {
            // 把中断之后outline当前的内容进行变更
            ChartMessageBean sendMessageData =
                    mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, mChatMessageList.get(mChatMessageList.size() - 1)
                                    .getMessageType(), 4, mCurrentConversationType, mChatMessageList.get(mChatMessageList.size() - 1).getContent(),
                            mChatDataManager.getIsNew(), mChatMessageList.get(mChatMessageList.size() - 1).getAttachment());
            sendMessageData.setWorkFlowTopHint("报告生成中");
            sendMessageData.setWorkFlowBottomHint("[对话终止]");
            sendMessageData.setStop(true);
            mChatAdapter.refreshLastItem(sendMessageData);
        } else if (mChatMessageList.get(mChatMessageList.size() - 1).getMessageType() == 44) {
            // 把中断之后outline当前的内容进行变更
            ChartMessageBean sendMessageData =
                    mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, mChatMessageList.get(mChatMessageList.size() - 1)
                                    .getMessageType(), 4, mCurrentConversationType, mChatMessageList.get(mChatMessageList.size() - 1).getContent(),
                            mChatDataManager.getIsNew(), mChatMessageList.get(mChatMessageList.size() - 1).getAttachment());
            sendMessageData.setWorkFlowTopHint("正在思考中");
            sendMessageData.setWorkFlowBottomHint("[对话终止]");
            sendMessageData.setStop(true);
            mChatAdapter.refreshLastItem(sendMessageData);
        } else if (mChatMessageList.get(mChatMessageList.size() - 1).getMessageType() == 45) {
            // 把中断之后outline当前的内容进行变更
            ChartMessageBean sendMessageData =
                    mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, mChatMessageList.get(mChatMessageList.size() - 1)
                                    .getMessageType(), 4, mCurrentConversationType, mChatMessageList.get(mChatMessageList.size() - 1).getContent(),
                            mChatDataManager.getIsNew(), mChatMessageList.get(mChatMessageList.size() - 1).getAttachment());
            sendMessageData.setWorkFlowTopHint("正在生成PPT文档中");
            sendMessageData.setWorkFlowBottomHint("[对话终止]");
            sendMessageData.setStop(true);
            mChatAdapter.refreshLastItem(sendMessageData);
        } else {
            if (mChatMessageList.get(mChatMessageList.size() - 1).getContent() == null ||
                    mChatMessageList.get(mChatMessageList.size() - 1).getContent().equals("")) {
                ChartMessageBean sendMessageData =
                        mChatDataManager.getSendMessageData(sendContent, mLinkId, mSessionId, mChatMessageList.get(mChatMessageList.size() - 1)
                                        .getMessageType(), 0, mCurrentConversationType, mChatMessageList.get(mChatMessageList.size() - 1).getContent(),
                                mChatDataManager.getIsNew(), mChatMessageList.get(mChatMessageList.size() - 1).getAttachment());
                sendMessageData.setContent("[对话终止]");
                sendMessageData.setStop(true);
                mChatAdapter.refreshLastItem(sendMessageData);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCurrentConversationType == 5538134 && messageType == 44) {
            stopSseReply(false);
        }
        mChatDataManager.cancel();
        // 取消 EventBus 的注册
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Binds one AI chat message into a card that shows an avatar, a title and a prompt line, and makes
 * the card open ChatActivity for a named function. The constructor caches the four views, and the
 * static fromMsgZTLayout writes to them. It keeps only the String pairs of the message's map
 * content. Then it maps the "function" code to a display title, a prompt text and a numeric id,
 * and packs these with the user input into a Bundle. A tap on the card always opens that Bundle,
 * and a message not yet flagged as history opens it once at bind time. The bean's history flag is
 * the only state carried between binds.
 */
package com.example.infoxmed_android.adapter.college.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.chat.ChatActivity;
import com.example.infoxmed_android.util.GlideUtils;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.shape.ShapeUtils;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.util.HashMap;
import java.util.Map;

public class ZTViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImageHead;
    private TextView mTvTitle;
    private TextView mTvContent;
    private LinearLayout mThinkLinearLayout;

    public ZTViewHolder(View itemView) {
        super(itemView);
        mImageHead = itemView.findViewById(R.id.imageHead);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvContent = itemView.findViewById(R.id.tv_content);
        mThinkLinearLayout = itemView.findViewById(R.id.thinkLinearlayout);
    }

    /**
     * Needs a holder made by the constructor above, so its view fields are set, and a non-null
     * bean. The position argument is not read. Text and the click listener are set only when the
     * content passes every check below; each early return leaves them as they were.
     */
    public static void fromMsgZTLayout(ZTViewHolder holder, AiChartMessageBean bean, int position) {
        // 获取头像
        if (!StringUtils.isEmpty(bean.getHeadUrl())) {
            // When the head URL is empty no load is started, and the image view keeps whatever it
            // last showed.
            GlideUtils.loadImage(holder.itemView.getContext(), bean.getHeadUrl(), holder.mImageHead);
        }
        // The background is rebuilt on every bind from four pixel sizes converted from dp (14, 14,
        // 4, 14), the white color twice, and 0.
        holder.mThinkLinearLayout.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(14), ConvertUtils.dp2px(14), ConvertUtils.dp2px(4), ConvertUtils.dp2px(14), holder.itemView.getContext().getColor(R.color.color_FFFFFF), holder.itemView.getContext().getColor(R.color.color_FFFFFF), 0));
        holder.mTvTitle.setText(bean.getTitle());
        Object content = bean.getContent();
        String functionTitle;
        String functionContent;
        int functionId;
        // Any content that is not a Map, including null, only prints a console line and changes
        // nothing else on the card.
        if (content instanceof Map) {
            // 安全转换为 Map<String, String>
            Map<?, ?> rawMap = (Map<?, ?>) content;
            // 检查每个键值对是否都是字符串类型
            Map<String, String> stringMap = new HashMap<>();
            // Entries whose key or value is not a String are dropped. A non-String "userInput"
            // therefore reads as null below, and a non-String "function" ends the bind at the
            // empty check.
            for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
                if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                    stringMap.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // 检查 function 是否为空
            if (StringUtils.isEmpty(stringMap.get("function"))) {
                return;
            }
            String function = stringMap.get("function");
            // The user input may be absent, and then null is stored in the Bundle under
            // "chatContent".
            String userInput = stringMap.get("userInput");
            // Each known code fills all three locals, and any other code returns before the text
            // or listener is touched. For example, "TZ_CXPG" gives the title "查新评估", that code's
            // prompt text and id 314.
            switch (function) {
                case "TZ_PPT":
                    functionTitle = "PPT生成";
                    functionContent = "已为您找到PPT生成";
                    functionId = 116;
                    break;
                case "TZ_JJZX":
                    functionTitle = "基金撰写";
                    functionContent = "已为您找到国自然基金撰写";
                    functionId = 3131;
                    break;
                case "TZ_ZJDC":
                    functionTitle = "专家洞察";
                    functionContent = "已为您找到专家洞察";
                    functionId = 821;
                    break;
                case "TZ_LWZX":
                    functionTitle = "论文撰写";
                    functionContent = "已为您找到学术论文撰写";
                    functionId = 2131;
                    break;
                case "TZ_ZNXK":
                    functionTitle = "智能选刊";
                    functionContent = "已为您找到智能选刊";
                    functionId = 212;
                    break;
                case "TZ_ZSZX_CANVAS":
                    functionTitle = "综述撰写";
                    functionContent = "已为您找到综述撰写功能";
                    functionId = 2144;
                    break;
                case "TZ_CXPG":
                    functionTitle = "查新评估";
                    functionContent = "已为您找到查新评估";
                    functionId = 314;
                    break;
                case "TZ_KBDWJ":
                    functionTitle = "科研统计与分析";
                    functionContent = "已为您找到科研统计与分析功能";
                    functionId = 312;
                    break;
                default:
                    return;
            }
            holder.mTvContent.setText(functionContent);
            // TZ_LWZX and every other listed code open ChatActivity, the function chat screen,
            // with the same three extras.
            if (function.equals("TZ_LWZX")) {
                Bundle bundle = new Bundle();
                bundle.putString("title", functionTitle);
                bundle.putInt("functionId", functionId);
                bundle.putString("chatContent", userInput);
                // The lambda captures this Bundle, so each later tap reopens the screen with the
                // same title, id and input.
                holder.itemView.setOnClickListener(v -> IntentUtils.getIntents().Intent(holder.itemView.getContext(), ChatActivity.class, bundle));
                // History rows never auto-open; a new message launches the screen once, then
                // counts as handled.
                if (bean.isHistory()) {
                    return;
                }
                // Launch and flag in this order: setting history after the launch means that a
                // later rebind of the same bean, such as after scrolling, attaches the listener
                // but does not open the screen again.
                IntentUtils.getIntents().Intent(holder.itemView.getContext(), ChatActivity.class, bundle);
                bean.setHistory(true);
                return;
            }
            // Same extras as the TZ_LWZX branch; only the order of the puts differs, which does
            // not change the Bundle.
            Bundle bundle = new Bundle();
            bundle.putString("title", functionTitle);
            bundle.putString("chatContent", userInput);
            bundle.putInt("functionId", functionId);
            holder.itemView.setOnClickListener(v -> IntentUtils.getIntents().Intent(holder.itemView.getContext(), ChatActivity.class, bundle));
            if (bean.isHistory()) {
                return;
            }
            IntentUtils.getIntents().Intent(holder.itemView.getContext(), ChatActivity.class, bundle);
            bean.setHistory(true);

        } else {
            // 类型不匹配，处理错误
            System.out.println("bean.getContent() 不是 Map<String, String>");
        }
    }


}

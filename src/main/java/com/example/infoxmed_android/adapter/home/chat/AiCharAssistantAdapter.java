/*
 * Binds one function entry of a chat bottom bar to a row of the shared BaseAdapter, setting its
 * label text, an icon and a text colour. The icon is settled in order: an icon URL loaded through
 * GlideUtils, then a bundled drawable chosen by the label, then a URL reload for checked items.
 * The text colour depends only on the check and click flags.
 */
package com.example.infoxmed_android.adapter.home.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.adapter.BaseAdapter;
import com.example.infoxmed_android.base.adapter.BaseViewHolder;
import com.example.infoxmed_android.util.GlideUtils;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;

public class AiCharAssistantAdapter extends BaseAdapter<AiChatSmartBottomFunctionBean> {

    /**
     * Hands the context, row layout and type value straight to BaseAdapter and keeps no state of
     * its own.
     */
    public AiCharAssistantAdapter(Context context, int itemLayoutRes, Object type) {
        super(context, itemLayoutRes, type);
    }

    @Override
    public void bind(BaseViewHolder holder, AiChatSmartBottomFunctionBean data, int position) {
        TextView text = holder.getView(R.id.text);
        ImageView imageview = holder.getView(R.id.imageview);

        holder.setText(R.id.text, data.getContent());

        // A non-empty icon URL starts a Glide load and shows the image, while an empty or missing
        // one hides it.
        if (!StringUtils.isEmpty(data.getIconUrl())) {
            GlideUtils.loadImage(getContext(), data.getIconUrl(), imageview);
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageview.setVisibility(View.GONE);
        }

        // A switch on a String throws NullPointerException when getContent returns null, so every
        // item needs content. Only the three listed labels keep the image visible, each with a
        // bundled drawable. Any other label hides the image even when an icon URL was loaded
        // above.
        switch (data.getContent()) {
            case "思维导图":
                imageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_mind_map_scientific_research));
                imageview.setVisibility(View.VISIBLE);
                break;
            case "中英翻译":
                imageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_chinese_english_translation_scientific_research));
                imageview.setVisibility(View.VISIBLE);
                break;
            case "查找原文":
                imageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_find_original_article_scientific_research));
                imageview.setVisibility(View.VISIBLE);
                break;
            default:
                imageview.setVisibility(View.GONE);
                break;
        }

        // Text colour: 4B639F for a checked item when clicked, otherwise 333333.
        if (data.isCheck()) {
            // Both click branches reload the icon URL into the same view and differ only in text
            // colour, so a checked item's icon does not depend on its click state.
            if (!StringUtils.isEmpty(data.getIconUrl())) {
                if (data.isClick()) {
                    GlideUtils.loadImage(getContext(), data.getIconUrl(), imageview);
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
                } else {
                    GlideUtils.loadImage(getContext(), data.getIconUrl(), imageview);
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                }
            } else {
                if (data.isClick()) {
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
                } else {
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                }
            }
        } else {
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }
    }
}

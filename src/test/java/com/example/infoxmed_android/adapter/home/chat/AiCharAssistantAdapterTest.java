/*
 * Inflates NewAgentChatEditTextBottomView in a Robolectric activity and feeds it four bottom
 * function items built by item. It then reads the bound rows of its bottomRecyclerView. For each
 * position it checks whether the icon is shown, which drawable it has, and the colour of the
 * label. Each item carries a label, an optional icon URL and the check and click flags that decide
 * the colour.
 */
package com.example.infoxmed_android.adapter.home.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AiCharAssistantAdapterTest {

    /**
     * Rule: the three research labels get their icons, any other label none (even with an icon URL);
     * a checked item is coloured 4B639F when clicked and 333333 otherwise.
     */
    @Test
    public void researchLabelsGetIconsAndCheckedItemsTheirColour() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewAgentChatEditTextBottomView bar = new NewAgentChatEditTextBottomView(activity);
        activity.setContentView(bar);
        // Order matters: positions 0 to 2 are the three research labels, matching the icons array.
        // Position 3 has an icon URL yet must still show no icon.
        bar.setBottomFunction(Arrays.asList(
                item("中英翻译", null, true, true),
                item("思维导图", null, true, false),
                item("查找原文", null, false, false),
                item("病例分析", "file:///android_asset/none.png", true, true)));
        // Idling lets the RecyclerView lay out, so findViewHolderForAdapterPosition returns
        // holders instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView row = bar.findViewById(R.id.bottomRecyclerView);

        int[] icons = {R.mipmap.icon_chinese_english_translation_scientific_research,
                R.mipmap.icon_mind_map_scientific_research, R.mipmap.icon_find_original_article_scientific_research};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageview);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // ConstantState is compared because two getDrawable calls for the same resource return
            // separate Drawable instances.
            assertEquals(ContextCompat.getDrawable(activity, icons[i]).getConstantState(), icon.getDrawable().getConstantState());
        }
        // The label at position 3 is not one of the research three, so its image view is GONE even
        // though it has an icon URL.
        assertEquals(View.GONE, row.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageview).getVisibility());
        // Position 0 is checked and clicked, so 4B639F. Position 1 is checked but not clicked, so
        // 333333. Position 3 is checked and clicked, so 4B639F again. Position 2 is unchecked and
        // its colour is not asserted.
        assertEquals(0xFF4B639F, text(row, 0).getCurrentTextColor());
        assertEquals(0xFF333333, text(row, 1).getCurrentTextColor());
        assertEquals(0xFF4B639F, text(row, 3).getCurrentTextColor());
    }

    private static TextView text(RecyclerView row, int position) {
        return row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text);
    }

    private static AiChatSmartBottomFunctionBean item(String label, String iconUrl, boolean check, boolean click) {
        AiChatSmartBottomFunctionBean bean = new AiChatSmartBottomFunctionBean(label);
        bean.setIconUrl(iconUrl);
        bean.setCheck(check);
        bean.setClick(click);
        return bean;
    }
}

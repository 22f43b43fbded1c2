/*
 * Binds the layout_research_assistant_chinese_english layout, whose LinearLayout root holds an
 * image, a handover icon, a title and the app's chat input bar. Inflating calls bind, which finds
 * each child by id in order. The first missing child throws a NullPointerException naming its id,
 * so a built binding always has every field set.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;

public final class LayoutResearchAssistantChineseEnglishBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivHandover;

  /**
   * This is the root view itself, cast in bind rather than found by id. It is the same object that
   * getRoot() returns.
   */
  @NonNull
  public final LinearLayout lin;

  /**
   * The app's own bottom input view is typed here. A view with this id but of a different class
   * would make bind throw a ClassCastException.
   */
  @NonNull
  public final NewAgentChatEditTextBottomView newAgentChatEditTextBottomView;

  @NonNull
  public final TextView tvTitle;

  private LayoutResearchAssistantChineseEnglishBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView, @NonNull ImageView ivHandover, @NonNull LinearLayout lin,
      @NonNull NewAgentChatEditTextBottomView newAgentChatEditTextBottomView,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivHandover = ivHandover;
    this.lin = lin;
    this.newAgentChatEditTextBottomView = newAgentChatEditTextBottomView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResearchAssistantChineseEnglishBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached and then added by hand when asked, so bind receives
   * the layout root. If attachToParent is true, parent must not be null.
   */
  @NonNull
  public static LayoutResearchAssistantChineseEnglishBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_research_assistant_chinese_english, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order imageView, iv_handover, newAgentChatEditTextBottomView, tv_title. If,
   * for example, tv_title is absent, the first three succeed and the exception names tv_title.
   */
  @NonNull
  public static LayoutResearchAssistantChineseEnglishBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_handover;
      ImageView ivHandover = ViewBindings.findChildViewById(rootView, id);
      if (ivHandover == null) {
        break missingId;
      }

      // This line has no null check. A root that is not a LinearLayout fails here with a
      // ClassCastException.
      LinearLayout lin = (LinearLayout) rootView;

      id = R.id.newAgentChatEditTextBottomView;
      NewAgentChatEditTextBottomView newAgentChatEditTextBottomView = ViewBindings.findChildViewById(rootView, id);
      if (newAgentChatEditTextBottomView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutResearchAssistantChineseEnglishBinding((LinearLayout) rootView, imageView,
          ivHandover, lin, newAgentChatEditTextBottomView, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

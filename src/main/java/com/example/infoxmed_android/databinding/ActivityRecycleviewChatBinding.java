/*
 * Gives typed access to the views of the chat screen layout, whose root is a ConstraintLayout.
 * Inside it are a title bar with its icons and texts, a scroll view, a RecyclerView, a
 * token-consumption tip row and a custom input view. Either inflate overload creates the view tree
 * from the layout resource and hands it to bind. bind resolves fifteen required views by id in a
 * fixed order and builds the binding only if all are found; otherwise it throws, naming the first
 * absent id. The final fields all refer to that one tree.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.edittext.CustomChatEditTextBottomView;

@SuppressWarnings("unused")
public final class ActivityRecycleviewChatBinding implements ViewBinding {
  /**
   * Top-level view of the bound tree; bind casts the incoming view to ConstraintLayout, so the
   * layout's outermost element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lookup in bind assigns this id's view to this type, so the layout must declare a
   * CustomChatEditTextBottomView or a subclass under it.
   */
  @NonNull
  public final CustomChatEditTextBottomView customAiEditTextView;

  @NonNull
  public final ImageView ivTokenConsumeClose;

  @NonNull
  public final ImageView ivTokenConsumeIcon;

  @NonNull
  public final LinearLayout llTokenConsumeTip;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView recyclerviewChat;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final ImageView titleLeftIco;

  @NonNull
  public final TextView titleRight;

  @NonNull
  public final TextView titleRightBlankPoint;

  @NonNull
  public final ImageView titleRightDocumentation;

  @NonNull
  public final ImageView titleRightHistory;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvTokenConsumePrefix;

  @NonNull
  public final TextView tvTokenConsumeTip;

  /**
   * Private; bind is the only caller, and it passes only views it has already confirmed to be
   * non-null.
   */
  private ActivityRecycleviewChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomChatEditTextBottomView customAiEditTextView,
      @NonNull ImageView ivTokenConsumeClose, @NonNull ImageView ivTokenConsumeIcon,
      @NonNull LinearLayout llTokenConsumeTip, @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView recyclerviewChat, @NonNull RelativeLayout titleBar,
      @NonNull ImageView titleLeftIco, @NonNull TextView titleRight,
      @NonNull TextView titleRightBlankPoint, @NonNull ImageView titleRightDocumentation,
      @NonNull ImageView titleRightHistory, @NonNull TextView titleText,
      @NonNull TextView tvTokenConsumePrefix, @NonNull TextView tvTokenConsumeTip) {
    this.rootView = rootView;
    this.customAiEditTextView = customAiEditTextView;
    this.ivTokenConsumeClose = ivTokenConsumeClose;
    this.ivTokenConsumeIcon = ivTokenConsumeIcon;
    this.llTokenConsumeTip = llTokenConsumeTip;
    this.nestedScrollView = nestedScrollView;
    this.recyclerviewChat = recyclerviewChat;
    this.titleBar = titleBar;
    this.titleLeftIco = titleLeftIco;
    this.titleRight = titleRight;
    this.titleRightBlankPoint = titleRightBlankPoint;
    this.titleRightDocumentation = titleRightDocumentation;
    this.titleRightHistory = titleRightHistory;
    this.titleText = titleText;
    this.tvTokenConsumePrefix = tvTokenConsumePrefix;
    this.tvTokenConsumeTip = tvTokenConsumeTip;
  }

  /**
   * Returns the view given to bind, unchanged; this is what gets attached to a window or
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment, so the caller must attach getRoot
   * itself.
   */
  @NonNull
  public static ActivityRecycleviewChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecycleviewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout's own root, which bind
    // expects. The parent, if any, only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_recycleview_chat, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecycleviewChatBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when control leaves the block early it still identifies the view
    // that could not be found.
    int id;
    // Each null result breaks out of this labeled block, skipping construction and reaching the
    // throw. Views are checked in field order, and only the first missing one is reported.
    missingId: {
      id = R.id.customAiEditTextView;
      // The generic lookup is cast to the declared type on assignment. A view with this id but of
      // an unrelated class throws ClassCastException here instead of reaching the missing-view
      // message.
      CustomChatEditTextBottomView customAiEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (customAiEditTextView == null) {
        break missingId;
      }

      id = R.id.iv_token_consume_close;
      ImageView ivTokenConsumeClose = ViewBindings.findChildViewById(rootView, id);
      if (ivTokenConsumeClose == null) {
        break missingId;
      }

      id = R.id.iv_token_consume_icon;
      ImageView ivTokenConsumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTokenConsumeIcon == null) {
        break missingId;
      }

      id = R.id.ll_token_consume_tip;
      LinearLayout llTokenConsumeTip = ViewBindings.findChildViewById(rootView, id);
      if (llTokenConsumeTip == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.recyclerviewChat;
      RecyclerView recyclerviewChat = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewChat == null) {
        break missingId;
      }

      id = R.id.title_bar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_leftIco;
      ImageView titleLeftIco = ViewBindings.findChildViewById(rootView, id);
      if (titleLeftIco == null) {
        break missingId;
      }

      id = R.id.title_right;
      TextView titleRight = ViewBindings.findChildViewById(rootView, id);
      if (titleRight == null) {
        break missingId;
      }

      id = R.id.title_right_blank_point;
      TextView titleRightBlankPoint = ViewBindings.findChildViewById(rootView, id);
      if (titleRightBlankPoint == null) {
        break missingId;
      }

      id = R.id.title_right_documentation;
      ImageView titleRightDocumentation = ViewBindings.findChildViewById(rootView, id);
      if (titleRightDocumentation == null) {
        break missingId;
      }

      id = R.id.title_right_history;
      ImageView titleRightHistory = ViewBindings.findChildViewById(rootView, id);
      if (titleRightHistory == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_token_consume_prefix;
      TextView tvTokenConsumePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvTokenConsumePrefix == null) {
        break missingId;
      }

      id = R.id.tv_token_consume_tip;
      TextView tvTokenConsumeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTokenConsumeTip == null) {
        break missingId;
      }

      // Runs only after all fifteen lookups returned non-null views; the cast relies on the
      // layout's root being a ConstraintLayout.
      return new ActivityRecycleviewChatBinding((ConstraintLayout) rootView, customAiEditTextView,
          ivTokenConsumeClose, ivTokenConsumeIcon, llTokenConsumeTip, nestedScrollView,
          recyclerviewChat, titleBar, titleLeftIco, titleRight, titleRightBlankPoint,
          titleRightDocumentation, titleRightHistory, titleText, tvTokenConsumePrefix,
          tvTokenConsumeTip);
    }
    // Example: if every view through nestedScrollView resolves but recyclerviewChat is absent, id
    // equals R.id.recyclerviewChat, and getResourceName gives a name like
    // package:id/recyclerviewChat.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout and binding mismatch show up at bind time with the missing
    // resource name, rather than later as a null field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the layout_new_agent_edittext_view layout, whose root is a
 * LinearLayout. Both inflate methods end in bind, and callers may also call bind on a view tree
 * they already hold. bind finds each required view by id in a fixed order. The first view it
 * cannot find ends the call with a NullPointerException that names that id. Because the private
 * constructor is only reached after every lookup succeeds, an instance never exists with a null
 * field, and it holds nothing beyond these view references.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.SearchModeSelectorView;
import com.hjq.shape.layout.ShapeRelativeLayout;

/**
 * Each public field holds one view from the same tree, in alphabetical order by field name.
 * Instances come only from bind, so callers can read any field without a null check.
 */
public final class LayoutNewAgentEdittextViewBinding implements ViewBinding {
  /**
   * This is the root of the bound tree, returned by getRoot(). bind passes in the same object it
   * also stores in linTop.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final RecyclerView assistantRecyclerView;

  @NonNull
  public final LinearLayout attachmentLinearLayout;

  @NonNull
  public final RecyclerView bottomRecyclerView;

  @NonNull
  public final RelativeLayout bottomRelativeLayout;

  @NonNull
  public final FrameLayout customImageGroupView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageViewDismiss;

  @NonNull
  public final ImageView imageviewOpen;

  @NonNull
  public final ImageView ivAttachments;

  @NonNull
  public final ImageView ivEditText;

  @NonNull
  public final ImageView ivHandover;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final ImageView ivSpeak;

  @NonNull
  public final LinearLayout linResearchFunctionsEc;

  /**
   * This is the root view itself, not a child. bind casts rootView for this field instead of
   * looking it up by id, so linTop and getRoot() always refer to one object.
   */
  @NonNull
  public final LinearLayout linTop;

  @NonNull
  public final LinearLayout linearLayoutTalkingAnimation;

  /**
   * The type is the app's own selector view. findChildViewById returns its result through a
   * generic type, so if the view with this id is some other class, bind fails with a
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final SearchModeSelectorView mSearchModeSelectorView;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * The declared type is ShapeRelativeLayout, which the lookup and the constructor both rely on.
   * The field name does not describe it.
   */
  @NonNull
  public final ShapeRelativeLayout shapeLinearLayout;

  @NonNull
  public final RecyclerView topFeaturesRecyclerView;

  @NonNull
  public final TextView tvChoosingDepartment;

  @NonNull
  public final TextView tvContentConversion1;

  @NonNull
  public final TextView tvContentConversion2;

  @NonNull
  public final TextView tvFile;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhotos;

  @NonNull
  public final TextView tvPicture;

  @NonNull
  public final TextView tvSpeak;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVoiceHint;

  /**
   * The constructor is private, so the only way to get an instance is through bind, which has
   * already checked every argument for null. Each reference is stored as given, and no view is
   * changed here.
   */
  private LayoutNewAgentEdittextViewBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull RecyclerView assistantRecyclerView,
      @NonNull LinearLayout attachmentLinearLayout, @NonNull RecyclerView bottomRecyclerView,
      @NonNull RelativeLayout bottomRelativeLayout, @NonNull FrameLayout customImageGroupView,
      @NonNull EditText editText, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageViewDismiss, @NonNull ImageView imageviewOpen,
      @NonNull ImageView ivAttachments, @NonNull ImageView ivEditText, @NonNull ImageView ivHandover,
      @NonNull ImageView ivSend, @NonNull ImageView ivSpeak,
      @NonNull LinearLayout linResearchFunctionsEc, @NonNull LinearLayout linTop,
      @NonNull LinearLayout linearLayoutTalkingAnimation,
      @NonNull SearchModeSelectorView mSearchModeSelectorView,
      @NonNull RelativeLayout relativeLayout, @NonNull ShapeRelativeLayout shapeLinearLayout,
      @NonNull RecyclerView topFeaturesRecyclerView, @NonNull TextView tvChoosingDepartment,
      @NonNull TextView tvContentConversion1, @NonNull TextView tvContentConversion2,
      @NonNull TextView tvFile, @NonNull TextView tvPhone, @NonNull TextView tvPhotos,
      @NonNull TextView tvPicture, @NonNull TextView tvSpeak, @NonNull TextView tvTitle,
      @NonNull TextView tvVoiceHint) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.assistantRecyclerView = assistantRecyclerView;
    this.attachmentLinearLayout = attachmentLinearLayout;
    this.bottomRecyclerView = bottomRecyclerView;
    this.bottomRelativeLayout = bottomRelativeLayout;
    this.customImageGroupView = customImageGroupView;
    this.editText = editText;
    this.frameLayout = frameLayout;
    this.imageViewDismiss = imageViewDismiss;
    this.imageviewOpen = imageviewOpen;
    this.ivAttachments = ivAttachments;
    this.ivEditText = ivEditText;
    this.ivHandover = ivHandover;
    this.ivSend = ivSend;
    this.ivSpeak = ivSpeak;
    this.linResearchFunctionsEc = linResearchFunctionsEc;
    this.linTop = linTop;
    this.linearLayoutTalkingAnimation = linearLayoutTalkingAnimation;
    this.mSearchModeSelectorView = mSearchModeSelectorView;
    this.relativeLayout = relativeLayout;
    this.shapeLinearLayout = shapeLinearLayout;
    this.topFeaturesRecyclerView = topFeaturesRecyclerView;
    this.tvChoosingDepartment = tvChoosingDepartment;
    this.tvContentConversion1 = tvContentConversion1;
    this.tvContentConversion2 = tvContentConversion2;
    this.tvFile = tvFile;
    this.tvPhone = tvPhone;
    this.tvPhotos = tvPhotos;
    this.tvPicture = tvPicture;
    this.tvSpeak = tvSpeak;
    this.tvTitle = tvTitle;
    this.tvVoiceHint = tvVoiceHint;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers get the root's real type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with no parent and is not attached, so the caller must add getRoot() to
   * a container itself. Without a parent, the root's XML layout parameters are not resolved
   * against any container.
   */
  @NonNull
  public static LayoutNewAgentEdittextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * inflate is always called with attachToParent false, and the root is then added by hand. This
   * lets parent supply the layout parameters while bind still gets the layout's own root, not the
   * parent that an attaching inflate would return. If attachToParent is true, parent must not be
   * null, or addView throws.
   */
  @NonNull
  public static LayoutNewAgentEdittextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_new_agent_edittext_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup searches the children of rootView and their descendants for each id. For example,
   * if the tree has no iv_send, every lookup from animationView through iv_handover succeeds, id
   * is left holding R.id.iv_send, and the break leads to an exception naming that entry. Views
   * after the failing one are never searched.
   */
  @NonNull
  public static LayoutNewAgentEdittextViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The labelled block has only two ways out. The return at its end happens only when every view
    // was found, and any break leaves the block with id still set to the view that failed.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.assistantRecyclerView;
      RecyclerView assistantRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (assistantRecyclerView == null) {
        break missingId;
      }

      id = R.id.attachmentLinearLayout;
      LinearLayout attachmentLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLinearLayout == null) {
        break missingId;
      }

      id = R.id.bottomRecyclerView;
      RecyclerView bottomRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bottomRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottomRelativeLayout;
      RelativeLayout bottomRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomRelativeLayout == null) {
        break missingId;
      }

      id = R.id.customImageGroupView;
      FrameLayout customImageGroupView = ViewBindings.findChildViewById(rootView, id);
      if (customImageGroupView == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.imageView_dismiss;
      ImageView imageViewDismiss = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDismiss == null) {
        break missingId;
      }

      id = R.id.imageviewOpen;
      ImageView imageviewOpen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewOpen == null) {
        break missingId;
      }

      id = R.id.iv_attachments;
      ImageView ivAttachments = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachments == null) {
        break missingId;
      }

      id = R.id.iv_editText;
      ImageView ivEditText = ViewBindings.findChildViewById(rootView, id);
      if (ivEditText == null) {
        break missingId;
      }

      id = R.id.iv_handover;
      ImageView ivHandover = ViewBindings.findChildViewById(rootView, id);
      if (ivHandover == null) {
        break missingId;
      }

      id = R.id.iv_send;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.iv_speak;
      ImageView ivSpeak = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeak == null) {
        break missingId;
      }

      id = R.id.lin_research_functions_ec;
      LinearLayout linResearchFunctionsEc = ViewBindings.findChildViewById(rootView, id);
      if (linResearchFunctionsEc == null) {
        break missingId;
      }

      // This line does no lookup and no null check. It throws a ClassCastException if the root is
      // not a LinearLayout, and a later failed lookup is still reported through id as usual.
      LinearLayout linTop = (LinearLayout) rootView;

      id = R.id.linearLayoutTalkingAnimation;
      LinearLayout linearLayoutTalkingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTalkingAnimation == null) {
        break missingId;
      }

      id = R.id.mSearchModeSelectorView;
      SearchModeSelectorView mSearchModeSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (mSearchModeSelectorView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.shapeLinearLayout;
      ShapeRelativeLayout shapeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (shapeLinearLayout == null) {
        break missingId;
      }

      id = R.id.topFeaturesRecyclerView;
      RecyclerView topFeaturesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (topFeaturesRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_choosing_department;
      TextView tvChoosingDepartment = ViewBindings.findChildViewById(rootView, id);
      if (tvChoosingDepartment == null) {
        break missingId;
      }

      id = R.id.tv_content_conversion1;
      TextView tvContentConversion1 = ViewBindings.findChildViewById(rootView, id);
      if (tvContentConversion1 == null) {
        break missingId;
      }

      id = R.id.tv_content_conversion2;
      TextView tvContentConversion2 = ViewBindings.findChildViewById(rootView, id);
      if (tvContentConversion2 == null) {
        break missingId;
      }

      id = R.id.tv_file;
      TextView tvFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFile == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_photos;
      TextView tvPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotos == null) {
        break missingId;
      }

      id = R.id.tv_picture;
      TextView tvPicture = ViewBindings.findChildViewById(rootView, id);
      if (tvPicture == null) {
        break missingId;
      }

      id = R.id.tv_speak;
      TextView tvSpeak = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeak == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_voice_hint;
      TextView tvVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceHint == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many share a type,
      // such as the run of TextViews, so swapping two of them would still compile but would bind
      // the wrong views.
      return new LayoutNewAgentEdittextViewBinding((LinearLayout) rootView, animationView,
          assistantRecyclerView, attachmentLinearLayout, bottomRecyclerView, bottomRelativeLayout,
          customImageGroupView, editText, frameLayout, imageViewDismiss, imageviewOpen,
          ivAttachments, ivEditText, ivHandover, ivSend, ivSpeak, linResearchFunctionsEc, linTop,
          linearLayoutTalkingAnimation, mSearchModeSelectorView, relativeLayout, shapeLinearLayout,
          topFeaturesRecyclerView, tvChoosingDepartment, tvContentConversion1, tvContentConversion2,
          tvFile, tvPhone, tvPhotos, tvPicture, tvSpeak, tvTitle, tvVoiceHint);
    }
    // The numeric id that failed is turned into its full resource name, so the exception message
    // identifies the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the popular-science video details layout to typed final fields, so callers
 * reach them without repeated lookups. Both inflate overloads build the view tree from the layout
 * resource and pass it to bind. bind looks up each required child by id and creates the binding
 * only when every one is present. A binding cannot change after construction, and its fields all
 * belong to the single tree given to bind, whose root getRoot returns.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jzvd.JzvdStd;

import com.example.infoxmed_android.R;

@SuppressWarnings("unused")
public final class ActivityPopularScienceVideoDetailsBinding implements ViewBinding {
  /**
   * Root of the bound tree, reachable only through getRoot; bind casts it to LinearLayout, so the
   * layout's top-level element has to be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout collectionLinearlayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageCollection;

  @NonNull
  public final ImageView imageLikes;

  @NonNull
  public final LinearLayout imageLikesLinearlayout;

  @NonNull
  public final JzvdStd jzVideo;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView tvAmountForwarding;

  @NonNull
  public final TextView tvAmountPlayback;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvGiveCollection;

  @NonNull
  public final TextView tvGiveLike;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView webview;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before passing it here.
   */
  private ActivityPopularScienceVideoDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout collectionLinearlayout, @NonNull ImageView image,
      @NonNull ImageView imageCollection, @NonNull ImageView imageLikes,
      @NonNull LinearLayout imageLikesLinearlayout, @NonNull JzvdStd jzVideo,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView tvAmountForwarding,
      @NonNull TextView tvAmountPlayback, @NonNull TextView tvAuthor,
      @NonNull TextView tvGiveCollection, @NonNull TextView tvGiveLike, @NonNull TextView tvSource,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull WebView webview) {
    this.rootView = rootView;
    this.collectionLinearlayout = collectionLinearlayout;
    this.image = image;
    this.imageCollection = imageCollection;
    this.imageLikes = imageLikes;
    this.imageLikesLinearlayout = imageLikesLinearlayout;
    this.jzVideo = jzVideo;
    this.relativeLayout = relativeLayout;
    this.tvAmountForwarding = tvAmountForwarding;
    this.tvAmountPlayback = tvAmountPlayback;
    this.tvAuthor = tvAuthor;
    this.tvGiveCollection = tvGiveCollection;
    this.tvGiveLike = tvGiveLike;
    this.tvSource = tvSource;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.webview = webview;
  }

  /**
   * Returns the exact view bind received, which is the view to place on screen.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the XML root's layout params are not resolved
   * against any container and the caller must attach getRoot itself.
   */
  @NonNull
  public static ActivityPopularScienceVideoDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPopularScienceVideoDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so inflate returns the layout root rather than the
    // parent; a non-null parent only supplies layout params, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.activity_popular_science_video_details, parent, false);
    // Passing attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPopularScienceVideoDetailsBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so after an early break it names the view that was
    // missing.
    int id;
    // Labeled block: a failed lookup breaks out of it, skips the constructor call and falls
    // through to the error path below. Lookups run in field order and stop at the first absent
    // view.
    missingId: {
      id = R.id.collectionLinearlayout;
      // findChildViewById takes its return type from the variable. A view that has this id but a
      // different class therefore fails with ClassCastException, not with the missing-view error.
      LinearLayout collectionLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionLinearlayout == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_collection;
      ImageView imageCollection = ViewBindings.findChildViewById(rootView, id);
      if (imageCollection == null) {
        break missingId;
      }

      id = R.id.image_likes;
      ImageView imageLikes = ViewBindings.findChildViewById(rootView, id);
      if (imageLikes == null) {
        break missingId;
      }

      id = R.id.imageLikesLinearlayout;
      LinearLayout imageLikesLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLikesLinearlayout == null) {
        break missingId;
      }

      id = R.id.jz_video;
      JzvdStd jzVideo = ViewBindings.findChildViewById(rootView, id);
      if (jzVideo == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.tv_amount_forwarding;
      TextView tvAmountForwarding = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountForwarding == null) {
        break missingId;
      }

      id = R.id.tv_amount_playback;
      TextView tvAmountPlayback = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountPlayback == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_give_collection;
      TextView tvGiveCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvGiveCollection == null) {
        break missingId;
      }

      id = R.id.tv_give_like;
      TextView tvGiveLike = ViewBindings.findChildViewById(rootView, id);
      if (tvGiveLike == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast assumes rootView really is the
      // layout's LinearLayout root.
      return new ActivityPopularScienceVideoDetailsBinding((LinearLayout) rootView,
          collectionLinearlayout, image, imageCollection, imageLikes, imageLikesLinearlayout,
          jzVideo, relativeLayout, tvAmountForwarding, tvAmountPlayback, tvAuthor,
          tvGiveCollection, tvGiveLike, tvSource, tvTime, tvTitle, webview);
    }
    // Example: if collectionLinearlayout and image resolve but image_collection does not, id still
    // holds R.id.image_collection, and getResourceName returns the full name in the form
    // package:id/image_collection.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time as a NullPointerException that carries the resource name,
    // instead of as a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

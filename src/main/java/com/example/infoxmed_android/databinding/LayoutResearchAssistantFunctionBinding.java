/*
 * Binds the layout_research_assistant_function layout, whose LinearLayout root contains a
 * FrameLayout container, an image, an inner LinearLayout, and text views for title, download and
 * fullscreen. Either inflate method inflates unattached and hands the root to bind. bind looks up
 * each child in declaration order and throws a NullPointerException naming the first id it cannot
 * find. Otherwise it builds an instance whose fields are all non-null.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.infoxmed_android.R;

public final class LayoutResearchAssistantFunctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayoutFunction;

  @NonNull
  public final ImageView imageView;

  /**
   * This is a child found by the linearLayout id, not the root. The root is held separately and
   * returned by getRoot().
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvFullscreen;

  @NonNull
  public final TextView tvTitle;

  private LayoutResearchAssistantFunctionBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayoutFunction, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull TextView tvDownload,
      @NonNull TextView tvFullscreen, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.frameLayoutFunction = frameLayoutFunction;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.tvDownload = tvDownload;
    this.tvFullscreen = tvFullscreen;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is returned unattached with no parent, so the caller is responsible for adding it to
   * a container.
   */
  @NonNull
  public static LayoutResearchAssistantFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating unattached and then calling addView keeps bind working on the layout root instead of
   * the parent. attachToParent true with a null parent throws at addView.
   */
  @NonNull
  public static LayoutResearchAssistantFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_research_assistant_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored in id before its lookup, so a break reports the right one. For example, a
   * tree without tv_download passes the first three lookups and throws naming tv_download, and
   * tv_fullscreen is never searched.
   */
  @NonNull
  public static LayoutResearchAssistantFunctionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frameLayoutFunction;
      FrameLayout frameLayoutFunction = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutFunction == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_fullscreen;
      TextView tvFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (tvFullscreen == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the tree's root is not a LinearLayout. The
      // three TextView arguments must stay in constructor order, since swapping them would still
      // compile.
      return new LayoutResearchAssistantFunctionBinding((LinearLayout) rootView,
          frameLayoutFunction, imageView, linearLayout, tvDownload, tvFullscreen, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

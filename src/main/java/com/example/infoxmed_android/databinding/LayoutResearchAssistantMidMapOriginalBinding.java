/*
 * Binds the layout_research_assistant_mid_map_original layout, a RelativeLayout root with a
 * FrameLayout and a WebView. Inflation and binding follow one path: inflate, optionally attach,
 * then bind. bind throws a NullPointerException naming the first id it cannot find, so an instance
 * always holds both views.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.infoxmed_android.R;

/**
 * The root type here is RelativeLayout, and getRoot() returns it with that type. bind's cast
 * requires the tree's root to be one.
 */
public final class LayoutResearchAssistantMidMapOriginalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final WebView webView;

  private LayoutResearchAssistantMidMapOriginalBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResearchAssistantMidMapOriginalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResearchAssistantMidMapOriginalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_research_assistant_mid_map_original, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * frameLayout is looked up before webView. If both are absent, only frameLayout is named in the
   * exception.
   */
  @NonNull
  public static LayoutResearchAssistantMidMapOriginalBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after both lookups, so a root of the wrong type
      // throws a ClassCastException rather than the missing-view exception.
      return new LayoutResearchAssistantMidMapOriginalBinding((RelativeLayout) rootView, frameLayout,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

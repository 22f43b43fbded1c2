/*
 * Binds the layout_research_assistant_view_original layout, a LinearLayout root holding one custom
 * refreshing list view. bind finds that single child by id and throws a NullPointerException with
 * its resource name if it is absent. Otherwise it wraps the root and the child in a new instance.
 */
package com.example.infoxmed_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.CustomRefreshRecyclerView;

public final class LayoutResearchAssistantViewOriginalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The app's own list view is typed here. A child with this id but of a different class makes
   * bind fail with a ClassCastException.
   */
  @NonNull
  public final CustomRefreshRecyclerView customRefreshRecyclerView;

  private LayoutResearchAssistantViewOriginalBinding(@NonNull LinearLayout rootView,
      @NonNull CustomRefreshRecyclerView customRefreshRecyclerView) {
    this.rootView = rootView;
    this.customRefreshRecyclerView = customRefreshRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResearchAssistantViewOriginalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached, then added to parent only when attachToParent is
   * true. That case requires parent to be non-null.
   */
  @NonNull
  public static LayoutResearchAssistantViewOriginalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_research_assistant_view_original, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only one lookup happens here, so when the exception is thrown, id always names
   * customRefreshRecyclerView.
   */
  @NonNull
  public static LayoutResearchAssistantViewOriginalBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.customRefreshRecyclerView;
      CustomRefreshRecyclerView customRefreshRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (customRefreshRecyclerView == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after the child has been found, so a wrong root type
      // surfaces here as a ClassCastException.
      return new LayoutResearchAssistantViewOriginalBinding((LinearLayout) rootView,
          customRefreshRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

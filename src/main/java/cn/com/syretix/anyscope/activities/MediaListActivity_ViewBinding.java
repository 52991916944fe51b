/*
 * ButterKnife binding for MediaListActivity: it finds the views under a source view and stores
 * them in the activity's fields, sends the four button clicks to onClick and list taps to
 * onItemClick, and loads two drawables and three strings into fields. It keeps the views it
 * attached listeners to so unbind can remove those listeners and null the activity fields. unbind
 * can succeed once only, because it clears target and a second call throws IllegalStateException.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.syretix.anyscope.R;

public class MediaListActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private MediaListActivity target;

  /**
   * These views are kept only so unbind can remove the listeners set on them.
   */
  private View backButtonView;
  private View selectAllButtonView;
  private View selectButtonView;
  private View deleteButtonView;
  private View listView;

  @UiThread
  public MediaListActivity_ViewBinding(MediaListActivity target) {
    // Uses the decor view as the root, so the ids are searched across the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaListActivity_ViewBinding(final MediaListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.media_back_button, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.media_back_button, "field 'mBackButton'", ImageButton.class);
    backButtonView = view;
    // The debouncing listener ignores a further click until the main thread re-enables clicks, so
    // a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_select_button, "field 'mSelectButton' and method 'onClick'");
    target.mSelectButton = Utils.castView(view, R.id.media_select_button, "field 'mSelectButton'", ImageButton.class);
    selectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_select_all_button, "field 'mSelectAllButton' and method 'onClick'");
    target.mSelectAllButton = Utils.castView(view, R.id.media_select_all_button, "field 'mSelectAllButton'", ImageButton.class);
    selectAllButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.media_delete_button, "field 'mDeleteButton' and method 'onClick'");
    target.mDeleteButton = Utils.castView(view, R.id.media_delete_button, "field 'mDeleteButton'", ImageButton.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This text view gets no listener, so no reference to it is kept for unbind.
    target.mSelectionTextView = Utils.findRequiredViewAsType(source, R.id.media_selection_textView, "field 'mSelectionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.media_list_listView, "field 'mMediaListView' and method 'onItemClick'");
    target.mMediaListView = Utils.castView(view, R.id.media_list_listView, "field 'mMediaListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.listEmptyTextView = Utils.findRequiredViewAsType(source, R.id.media_list_empty_textView, "field 'listEmptyTextView'", TextView.class);

    // Drawables and strings come from the source view's context, so they follow its configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.selectAllNormalDrawble = ContextCompat.getDrawable(context, R.mipmap.media_selectall);
    target.selectAllHighlightDrawble = ContextCompat.getDrawable(context, R.mipmap.media_selectall_h);
    target.confirmMessage = res.getString(R.string.media_list_confirm_delete);
    target.deleteText = res.getString(R.string.media_list_delete_button);
    target.cancelText = res.getString(R.string.media_list_cancel_button);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaListActivity target = this.target;
    // Calling unbind a second time throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.mBackButton = null;
    target.mSelectButton = null;
    target.mSelectAllButton = null;
    target.mDeleteButton = null;
    target.mSelectionTextView = null;
    target.mMediaListView = null;
    target.listEmptyTextView = null;

    // Removing the listeners stops the views from calling into the activity through this binding.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    selectButtonView.setOnClickListener(null);
    selectButtonView = null;
    selectAllButtonView.setOnClickListener(null);
    selectAllButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}

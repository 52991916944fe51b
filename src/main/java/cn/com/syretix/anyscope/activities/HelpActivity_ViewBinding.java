/*
 * Wires HelpActivity's annotated fields and handlers to views in its layout. The constructor looks
 * up each required view and assigns it to the activity's field. It attaches listeners that forward
 * page scrolls to onPageScrolled and clicks on the three buttons to onClick. It keeps its own
 * references to the listened views, so unbind can detach every listener after nulling the
 * activity's fields. unbind may run only once.
 */
package cn.com.syretix.anyscope.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.syretix.anyscope.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * These are the views that carry listeners. They are held here so unbind can still reach them
   * after the activity's fields are nulled.
   */
  private View view2131689640;

  private ViewPager.OnPageChangeListener view2131689640OnPageChangeListener;

  private View view2131689641;

  private View view2131689642;

  private View view2131689643;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // The window's decor view is the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id. The description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.help_viewPager, "field 'mViewPager' and method 'onPageScrolled'");
    target.mViewPager = Utils.castView(view, R.id.help_viewPager, "field 'mViewPager'", ViewPager.class);
    view2131689640 = view;
    // Only onPageScrolled is forwarded. Selection and scroll-state changes are ignored.
    view2131689640OnPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        target.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(view2131689640OnPageChangeListener);
    view = Utils.findRequiredView(source, R.id.help_backButton, "field 'backButton' and method 'onClick'");
    target.backButton = Utils.castView(view, R.id.help_backButton, "field 'backButton'", ImageButton.class);
    view2131689641 = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable post has run, so a
    // fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_prev_pageButton, "field 'prevPageButton' and method 'onClick'");
    target.prevPageButton = Utils.castView(view, R.id.help_prev_pageButton, "field 'prevPageButton'", ImageButton.class);
    view2131689642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_next_pageButton, "field 'nextPageButton' and method 'onClick'");
    target.nextPageButton = Utils.castView(view, R.id.help_next_pageButton, "field 'nextPageButton'", ImageButton.class);
    view2131689643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The text views get no listener, so only their fields are set and nothing is kept for unbind.
    target.fwVerTextView = Utils.findRequiredViewAsType(source, R.id.help_fw_version_textView, "field 'fwVerTextView'", TextView.class);
    target.appVerTextView = Utils.findRequiredViewAsType(source, R.id.help_app_version_textView, "field 'appVerTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.backButton = null;
    target.prevPageButton = null;
    target.nextPageButton = null;
    target.fwVerTextView = null;
    target.appVerTextView = null;

    ((ViewPager) view2131689640).removeOnPageChangeListener(view2131689640OnPageChangeListener);
    view2131689640OnPageChangeListener = null;
    view2131689640 = null;
    view2131689641.setOnClickListener(null);
    view2131689641 = null;
    view2131689642.setOnClickListener(null);
    view2131689642 = null;
    view2131689643.setOnClickListener(null);
    view2131689643 = null;
  }
}

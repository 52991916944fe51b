/*
 * Binds HomeActivity's play, setting and help buttons. For each one, the constructor looks up the
 * view, stores it in the activity's field and in a field of its own, and routes its clicks to the
 * single HomeActivity.onClick. unbind clears all of this and may run only once.
 */
package cn.com.syretix.anyscope.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.syretix.anyscope.R;

/**
 * Wires HomeActivity's three buttons to their fields and to onClick. unbind undoes each step.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View playButtonView;

  private View settingButtonView;

  private View helpButtonView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root that the three button ids are searched under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the text names the field and method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.home_play_button, "field 'mPlayButton' and method 'onClick'");
    target.mPlayButton = Utils.castView(view, R.id.home_play_button, "field 'mPlayButton'", ImageButton.class);
    playButtonView = view;
    // The debouncing listener drops repeat clicks that come before the first one is handled; the
    // view's id tells onClick which button was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_setting_button, "field 'mSettingButton' and method 'onClick'");
    target.mSettingButton = Utils.castView(view, R.id.home_setting_button, "field 'mSettingButton'", ImageButton.class);
    settingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_help_button, "field 'mHelpButton' and method 'onClick'");
    target.mHelpButton = Utils.castView(view, R.id.home_help_button, "field 'mHelpButton'", ImageButton.class);
    helpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayButton = null;
    target.mSettingButton = null;
    target.mHelpButton = null;

    // Removing the listeners lets the views stop holding the activity through the click handlers.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    settingButtonView.setOnClickListener(null);
    settingButtonView = null;
    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
  }
}

package app.callback;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import in.evletix.activity.ChooseLocationScreen;

/**
 * Hides the container once the animation ends. The screen argument is accepted but not stored.
 */
public class HideOnAnimationEndListener implements Animation.AnimationListener {
  private final ViewGroup container;

  public HideOnAnimationEndListener(ChooseLocationScreen screen, ViewGroup container) {
    this.container = container;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    container.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}

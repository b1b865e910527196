package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.view.ProgressView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Fills ThemeFragment's nine view fields from its root view. Each lookup throws if its id is
 * missing or the view is not of the stated type, so the layout must contain all nine. unbind nulls
 * all nine fields and may run only once.
 */
public class ThemeFragment_ViewBinding implements Unbinder {
  private ThemeFragment target;

  @UiThread
  public ThemeFragment_ViewBinding(ThemeFragment target, View source) {
    this.target = target;

    // The description string names the field in the exception message when a lookup fails.
    target.mIvAvatarIcon = Utils.findRequiredViewAsType(source, R.id.avatar_icon, "field 'mIvAvatarIcon'", ImageView.class);
    target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'mTvNumber'", TextView.class);
    target.mIvRejectIcon = Utils.findRequiredViewAsType(source, R.id.reject_icon, "field 'mIvRejectIcon'", ImageView.class);
    target.mIvAcceptIcon = Utils.findRequiredViewAsType(source, R.id.accept_icon, "field 'mIvAcceptIcon'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
    target.mIvBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mIvBg'", ImageView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mTvProgress'", TextView.class);
    // The layout must use the app's ProgressView for the download bar and the GIF library's
    // GifImageView for bg_gif, or the typed lookup throws.
    target.mPvDownLoad = Utils.findRequiredViewAsType(source, R.id.progress_download, "field 'mPvDownLoad'", ProgressView.class);
    target.mGifBg = Utils.findRequiredViewAsType(source, R.id.bg_gif, "field 'mGifBg'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatarIcon = null;
    target.mTvNumber = null;
    target.mIvRejectIcon = null;
    target.mIvAcceptIcon = null;
    target.mTvName = null;
    target.mIvBg = null;
    target.mTvProgress = null;
    target.mPvDownLoad = null;
    target.mGifBg = null;
  }
}

/*
 * Looks up the toolbar of TwitterOAuthActivity by id when constructed and clears that field on
 * unbind. A second unbind throws because the target is already null.
 */
package net.zenritra.twitter;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TwitterOAuthActivity_ViewBinding implements Unbinder {
  private TwitterOAuthActivity target;

  public TwitterOAuthActivity_ViewBinding(TwitterOAuthActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TwitterOAuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}

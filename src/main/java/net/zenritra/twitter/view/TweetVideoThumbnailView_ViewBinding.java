/*
 * Finds the thumbnail ImageView by id for a TweetVideoThumbnailView and clears it on unbind.
 */
package net.zenritra.twitter.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class TweetVideoThumbnailView_ViewBinding implements Unbinder {
  private TweetVideoThumbnailView target;

  public TweetVideoThumbnailView_ViewBinding(TweetVideoThumbnailView target, View source) {
    this.target = target;

    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'thumbnailImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TweetVideoThumbnailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind call throw.
    this.target = null;

    target.thumbnailImageView = null;
  }
}

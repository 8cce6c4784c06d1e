package net.zenritra.twitter.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

/**
 * Binds the image view by R.id.image. A layout without that id fails when the holder is created.
 */
public class GalleryGridAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  private GalleryGridAdapter.ViewHolderItem target;

  public GalleryGridAdapter$ViewHolderItem_ViewBinding(GalleryGridAdapter.ViewHolderItem target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryGridAdapter.ViewHolderItem target = this.target;
    // Target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}

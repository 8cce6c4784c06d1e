/*
 * Connects DrawerFragment's annotated fields and click methods to the views under the layout root
 * passed in. The constructor looks up each view by id, casts it where the field has a narrower
 * type, stores it on the fragment and, for clickable views, installs a DebouncingOnClickListener
 * that calls the matching fragment method. unbind reverses this by nulling the fragment's fields
 * and removing every listener. The target and clickable views are kept only so unbind can reach
 * them, and a binding can be unbound once.
 */
package net.zenritra.twitter.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zenritra.twitter.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private DrawerFragment target;

  /**
   * Each click-view field holds a view whose listener must be removed in unbind, including views
   * with no matching fragment field.
   */
  private View accountIconClickView;

  private View accountListToggleClickView;

  private View removeAdsClickView;

  private View homeClickView;

  private View searchClickView;

  private View directMessageClickView;

  private View profileClickView;

  private View tweetsClickView;

  private View followingClickView;

  private View followersClickView;

  private View favoritesClickView;

  private View listsClickView;

  private View listedClickView;

  private View settingsClickView;

  private View infoClickView;

  private View addAccountClickView;

  /**
   * findRequiredView throws when the id is absent from source, and the description string names
   * the field or method in that error.
   */
  public DrawerFragment_ViewBinding(final DrawerFragment target, View source) {
    this.target = target;

    View view;
    // account_icon is both a field and a click target, so it is looked up once and used for both.
    view = Utils.findRequiredView(source, R.id.account_icon, "field 'accountIconView' and method 'onProfileItemClick'");
    // castView checks the found view against ImageView and fails with the given description if it
    // is another type.
    target.accountIconView = Utils.castView(view, R.id.account_icon, "field 'accountIconView'", ImageView.class);
    accountIconClickView = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileItemClick();
      }
    });
    // These views only fill fields and get no listener.
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImageView'", ImageView.class);
    target.accountNameView = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'accountNameView'", TextView.class);
    target.accountScreenNameView = Utils.findRequiredViewAsType(source, R.id.account_screen_name, "field 'accountScreenNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_list_toggle, "field 'accountListToggleView' and method 'toggleAccountList'");
    // The field is declared as View, so no cast is needed.
    target.accountListToggleView = view;
    accountListToggleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleAccountList();
      }
    });
    target.navigationItemContainer = Utils.findRequiredView(source, R.id.navigation_item_container, "field 'navigationItemContainer'");
    target.accountListContainer = Utils.findRequiredView(source, R.id.account_list_container, "field 'accountListContainer'");
    target.tweetsCountView = Utils.findRequiredViewAsType(source, R.id.navigation_tweets_count, "field 'tweetsCountView'", TextView.class);
    target.followingCountView = Utils.findRequiredViewAsType(source, R.id.navigation_following_count, "field 'followingCountView'", TextView.class);
    target.followersCountView = Utils.findRequiredViewAsType(source, R.id.navigation_followers_count, "field 'followersCountView'", TextView.class);
    target.favoritesCountView = Utils.findRequiredViewAsType(source, R.id.navigation_favorites_count, "field 'favoritesCountView'", TextView.class);
    target.listedCountView = Utils.findRequiredViewAsType(source, R.id.navigation_listed_count, "field 'listedCountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.navigation_remove_ads, "field 'navigationItemRemoveAds' and method 'openBillingActivity'");
    target.navigationItemRemoveAds = view;
    removeAdsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBillingActivity();
      }
    });
    // Method-only bindings set no fragment field; the view is kept just so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.navigation_home, "method 'launchClearTop'");
    homeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchClearTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_search, "method 'onSearchItemClick'");
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_direct_message, "method 'onDirectMessageItemClick'");
    directMessageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectMessageItemClick();
      }
    });
    // A second route to onProfileItemClick, alongside the account icon.
    view = Utils.findRequiredView(source, R.id.navigation_profile, "method 'onProfileItemClick'");
    profileClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_tweets, "method 'onTweetsItemClick'");
    tweetsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTweetsItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_following, "method 'onFollowingItemClick'");
    followingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowingItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_followers, "method 'onFollowersItemClick'");
    followersClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowersItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_favorites, "method 'onFavoritesItemClick'");
    favoritesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavoritesItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_lists, "method 'onListsItemClick'");
    listsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListsItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_listed, "method 'onListedItemClick'");
    listedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListedItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_settings, "method 'onSettingsItemClick'");
    settingsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_info, "method 'showAboutAppDialog'");
    infoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAboutAppDialog();
      }
    });
    // refreshAccountList may hide this view, but it is still looked up and bound here.
    view = Utils.findRequiredView(source, R.id.navigation_add_account, "method 'showAddAccountDialog'");
    addAccountClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAddAccountDialog();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and clears target first, so a second call fails with IllegalStateException instead of
    // touching stale views.
    DrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views of a layout that is being torn
    // down.
    target.accountIconView = null;
    target.headerImageView = null;
    target.accountNameView = null;
    target.accountScreenNameView = null;
    target.accountListToggleView = null;
    target.navigationItemContainer = null;
    target.accountListContainer = null;
    target.tweetsCountView = null;
    target.followingCountView = null;
    target.followersCountView = null;
    target.favoritesCountView = null;
    target.listedCountView = null;
    target.navigationItemRemoveAds = null;

    // The anonymous listeners capture target, so removing them drops the views' references back to
    // the fragment.
    accountIconClickView.setOnClickListener(null);
    accountIconClickView = null;
    accountListToggleClickView.setOnClickListener(null);
    accountListToggleClickView = null;
    removeAdsClickView.setOnClickListener(null);
    removeAdsClickView = null;
    homeClickView.setOnClickListener(null);
    homeClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    directMessageClickView.setOnClickListener(null);
    directMessageClickView = null;
    profileClickView.setOnClickListener(null);
    profileClickView = null;
    tweetsClickView.setOnClickListener(null);
    tweetsClickView = null;
    followingClickView.setOnClickListener(null);
    followingClickView = null;
    followersClickView.setOnClickListener(null);
    followersClickView = null;
    favoritesClickView.setOnClickListener(null);
    favoritesClickView = null;
    listsClickView.setOnClickListener(null);
    listsClickView = null;
    listedClickView.setOnClickListener(null);
    listedClickView = null;
    settingsClickView.setOnClickListener(null);
    settingsClickView = null;
    infoClickView.setOnClickListener(null);
    infoClickView = null;
    addAccountClickView.setOnClickListener(null);
    addAccountClickView = null;
  }
}

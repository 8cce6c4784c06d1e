/*
 * Drives a navigation drawer that shows the signed-in account's banner, avatar, names and counts,
 * lists the other stored accounts for switching or removal, and opens the app's screens.
 * onCreateView binds the views and creates the CompositeSubscription, onActivityCreated fills the
 * account list and preloads an interstitial ad, and onResume reloads the current user;
 * onDestroyView unsubscribes every load started since. currentUser is set only when a user load
 * succeeds, so the open methods that need it show an error toast while it is still null. Most menu
 * clicks close the drawer first and start their screen after a short delay.
 */
package net.zenritra.twitter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;

import net.zenritra.twitter.BillingActivity;
import net.zenritra.twitter.DirectMessageActivity;
import net.zenritra.twitter.ListActivity;
import net.zenritra.twitter.MainActivity;
import net.zenritra.twitter.R;
import net.zenritra.twitter.SearchActivity;
import net.zenritra.twitter.SettingsActivity;
import net.zenritra.twitter.TweetListActivity;
import net.zenritra.twitter.UserDetailsActivity;
import net.zenritra.twitter.UserListActivity;
import net.zenritra.twitter.fragment.dialog.AboutAppFragment;
import net.zenritra.twitter.fragment.dialog.AddAccountFragment;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.ads.AdUtils;
import net.zenritra.twitter.utils.ads.InterstitialAdManager;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.User;

public class DrawerFragment extends Fragment {

    /**
     * These view fields are filled by DrawerFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView and are set back to null by its unbind, so they are only usable between those
     * two points.
     */
    @BindView(R.id.account_icon)
    ImageView accountIconView;
    @BindView(R.id.header_image)
    ImageView headerImageView;
    @BindView(R.id.account_name)
    TextView accountNameView;
    @BindView(R.id.account_screen_name)
    TextView accountScreenNameView;
    /**
     * Its selected state records whether the account list is the panel currently shown;
     * toggleAccountList flips it.
     */
    @BindView(R.id.account_list_toggle)
    View accountListToggleView;
    @BindView(R.id.navigation_item_container)
    View navigationItemContainer;
    @BindView(R.id.account_list_container)
    View accountListContainer;
    @BindView(R.id.navigation_tweets_count)
    TextView tweetsCountView;
    @BindView(R.id.navigation_following_count)
    TextView followingCountView;
    @BindView(R.id.navigation_followers_count)
    TextView followersCountView;
    @BindView(R.id.navigation_favorites_count)
    TextView favoritesCountView;
    @BindView(R.id.navigation_listed_count)
    TextView listedCountView;
    @BindView(R.id.navigation_remove_ads)
    View navigationItemRemoveAds;

    /**
     * Created anew in each onCreateView; every user load adds its subscription here so
     * onDestroyView can cancel them all at once.
     */
    private CompositeSubscription subscriptions;
    /**
     * Null until loadCurrentUser's first successful emission, and nothing in this class resets it
     * to null.
     */
    private User currentUser;

    private void openTweets() {
        // The intent needs the user's id and screen name, so nothing opens until the header user
        // has loaded; the following, followers and favorites methods use the same check.
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = TweetListActivity.newTweetsIntent(getActivity(), currentUser.getId(), currentUser.getScreenName());
            startActivity(intent);
        }
    }

    private void openFollowing() {
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = UserListActivity.createFollowingIntent(getActivity(), currentUser.getId(), currentUser.getScreenName());
            startActivity(intent);
        }
    }

    private void openFollowers() {
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = UserListActivity.createFollowersIntent(getActivity(), currentUser.getId(), currentUser.getScreenName());
            startActivity(intent);
        }
    }

    private void openFavorites() {
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = TweetListActivity.newLikesIntent(getActivity(), currentUser.getId(), currentUser.getScreenName());
            startActivity(intent);
        }
    }

    /**
     * Stores the new index, clears the UserManager instance, then starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP so any activities above an existing MainActivity are finished.
     */
    private void switchAccount(int index) {
        TwitterUtils.setCurrentUserIndex(requireActivity(), index);
        UserManager.clearInstance();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // setFlags replaces all flags on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Fills one inflated row of the account list; refreshAccountList subscribes it on the main
     * thread once that account's User has loaded.
     */
    private void bindAccountItem(ImageView iconView, TextView nameTextView, TextView screenNameTextView, User user) {
        Glide.with(getActivity())
                .load(user.getBiggerProfileImageURL())
                .into(iconView);
        nameTextView.setText(user.getName());
        screenNameTextView.setText(getString(R.string.screen_name_format, user.getScreenName()));
    }

    /**
     * Callback handed to InterstitialAdManager.showAd; it takes the same background path as the
     * ad-free case.
     */
    private void switchAccountAfterAd(int position) {
        switchAccountInBackground(position);
    }

    /**
     * index is the stored account position, not the row position, since the current account has no
     * row: with three accounts and current index 1, the rows are for 0 and 2, and tapping the
     * second row passes 2.
     */
    private void onAccountItemClick(int index, View view) {
        if (AdUtils.isAdsEnabled(getActivity())) {
            InterstitialAdManager.getInstance().showAd(requireActivity(), () -> switchAccountAfterAd(index));
        } else {
            switchAccountInBackground(index);
        }
    }

    /**
     * When the removed position lies before the current one, the current index is lowered by one
     * so it still matches the same account: with current 2, deleting 0 sets it to 1, while
     * deleting a later position leaves it unchanged. The list is rebuilt either way.
     */
    private void onDeleteAccountConfirmed(int position, DialogInterface dialog, int which) {
        TwitterUtils.removeAccessToken(getActivity(), position);
        if (position < TwitterUtils.getCurrentUserIndex(requireActivity())) {
            TwitterUtils.setCurrentUserIndex(requireActivity(), TwitterUtils.getCurrentUserIndex(requireActivity()) - 1);
            UserManager.clearInstance();
        }
        refreshAccountList();
    }

    /**
     * Only the positive button removes the account; cancel, back or a touch outside just dismisses
     * the dialog.
     */
    private void confirmDeleteAccount(int index, View view) {
        new AlertDialog.Builder(requireActivity(),
                ThemeUtils.getDialogThemeRes(getActivity()))
                .setTitle(R.string.delete_account_title)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> onDeleteAccountConfirmed(index, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create()
                .show();
    }

    // Runs the action once the drawer has had time to close.
    private void closeDrawerThen(Runnable action) {
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
        // The 400 ms delay is posted on the fragment's root view, so the action runs on the main
        // thread and getView must be non-null when this is called.
        getView().postDelayed(action, 400);
    }

    /**
     * Runs switchAccount on a newly started thread instead of the caller's.
     */
    private void switchAccountInBackground(int position) {
        new Thread(() -> switchAccount(position)).start();
    }

    /**
     * The banner falls back from the mobile retina URL to the retina URL to a bundled placeholder;
     * the avatar is only loaded when its URL is non-null, otherwise the previous image stays.
     */
    private void bindUserInfo(User user) {
        if (user.getProfileBannerMobileRetinaURL() != null) {
            Glide.with(getActivity())
                    .load(user.getProfileBannerMobileRetinaURL())
                    .into(headerImageView);
        } else if (user.getProfileBannerRetinaURL() != null) {
            Glide.with(getActivity())
                    .load(user.getProfileBannerRetinaURL())
                    .into(headerImageView);
        } else {
            Glide.with(getActivity())
                    .load(R.drawable.header_navigation_dummy_account)
                    .into(headerImageView);
        }

        if (user.getOriginalProfileImageURL() != null) {
            Glide.with(getActivity())
                    .load(user.getOriginalProfileImageURL())
                    .into(accountIconView);
        }
        accountNameView.setText(user.getName());
        accountScreenNameView.setText(getString(R.string.screen_name_format, user.getScreenName()));

        // Uses the default locale's grouping, so 12345 tweets show as "12,345" under an English
        // locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        tweetsCountView.setText(numberFormat.format(user.getStatusesCount()));
        followingCountView.setText(numberFormat.format(user.getFriendsCount()));
        followersCountView.setText(numberFormat.format(user.getFollowersCount()));
        favoritesCountView.setText(numberFormat.format(user.getFavouritesCount()));
        listedCountView.setText(numberFormat.format(user.getListedCount()));
    }

    /**
     * Rebuilds the other-accounts list; called at start-up and after each deletion.
     */
    private void refreshAccountList() {
        // With no stored accounts the method returns before touching any view, leaving the list as
        // it was.
        if (TwitterUtils.getAccountCount(getContext()) == 0) {
            return;
        }

        LinearLayout accountListView = getView().findViewById(R.id.account_list);
        // Old rows are dropped first so repeated calls do not duplicate them; this happens even
        // when the count check below then hides the list.
        accountListView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final int count = TwitterUtils.getAccountCount(getActivity());
        // A single account is the current one, which has no row, so the list and its separator are
        // hidden.
        if (count <= 1) {
            getView().findViewById(R.id.account_list).setVisibility(View.GONE);
            getView().findViewById(R.id.account_list_separator).setVisibility(View.GONE);
            return;
        } else {
            getView().findViewById(R.id.account_list).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.account_list_separator).setVisibility(View.VISIBLE);
        }
        // No further accounts can be added once five exist.
        if (count >= 5) {
            getView().findViewById(R.id.account_list_separator).setVisibility(View.GONE);
            getView().findViewById(R.id.navigation_add_account).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.navigation_add_account).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < count; i++) {
            // The current account is shown in the header, not in the list.
            if (i == TwitterUtils.getCurrentUserIndex(requireActivity())) {
                continue;
            }

            // Each row shows its account by loading the User for the user id stored in that
            // position's access token.
            long userId = TwitterUtils.getAccessToken(getActivity(), i).getUserId();
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_account, null);

            ImageView iconView = layout.findViewById(R.id.account_icon);
            TextView nameTextView = layout.findViewById(R.id.account_name);
            TextView screenNameTextView = layout.findViewById(R.id.account_screen_name);

            // Loads run on the io scheduler and bind on the main thread; a failed load is only
            // logged, leaving that row's views empty.
            Subscription subscription = UserManager.getInstance(getActivity())
                    .loadUserById(userId, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> bindAccountItem(iconView, nameTextView, screenNameTextView, user), Logger::log);
            subscriptions.add(subscription);

            // Copies the loop variable so the click lambdas capture this row's position.
            final int index = i;
            layout.findViewById(R.id.layoutAccount).setOnClickListener(v -> onAccountItemClick(index, v));
            layout.findViewById(R.id.delete_button).setOnClickListener(v -> confirmDeleteAccount(index, v));
            accountListView.addView(layout);
        }
    }

    private void openListed() {
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            return;
        }

        // Built the same way as openLists except for the LIST_TYPE value; USER_ID comes from the
        // current access token while USER_NAME comes from currentUser with "@" prepended.
        Intent intent = new Intent(getActivity(), ListActivity.class);
        intent.putExtra("LIST_TYPE", 101);
        intent.putExtra("USER_ID", TwitterUtils.getCurrentAccessToken(getActivity()).getUserId());
        intent.putExtra("USER_NAME", "@" + currentUser.getScreenName());
        startActivity(intent);
    }

    private void loadCurrentUser() {
        // Errors are only logged, so on failure currentUser and the header keep whatever they held
        // before.
        Subscription subscription = UserManager.getInstance(getActivity())
                .loadUser(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setCurrentUser, Logger::log);
        subscriptions.add(subscription);
    }

    private void setCurrentUser(User user) {
        currentUser = user;
        bindUserInfo(user);
    }

    /**
     * Prefers the loaded User; before it has loaded, the profile is opened by the id UserManager
     * reports.
     */
    private void openProfile() {
        UserManager userManager = UserManager.getInstance(getActivity());
        final long userId = userManager.getUserId();

        final Intent intent;
        if (currentUser != null) {
            intent = UserDetailsActivity.createIntentForUser(getActivity(), currentUser);
        } else {
            intent = UserDetailsActivity.createIntentForId(getActivity(), userId);
        }
        startActivity(intent);
    }

    private void openLists() {
        if (currentUser == null) {
            Toast.makeText(getActivity(), R.string.error_default, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), ListActivity.class);
        intent.putExtra("LIST_TYPE", 100);
        intent.putExtra("USER_ID", TwitterUtils.getCurrentAccessToken(getActivity()).getUserId());
        intent.putExtra("USER_NAME", "@" + currentUser.getScreenName());
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = SearchActivity.createSearchIntent(getActivity());
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    private void openDirectMessages() {
        Intent intent = new Intent(getActivity(), DirectMessageActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.navigation_home)
    public void launchClearTop() {
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity without recreating it,
        // finishing anything above it; unlike most items it does not close the drawer first.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views and the CompositeSubscription that
        // refreshAccountList needs already exist.
        super.onActivityCreated(savedInstanceState);

        refreshAccountList();

        // The ad is loaded here so onAccountItemClick can show it later; with ads disabled the
        // remove-ads item is hidden instead.
        if (AdUtils.isAdsEnabled(getContext())) {
            InterstitialAdManager.getInstance().loadAd(getActivity());
        } else {
            navigationItemRemoveAds.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        ButterKnife.bind(this, rootView);
        subscriptions = new CompositeSubscription();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending loads so their callbacks do not bind into views of a destroyed layout.
        subscriptions.unsubscribe();
    }

    @OnClick(R.id.navigation_direct_message)
    public void onDirectMessageItemClick() {
        closeDrawerThen(this::openDirectMessages);
    }

    @OnClick(R.id.navigation_favorites)
    public void onFavoritesItemClick() {
        closeDrawerThen(this::openFavorites);
    }

    @OnClick(R.id.navigation_followers)
    public void onFollowersItemClick() {
        closeDrawerThen(this::openFollowers);
    }

    @OnClick(R.id.navigation_following)
    public void onFollowingItemClick() {
        closeDrawerThen(this::openFollowing);
    }

    @OnClick(R.id.navigation_listed)
    public void onListedItemClick() {
        closeDrawerThen(this::openListed);
    }

    @OnClick(R.id.navigation_lists)
    public void onListsItemClick() {
        closeDrawerThen(this::openLists);
    }

    @OnClick({R.id.account_icon, R.id.navigation_profile})
    public void onProfileItemClick() {
        closeDrawerThen(this::openProfile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the header and counts reflect changes made in other screens.
        loadCurrentUser();
    }

    @OnClick(R.id.navigation_search)
    public void onSearchItemClick() {
        closeDrawerThen(this::openSearch);
    }

    @OnClick(R.id.navigation_settings)
    public void onSettingsItemClick() {
        closeDrawerThen(this::openSettings);
    }

    @OnClick(R.id.navigation_tweets)
    public void onTweetsItemClick() {
        closeDrawerThen(this::openTweets);
    }

    @OnClick(R.id.navigation_remove_ads)
    public void openBillingActivity() {
        final Intent intent = new Intent(getActivity(), BillingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.navigation_info)
    public void showAboutAppDialog() {
        // Shown directly, without closing the drawer first.
        AboutAppFragment.show(getFragmentManager());
    }

    @OnClick(R.id.navigation_add_account)
    public void showAddAccountDialog() {
        AddAccountFragment.show(getFragmentManager());
    }

    @OnClick(R.id.account_list_toggle)
    public void toggleAccountList() {
        // Exactly one of the navigation items and the account list is visible after each tap.
        if (accountListToggleView.isSelected()) {
            accountListToggleView.setSelected(false);
            navigationItemContainer.setVisibility(View.VISIBLE);
            accountListContainer.setVisibility(View.GONE);
        } else {
            accountListToggleView.setSelected(true);
            navigationItemContainer.setVisibility(View.GONE);
            accountListContainer.setVisibility(View.VISIBLE);
        }
    }
}

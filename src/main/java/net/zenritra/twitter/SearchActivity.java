/*
 * Runs the search screen. Each edit of the query field reaches onQueryTextChanged through the
 * binding's TextWatcher, which refilters the saved history, starts a live user search and switches
 * the delete icon and the search-tweets row. Pressing Enter, tapping a history entry or tapping
 * the search-tweets row all call startSearch, which saves the keyword and opens
 * SearchResultActivity. User searches run through RxJava on the io scheduler and deliver on the
 * main thread, and the one searchSubscription is cancelled before each new query and in onDestroy
 * so that stale results are not drawn. The delete button clears the text, or starts voice input
 * when the text is already empty, and the recognised text comes back through onActivityResult with
 * request code 100.
 */
package net.zenritra.twitter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.prefs.SearchHistoryPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import twitter4j.ResponseList;
import twitter4j.User;

public class SearchActivity extends AppCompatActivity
        implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_query)
    EditText queryEditView;
    @BindView(R.id.search_history_container)
    LinearLayout searchHistoryContainer;
    @BindView(R.id.user_list_container)
    LinearLayout userListContainer;

    private TwitterAPIClient twitterClient;

    /**
     * Starts as an empty subscription so that searchUsers and onDestroy can unsubscribe without a
     * null check.
     */
    private Subscription searchSubscription = Subscriptions.empty();

    public static Intent createSearchIntent(Context context) {
        // A null query makes onCreate leave the field empty.
        return createSearchIntentWithQuery(context, null);
    }

    public static Intent createSearchIntentWithQuery(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The "query" key is read back in onCreate.
        intent.putExtra("query", query);
        return intent;
    }

    /**
     * Called on every edit, including the setText calls in onCreate, onActivityResult and onClick.
     */
    @OnTextChanged(R.id.edit_query)
    void onQueryTextChanged(CharSequence text) {
        refreshSearchHistory();

        searchUsers(text.toString());

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // With resolveRefs true, typedValue.resourceId holds the colour resource used to tint the
        // icon in both branches below.
        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);

        // Example: an empty field shows the voice icon and hides the search-tweets row, and "cat"
        // shows the cancel icon and a row whose text is built with search_tweet_format.
        if (text.length() == 0) {
            ((ImageView) findViewById(R.id.imgDelete)).setImageResource(R.drawable.ic_voice);
            ((ImageView) findViewById(R.id.imgDelete)).setColorFilter(
                    ContextCompat.getColor(this, typedValue.resourceId));
            findViewById(R.id.btnSearchTweet).setVisibility(View.GONE);
            findViewById(R.id.lineSearchTweet).setVisibility(View.GONE);
        }
        else {
            ((ImageView) findViewById(R.id.imgDelete)).setImageResource(R.drawable.ic_cancel);
            ((ImageView) findViewById(R.id.imgDelete)).setColorFilter(
                    ContextCompat.getColor(this, typedValue.resourceId));
            findViewById(R.id.btnSearchTweet).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtSearchTweet))
                    .setText(getResources().getString(R.string.search_tweet_format, text));
            findViewById(R.id.lineSearchTweet).setVisibility(View.VISIBLE);
        }
    }

    private boolean onQueryKey(View v, int keyCode, KeyEvent event) {
        // Checking for key-down only keeps a single Enter press from starting two searches, one
        // for the down event and one for the up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && !TextUtils.isEmpty(queryEditView.getText().toString())) {
                startSearch(queryEditView.getText().toString());
                // Enter is consumed only when there is text; in every other case false lets the
                // field handle the key.
                return true;
            }
        }
        return false;
    }

    private void onHistoryItemClick(String keyword, View v) {
        startSearch(keyword);
    }

    /**
     * Removes the keyword from the saved history, then redraws the list so the row disappears.
     */
    private void onHistoryDeleteClick(String keyword, View v) {
        SearchHistoryPrefs.removeHistory(this, keyword);
        refreshSearchHistory();
    }

    private void onUserClick(User user, View v) {
        startActivity(UserDetailsActivity.createIntentForUser(this, user));
    }

    /**
     * Replaces the rows shown for the previous query, and shows the user subheader only when there
     * are results.
     */
    private void showUsers(ResponseList<User> list) {
        userListContainer.removeAllViews();
        if (list.isEmpty()) {
            findViewById(R.id.layoutSubheaderUser).setVisibility(View.GONE);
            findViewById(R.id.lineSubheaderUser).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutSubheaderUser).setVisibility(View.VISIBLE);
            findViewById(R.id.lineSubheaderUser).setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (User user : list) {
            // Caps the list at 20 rows: with 25 results, the first 20 are added and the method
            // returns at the 21st.
            if (list.indexOf(user) < 20) {
                // Inflated with no parent and then added to the container below.
                RelativeLayout layoutUser = (RelativeLayout) inflater.inflate(R.layout.list_item_user, null);
                Glide.with(this)
                        .load(user.getBiggerProfileImageURL())
                        .into((ImageView) layoutUser.findViewById(R.id.account_icon));

                if (user.isVerified()) {
                    layoutUser.findViewById(R.id.imgOfficial).setVisibility(View.VISIBLE);
                } else {
                    layoutUser.findViewById(R.id.imgOfficial).setVisibility(View.GONE);
                }

                if (user.isProtected()) {
                    layoutUser.findViewById(R.id.imgProtected).setVisibility(View.VISIBLE);
                } else {
                    layoutUser.findViewById(R.id.imgProtected).setVisibility(View.GONE);
                }

                ((TextView) layoutUser.findViewById(R.id.account_name)).setText(user.getName());
                ((TextView) layoutUser.findViewById(R.id.account_screen_name)).setText(
                        getString(R.string.screen_name_format, user.getScreenName()));
                layoutUser.findViewById(R.id.layoutUser)
                        .setOnClickListener(view -> onUserClick(user, view));
                userListContainer.addView(layoutUser);
            } else {
                return;
            }
        }
    }

    /**
     * Logs the failure and hides the subheader and its divider.
     */
    private void onUserSearchError(Throwable throwable) {
        Logger.log(throwable);
        findViewById(R.id.layoutSubheaderUser).setVisibility(View.GONE);
        findViewById(R.id.lineSubheaderUser).setVisibility(View.GONE);
    }

    private void startSearch(String keyword) {
        // Saving the keyword before launching the results screen means onResume lists it when the
        // user comes back.
        SearchHistoryPrefs.addHistory(this, keyword);
        startActivity(SearchResultActivity.createIntent(this, keyword));
    }

    /**
     * Rebuilds the history list from the saved keywords, filtered by the current query.
     */
    private void refreshSearchHistory() {
        ArrayList<String> histories = SearchHistoryPrefs.getHistories(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        searchHistoryContainer.removeAllViews();
        String strSearch = queryEditView.getText().toString();

        for (int i = 0; i < histories.size(); i++) {
            // Only the first five saved entries are considered, and filtering happens among them.
            // Example: with six entries and the query "x", a match that is sixth in the list is
            // never shown.
            if (i < 5) {
                String item = histories.get(i);

                if (!TextUtils.isEmpty(strSearch)) {
                    // Comparing uppercase copies makes the match case-insensitive, so "Cat"
                    // matches "CA".
                    if (!item.toUpperCase().contains(strSearch.toUpperCase())) {
                        continue;
                    }
                }

                RelativeLayout layoutHistory = (RelativeLayout) inflater.inflate(R.layout.list_item_search_history, null);
                ((TextView) layoutHistory.findViewById(R.id.txtName)).setText(item);
                layoutHistory.findViewById(R.id.layoutSearchHistory)
                        .setOnClickListener(v -> onHistoryItemClick(item, v));
                layoutHistory.findViewById(R.id.delete_button)
                        .setOnClickListener(v -> onHistoryDeleteClick(item, v));
                searchHistoryContainer.addView(layoutHistory);
            } else {
                break;
            }
        }

        // The container and its divider are hidden when the filter leaves no rows.
        if (searchHistoryContainer.getChildCount() == 0) {
            searchHistoryContainer.setVisibility(View.GONE);
            findViewById(R.id.lineHistory).setVisibility(View.GONE);
        } else {
            searchHistoryContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.lineHistory).setVisibility(View.VISIBLE);
        }
    }

    private void searchUsers(String query) {
        // Cancels the request for the previous text so that only the latest query's results reach
        // showUsers.
        if (!searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        // An empty query clears the list without a network call.
        if (TextUtils.isEmpty(query)) {
            userListContainer.removeAllViews();
            findViewById(R.id.layoutSubheaderUser).setVisibility(View.GONE);
            findViewById(R.id.lineSubheaderUser).setVisibility(View.GONE);
            return;
        }
        // The request runs on the io scheduler and results are observed on the main thread,
        // because showUsers and onUserSearchError change views.
        searchSubscription = twitterClient.searchUsers(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUsers, this::onUserSearchError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(ThemeUtils.getEditThemeRes(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        // Created before the intent's query is written into the field at 540, because that setText
        // fires onQueryTextChanged and so searchUsers, which uses this client.
        twitterClient = new TwitterAPIClient(this);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_back)).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.accent));
            actionBar.setHomeAsUpIndicator(drawable);
        }

        // Runs before onResume fills the history list, whose rows also use the delete_button id,
        // so this lookup finds the layout's own button.
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.btnSearchTweet).setOnClickListener(this);

        queryEditView.setOnKeyListener(this::onQueryKey);

        String query = getIntent().getStringExtra("query");
        if (query != null) {
            queryEditView.setText(query);
            // Puts the cursor after the preset text.
            queryEditView.setSelection(query.length());
            findViewById(R.id.btnSearchTweet).setVisibility(View.VISIBLE);
            findViewById(R.id.lineSearchTweet).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any search still running so that its result is not delivered to a destroyed
        // activity.
        searchSubscription.unsubscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each return to the screen so that keywords saved by startSearch or removed
        // elsewhere are shown.
        refreshSearchHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The tinted up arrow set in onCreate simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when voice input is started in onClick.
        if (requestCode == 100
                && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition result is used, and setting it fires onQueryTextChanged
            // just as typing does.
            queryEditView.setText(results.get(0));
            queryEditView.setSelection(results.get(0).length());
        }
        // The keyboard is shown again whatever the result of the returned activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(queryEditView, 0);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_button :
                // Clearing the text goes through onQueryTextChanged, which switches the icon back
                // to the voice icon.
                if (queryEditView.getText().length() != 0) {
                    queryEditView.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(queryEditView, 0);
                } else {
                    // Empty query: the button starts voice input instead of clearing
                    try {
                        Intent i = new Intent(
                                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        i.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                "Twitter Search");
                        // The request code matches the check in onActivityResult.
                        startActivityForResult(i, 100);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this,
                                "Error : ActivityNotFoundException",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btnSearchTweet:
                // This row is visible only while the field has text, so the keyword passed here is
                // not empty.
                startSearch(queryEditView.getText().toString());
                break;
        }
    }
}

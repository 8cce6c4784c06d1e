/*
 * Shows a user's Twitter lists in a RecyclerView: either the lists the user owns or the lists the
 * user has been added to, chosen by the LIST_TYPE extra. onCreate reads the extras, sets up the
 * toolbar and the add button, and makes the first loadLists call. For memberships, a scroll
 * listener calls loadLists again at the end of the list and pages with nextCursor. Each load runs
 * the API call on an AsyncTask and updates the adapter and the empty-message view on the UI
 * thread. onDestroy clears the adapter so that a task finishing late does nothing.
 */
package net.zenritra.twitter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zenritra.twitter.adapter.ListAdapter;
import net.zenritra.twitter.fragment.dialog.EditListFragment;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.TwitterUtils;

import twitter4j.PagableResponseList;
import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * List Activity
 */
public class ListActivity extends DrawerBaseActivity implements EditListFragment.OnListEditedListener {
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Set from the LIST_TYPE extra. Only 100 and 101 load anything. Any other value makes
     * loadLists' task return null, which shows the failure message.
     */
    private int listType = -1;
    /**
     * Account whose lists are fetched. It is compared with the signed-in account's id to decide
     * the drawer selection and whether the add button is shown.
     */
    private long userId = -1;
    private String userName = "";

    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of loadLists until its task has updated the views; the scroll listener
     * checks it so page requests do not overlap.
     */
    private boolean loading = false;

    /**
     * Cursor for the membership pages. -1 asks for the first page. A returned cursor of 0 means no
     * further pages, and loadLists' task then returns null without a request.
     */
    private long nextCursor = -1;

    /**
     * Opens the list editor with no list, to create a new one; the result comes back through
     * onListEdited.
     */
    private void showAddListDialog(View view) {
        EditListFragment dialogFragment = EditListFragment.newInstance(null);
        dialogFragment.show(getSupportFragmentManager(), EditListFragment.class.getSimpleName());
    }

    @Override
    public void onListEdited(UserList userList) {
        // Appends the created list to the adapter that is currently set.
        adapter.addList(userList);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);

        listType = getIntent().getIntExtra("LIST_TYPE", -1);
        userId = getIntent().getLongExtra("USER_ID", -1);
        // May be null when the extra is absent; the subtitle check below treats null like an empty
        // name.
        userName = getIntent().getStringExtra("USER_NAME");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);

            // 100: the user's lists, 101: lists the user is a member of
            if (listType == 100) {
                actionBar.setTitle(R.string.lists);
            } else if (listType == 101) {
                actionBar.setTitle(R.string.listed);
            }
            if (!TextUtils.isEmpty(userName)) {
                actionBar.setSubtitle(userName);
            }
        }

        adapter = new ListAdapter(this);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only memberships are paged, so only that type gets a load-more listener; owned lists
        // come back from a single call.
        if (listType == 101) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int total = layoutManager.getItemCount();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Loads the next page when the scroll state changes while the last item is
                    // visible; lists of zero or one item never trigger it.
                    if (total > 1 && last >= total - 1) {
                        if (loading || total == 0) {
                            return;
                        }
                        loadLists();
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);

        // The drawer item is highlighted only when the signed-in account is viewing its own lists.
        if (listType == 100 && userId == TwitterUtils.getCurrentAccessToken(this).getUserId()) {
            selectNavigationItem(7);
        } else if (listType == 101 && userId == TwitterUtils.getCurrentAccessToken(this).getUserId()) {
            selectNavigationItem(8);
        }

        // Creating lists is offered only on the signed-in account's own owned lists.
        if (listType == 100 && userId == TwitterUtils.getCurrentAccessToken(this).getUserId()) {
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAdd).setOnClickListener(v -> showAddListDialog(v));
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        }

        loadLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
        // A loadLists task that ends after this sees the null adapter and returns without touching
        // views.
        adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadLists() {
        // Set before the task starts, so a second scroll event before it runs is dropped.
        loading = true;
        new AsyncTask<Void, Void, ResponseList<UserList>>() {
            @Override
            protected ResponseList<UserList> doInBackground(Void... params) {
                try {
                    if (listType == 100) {
                        return TwitterUtils.getCurrentTwitter(ListActivity.this).getUserLists(userId);
                    } else if (listType == 101) {
                        if (nextCursor == 0) {
                            return null;
                        }
                        // The first call sends -1; later calls send the cursor saved by
                        // onPostExecute, e.g. -1, then 1234 from the first response, and so on
                        // until a response gives 0.
                        return TwitterUtils.getCurrentTwitter(ListActivity.this).getUserListMemberships(userId, nextCursor);
                    }
                } catch (TwitterException e) {
                    // The error is only logged; the task returns null, and onPostExecute shows the
                    // failure text if nothing is listed yet.
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResponseList<UserList> result) {
                // The activity may already be gone when the request finishes.
                if (isDestroyed() || adapter == null) {
                    return;
                }

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                findViewById(R.id.empty).setVisibility(View.GONE);

                if (result != null) {
                    if (listType == 101) {
                        // The membership call returns a pageable list, so this cast holds for type
                        // 101 and gives the cursor for the next scroll.
                        nextCursor = ((PagableResponseList<UserList>) result).getNextCursor();
                    }
                    // When nothing is shown yet, a new adapter built from the result replaces the
                    // empty one. Otherwise each list is appended to the rows already shown.
                    if (adapter.getListCount() == 0) {
                        adapter = new ListAdapter(ListActivity.this, result);
                        recyclerView.setAdapter(adapter);
                    } else {
                        for (UserList userList : result) {
                            adapter.addList(userList);
                        }
                    }

                    if (adapter.getListCount() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.empty)).setText(R.string.error_no_lists);
                    }
                } else {
                    // A failed later page, or a call made after the last cursor, leaves the shown
                    // rows in place with no message.
                    if (adapter.getListCount() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.empty)).setText(R.string.error_get_lists_failed);
                    }
                }

                loading = false;
            }
        }.execute();
    }
}

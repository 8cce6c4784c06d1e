/*
 * Fills SearchActivity's four view fields from a source view and forwards each text change in the
 * query field to onQueryTextChanged through a TextWatcher. unbind clears the fields and removes
 * that same watcher, so later edits no longer reach the activity.
 */
package net.zenritra.twitter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private SearchActivity target;

  /**
   * The query view and its watcher are kept so that unbind can remove exactly the listener added
   * here.
   */
  private View queryEditViewSource;

  private TextWatcher queryTextWatcher;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.edit_query, "field 'queryEditView' and method 'onQueryTextChanged'");
    target.queryEditView = Utils.castView(view, R.id.edit_query, "field 'queryEditView'", EditText.class);
    queryEditViewSource = view;
    queryTextWatcher = new TextWatcher() {
      // Only this callback forwards anything, and it passes the field's full current text, not
      // just the changed range.
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onQueryTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(queryTextWatcher);
    target.searchHistoryContainer = Utils.findRequiredViewAsType(source, R.id.search_history_container, "field 'searchHistoryContainer'", LinearLayout.class);
    target.userListContainer = Utils.findRequiredViewAsType(source, R.id.user_list_container, "field 'userListContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Calling unbind a second time throws rather than removing the watcher twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.queryEditView = null;
    target.searchHistoryContainer = null;
    target.userListContainer = null;

    ((TextView) queryEditViewSource).removeTextChangedListener(queryTextWatcher);
    queryTextWatcher = null;
    queryEditViewSource = null;
  }
}

/*
 * One dialog both creates a new list and edits an existing one, chosen by whether a UserList was
 * passed in the arguments. onCreateView fills the title, and in edit mode also the name,
 * description and visibility. The OK button reads the form and, on a background thread, creates or
 * updates the list. A non-null result goes to the hosting context, which must implement
 * OnListEditedListener, and the dialog closes. A failure shows a toast and leaves the form open
 * for another try.
 */
package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;

import twitter4j.TwitterException;
import twitter4j.UserList;

public class EditListFragment extends AppCompatDialogFragment {
    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.list_name_input_layout) TextInputLayout listNameInputLayout;
    @BindView(R.id.description_input_layout) TextInputLayout descriptionInputLayout;
    @BindView(R.id.radio_group) RadioGroup radioGroup;

    private TypedValue textColorSecondaryValue = new TypedValue();
    private TypedValue dividerValue = new TypedValue();

    /**
     * Null in create mode; otherwise the list read from the arguments, whose id the update
     * targets.
     */
    private UserList editedList;
    private OnListEditedListener listener;

    /**
     * Passing null gives create mode; the list is stored as a Serializable in the arguments, which
     * the fragment keeps across recreation.
     */
    public static EditListFragment newInstance(UserList list) {
        EditListFragment fragment = new EditListFragment();
        Bundle args = new Bundle();
        args.putSerializable("user_list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), ThemeUtils.getDialogThemeRes(getContext()));
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is checked at attach time, so a host without the listener fails at once,
            // not after a save; the cast error is replaced with one carrying a clearer message.
            listener = (OnListEditedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Context must implement OnListEditedListener");
        }
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClick() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_list, container, false);
        ButterKnife.bind(this, view);

        editedList = (UserList) getArguments().getSerializable("user_list");
        getContext().getTheme().resolveAttribute(android.R.attr.textColorSecondary, textColorSecondaryValue, true);
        getContext().getTheme().resolveAttribute(R.attr.dividerHorizontal, dividerValue, true);
        if (editedList != null) {
            titleView.setText(R.string.lists_dialog_edit_list_title);
            listNameInputLayout.getEditText().setText(editedList.getName());
            // The cursor goes to the end of the prefilled text, e.g. a 5-character name puts it at
            // index 5.
            listNameInputLayout.getEditText().setSelection(editedList.getName().length());
            descriptionInputLayout.getEditText().setText(editedList.getDescription());
            descriptionInputLayout.getEditText().setSelection(editedList.getDescription().length());
            // Only edit mode checks a radio button here; in create mode the layout's default
            // selection stays.
            radioGroup.check(editedList.isPublic() ? R.id.radio_button_public : R.id.radio_button_private);
        } else {
            titleView.setText(R.string.lists_dialog_create_new_list_title);
        }

        return view;
    }

    @OnClick(R.id.ok_button)
    public void onOkButtonClick() {
        final String name = listNameInputLayout.getEditText().getText().toString();
        final String description = descriptionInputLayout.getEditText().getText().toString();
        // Any checked id other than the public button, including none checked (-1), counts as
        // private.
        final boolean isPublic = radioGroup.getCheckedRadioButtonId() == R.id.radio_button_public;
        // Form values are captured on the main thread before the task starts, so the worker reads
        // only these final copies and never the views.
        new AsyncTask<Void, Void, UserList>() {
            @Override
            protected UserList doInBackground(Void... voids) {
                try {
                    if (editedList == null) {
                        return TwitterUtils.getCurrentTwitter(getContext()).createUserList(name, isPublic, description);
                    } else {
                        return TwitterUtils.getCurrentTwitter(getContext()).updateUserList(
                                editedList.getId(), name, isPublic, description);
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UserList userList) {
                if (userList != null) {
                    // The host is told about the saved list, as the API returned it, before the
                    // dialog is dismissed.
                    if (listener != null) {
                        listener.onListEdited(userList);
                    }
                    // A dialog closed or recreated while the request ran is no longer attached.
                    if (isAdded()) dismiss();
                } else if (isAdded()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.lists_failed_to_save),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Implemented by the host context; receives the created or updated list after a successful
     * save.
     */
    public interface OnListEditedListener {
        void onListEdited(UserList list);
    }
}

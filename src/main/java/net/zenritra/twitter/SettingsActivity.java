/*
 * Settings screen with rows and check boxes that flip stored preferences, a tweet text size
 * dialog, a confirm-then-clear action for timeline caches and an open-source license dialog. Each
 * toggle reads the stored value, writes its negation through SettingPrefs and then calls
 * refreshSettingViews, which reloads every preference into the views so they match what is stored.
 * The shortcut, inline preview and text size changes also call StatusAdapterManager.refreshAll.
 * Clearing caches runs the memory and disk clears together off the main thread under a progress
 * dialog, then returns to the main screen.
 */
package net.zenritra.twitter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.psdev.licensesdialog.LicensesDialogFragment;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import net.zenritra.twitter.fragment.dialog.ProgressDialogFragment;
import net.zenritra.twitter.fragment.dialog.SelectTweetTextSizeFragment;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.utils.manager.TimelineCacheManager;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import rx.Completable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, SelectTweetTextSizeFragment.SelectTweetTextSizeListener {

    /**
     * Bound in onCreate through ButterKnife.bind, before setSupportActionBar uses it.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Holds the cache-clearing subscription so onDestroy can cancel it if the Activity goes away
     * first.
     */
    private CompositeSubscription subscriptions;

    private void clearTimelineCaches() {

        // The progress dialog stays up until openMainScreen dismisses it when both clears finish.
        ProgressDialogFragment.showProgress(getSupportFragmentManager(), getString(R.string.please_wait));

        TimelineCacheManager manager = TimelineCacheManager.getInstance(this);
        // merge subscribes to both clears at once and completes only when both have completed; the
        // work runs on io and the completion action runs on the main thread.
        Subscription subscription = Completable.merge(manager.clearMemoryCache(), manager.clearDiskCache())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    openMainScreen();
                });
        subscriptions.add(subscription);
    }

    private void openMainScreen() {
        // Dismissed before leaving, so the dialog is not left attached to this screen.
        ProgressDialogFragment.dismissExisting(getSupportFragmentManager());

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, this
        // screen included, and brings it to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // キャッシュを削除して良いか確認するダイアログを「削除してよい」と答えた時に呼ばれるコールバック
    private void onClearConfirmed(DialogInterface dialog, int which) {
        // キャッシュを削除する
        clearTimelineCaches();
    }

    private void refreshSettingViews() {
        Resources resources = getResources();

        // ダークテーマを使うかどうか
        CheckBox darkThemeCheckBox = (CheckBox) findViewById(R.id.checkSettingsUseDarkTheme);
        // Each check box is set from storage rather than toggled, so a second call with unchanged
        // preferences changes nothing.
        darkThemeCheckBox.setChecked(SettingPrefs.isUseDarkTheme(this));

        // ショートカットを表示するかどうか
        CheckBox showShortcutCheckBox = (CheckBox) findViewById(R.id.checkSettingsShowShortcut);
        showShortcutCheckBox.setChecked(SettingPrefs.isShowShortcut(this));

        CheckBox inlinePreviewCheckBox = (CheckBox) findViewById(R.id.checkSettingsInlinePreview);
        inlinePreviewCheckBox.setChecked(SettingPrefs.isInlinePreview(this));

        // ツイート本文の文字サイズ
        String textSizeString;
        // Maps the stored size to a label; only 12, 13, 14, 16 and 18 have one, and any other
        // value shows the fixed fallback text.
        switch (SettingPrefs.getTweetTextSize(this)) {
            case 12:
                textSizeString = resources.getString(R.string.settings_view_tweet_text_size_extra_small);
                break;
            case 13:
                textSizeString = resources.getString(R.string.settings_view_tweet_text_size_small);
                break;
            case 14:
                textSizeString = resources.getString(R.string.settings_view_tweet_text_size_medium);
                break;
            case 16:
                textSizeString = resources.getString(R.string.settings_view_tweet_text_size_large);
                break;
            case 18:
                textSizeString = resources.getString(R.string.settings_view_tweet_text_size_extra_large);
                break;
            default:
                textSizeString = "Undefined Value";
        }
        TextView textSizeValueView = (TextView) findViewById(R.id.txtSettingsTweetTextSizeValue);
        textSizeValueView.setText(textSizeString);

        // アプリ起動時に更新するか
        CheckBox refreshWhenAppOpensCheckBox = (CheckBox) findViewById(R.id.checkSettingsRefreshWhenAppOpens);
        // The last two check boxes are set the same way.
        refreshWhenAppOpensCheckBox.setChecked(SettingPrefs.isRefreshWhenAppOpens(this));

        // 更新したあと、一番上までスクロールするか
        CheckBox scrollToTopAfterRefreshCheckBox = (CheckBox) findViewById(R.id.checkSettingsScrollToTopAfterRefresh);
        scrollToTopAfterRefreshCheckBox.setChecked(SettingPrefs.isScrollToTopAfterRefresh(this));
    }

    @OnClick(R.id.clear_timeline_caches)
    void onClearTimelineCachesClick() {
        // キャッシュを削除して良いか確認するダイアログを表示する
        // Only OK leads to clearing the caches. Cancel passes no listener and just closes the
        // dialog.
        new AlertDialog.Builder(this, ThemeUtils.getDialogThemeRes(this))
                .setTitle(R.string.settings_clear_timeline_caches_dialog_title)
                .setMessage(R.string.settings_clear_timeline_caches_dialog_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Only the positive button leads here; clearing starts right away.
                    onClearConfirmed(dialog, which);
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        // タップされたビューによって処理を振り分ける
        switch (v.getId()) {
            // The row and its check box share a case so a tap on either flips the same setting.
            // The check box also toggles itself when tapped, but refreshSettingViews then sets it
            // from the stored value.
            case R.id.btnSettingsShowShortcut:
            case R.id.checkSettingsShowShortcut:
                // ショートカットを表示するかどうかの設定を変更する
                SettingPrefs.setShowShortcut(this, !SettingPrefs.isShowShortcut(this));

                // 設定画面のViewを更新する
                refreshSettingViews();

                // タイムラインを更新する
                StatusAdapterManager.getInstance().refreshAll();
                // Ends the shortcut case after the refresh, so it does not fall into the dark
                // theme case.
                break;
            // This toggle refreshes only this screen's views; unlike the shortcut and inline
            // preview cases it does not call refreshAll.
            case R.id.btnSettingsUseDarkTheme:
            case R.id.checkSettingsUseDarkTheme:
                // ダークテーマを使うかどうかの設定を変更する
                SettingPrefs.setUseDarkTheme(this, !SettingPrefs.isUseDarkTheme(this));

                // 設定画面のViewを更新する
                refreshSettingViews();
                break;
            case R.id.btnSettingsInlinePreview:
            case R.id.checkSettingsInlinePreview:
                // 画像の内部プレビュー表示をするか否かの設定を変更する
                SettingPrefs.setInlinePreview(this, !SettingPrefs.isInlinePreview(this));

                // 設定画面のViewを更新する
                refreshSettingViews();

                // タイムラインを更新する
                StatusAdapterManager.getInstance().refreshAll();
                break;
            // Only the row opens the dialog; the chosen size comes back through
            // onTweetTextSizeSelected.
            case R.id.btnSettingsTweetTextSize:
                // ツイート本文の文字サイズを変更するダイアログを表示する
                SelectTweetTextSizeFragment fragment = new SelectTweetTextSizeFragment();
                fragment.show(getSupportFragmentManager(), SelectTweetTextSizeFragment.class.getSimpleName());
                break;
            // These two settings only update this screen; no timeline refresh follows.
            case R.id.btnSettingsRefreshWhenAppOpens:
            case R.id.checkSettingsRefreshWhenAppOpens:
                SettingPrefs.setRefreshWhenAppOpens(this, !SettingPrefs.isRefreshWhenAppOpens(this));
                refreshSettingViews();
                break;
            case R.id.btnSettingsScrollToTopAfterRefresh:
            case R.id.checkSettingsScrollToTopAfterRefresh:
                SettingPrefs.setScrollToTopAfterRefresh(this, !SettingPrefs.isScrollToTopAfterRefresh(this));
                refreshSettingViews();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(ThemeUtils.getSettingsThemeRes(this));

        super.onCreate(savedInstanceState);

        // Activityの初期化処理
        setContentView(R.layout.activity_settings);
        // Binds the toolbar and the two @OnClick rows; every other row is wired by hand below.
        ButterKnife.bind(this);

        // 各種フィールドの初期化
        subscriptions = new CompositeSubscription();

        // Toolbarの初期化
        setSupportActionBar(toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar can return it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // All toggle rows and check boxes route to the single onClick above, which switches on the
        // view id.
        findViewById(R.id.btnSettingsUseDarkTheme).setOnClickListener(this);
        findViewById(R.id.checkSettingsUseDarkTheme).setOnClickListener(this);
        findViewById(R.id.btnSettingsShowShortcut).setOnClickListener(this);
        findViewById(R.id.checkSettingsShowShortcut).setOnClickListener(this);
        findViewById(R.id.btnSettingsInlinePreview).setOnClickListener(this);
        findViewById(R.id.checkSettingsInlinePreview).setOnClickListener(this);
        findViewById(R.id.btnSettingsTweetTextSize).setOnClickListener(this);
        findViewById(R.id.btnSettingsRefreshWhenAppOpens).setOnClickListener(this);
        findViewById(R.id.checkSettingsRefreshWhenAppOpens).setOnClickListener(this);
        findViewById(R.id.btnSettingsScrollToTopAfterRefresh).setOnClickListener(this);
        findViewById(R.id.checkSettingsScrollToTopAfterRefresh).setOnClickListener(this);

        // Fills the views from storage once at start.
        refreshSettingViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a cache clear that is still running, so its completion does not start the main
        // screen from a destroyed Activity.
        subscriptions.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Any item other than home returns false so normal menu handling goes on; home acts as
        // back.
        if (id != android.R.id.home) {
            return false;
        }

        onBackPressed();
        return true;
    }

    @OnClick(R.id.open_source_licenses)
    void showOpenLicensesDialog() {
        // Each notice gives a name, a link, a holder and its Apache 2.0 license for the dialog
        // list.
        Notices notices = new Notices();
        notices.addNotice(new Notice(
                "Android In-App Billing v3 Library",
                "https://github.com/anjlab/android-inapp-billing-v3",
                "AnjLab",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Butter Knife",
                "https://git.example/sporter/butterknife",
                "Sam Porter",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Glide",
                "https://github.com/bumptech/glide",
                "Bumptech",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "LicensesDialog",
                "https://git.example/lhart/LicensesDialoge",
                "Lena Hart",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "PhotoView",
                "https://git.example/oprice/PhotoView",
                "Owen Price",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Retainer",
                "https://git.example/mtanabe/retainer",
                "Mika Tanabe",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Retrolambda",
                "https://git.example/ilind/retrolambda",
                "Ivo Lind",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Gradle Retrolambda Plugin",
                "https://git.example/nberg/gradle-retrolambda",
                "Noah Berg",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "RxAndroid",
                "https://github.com/ReactiveX/RxAndroid",
                "ReactiveX",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "RxJava",
                "https://github.com/ReactiveX/RxJava",
                "ReactiveX",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "twitter-text",
                "https://github.com/twitter/twitter-text",
                "Twitter, Inc",
                new ApacheSoftwareLicense20())
        );
        notices.addNotice(new Notice(
                "Twitter4J",
                "http://twitter4j.org/en/index.html",
                "Ren Sato",
                new ApacheSoftwareLicense20())
        );

        // Short notices instead of full license text, the dialog theme shared with other dialogs,
        // and the builder's own license entry as well.
        LicensesDialogFragment fragment = new LicensesDialogFragment.Builder(this)
                .setShowFullLicenseText(false)
                .setNotices(notices)
                .setThemeResourceId(ThemeUtils.getDialogThemeRes(this))
                .setIncludeOwnLicense(true)
                .build();
        // Shown with no tag, so it cannot be looked up later by tag.
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Called from the text size dialog; both refreshes read the stored settings again, updating
     * this screen's label and every registered timeline.
     */
    @Override
    // ツイート本文の文字サイズダイアログでOKを押した時に呼び出される
    public void onTweetTextSizeSelected(int size) {
        // 設定画面のViewを更新する
        refreshSettingViews();

        // タイムラインを更新する
        StatusAdapterManager.getInstance().refreshAll();
    }
}

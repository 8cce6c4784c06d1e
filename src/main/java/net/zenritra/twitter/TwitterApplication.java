/*
 * Runs at application start. It initialises Firebase and registers the listed devices as ad test
 * devices for all ad requests. When at least one account is stored, it loads the current user on
 * an IO thread, and any error is only logged.
 */
package net.zenritra.twitter;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.List;

import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import twitter4j.User;

public class TwitterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        List<String> testDeviceIds = Arrays.asList(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "9489798C4AC6068A109356D7518A9378",
                "4574C6A8889C17F01E47B916C5C0D4CA"
        );
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // With no stored accounts there is no user to load, so the request is skipped.
        if (TwitterUtils.getAccountCount(this) != 0) {
            // The result reaches onUserLoaded on the main thread, while a failure goes to
            // Logger.log and does not stop start-up.
            UserManager.getInstance(this).loadUser(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TwitterApplication::onUserLoaded, Logger::log);
        }
    }

    private static void onUserLoaded(User user) {
    }
}

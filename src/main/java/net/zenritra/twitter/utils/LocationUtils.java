/*
 * Gets one high-accuracy location fix through the fused location provider and exposes it as an
 * Observable that fails after five seconds. On subscription, requestLocation blocks the
 * subscribing thread. It connects the API client, gives the thread a Looper, registers a
 * single-update request whose callback emits the fix and quits that Looper, and runs the Looper
 * until then. The subscribing thread must be one that may block and has no Looper yet, because
 * Looper.prepare throws otherwise.
 */
package net.zenritra.twitter.utils;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class LocationUtils {

    private static GoogleApiClient buildGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * setNumUpdates(1) ends the request after the first fix, so deliverLocation runs at most once
     * per request.
     */
    private static LocationRequest createLocationRequest() {
        return new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1); // single update
    }

    /**
     * Any result other than SUCCESS, including results the user could resolve, counts as
     * unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs on the Looper thread set up in requestLocation; quitting it lets Looper.loop return so
     * the client is disconnected.
     */
    private static void deliverLocation(Subscriber subscriber, Location location) {
        subscriber.onNext(location);
        subscriber.onCompleted();
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }

    private static void requestLocation(Context context, Subscriber subscriber) {
        final GoogleApiClient client = buildGoogleApiClient(context);
        final LocationRequest locationRequest = createLocationRequest();
        final FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
        try {
            // Blocks the calling thread until the connection succeeds or fails.
            ConnectionResult result = client.blockingConnect();
            if (result.isSuccess()) {
                Looper.prepare();
                // A timeout unsubscribes without a fix; quitting the looper then ends the loop below.
                subscriber.add(Subscriptions.create(Looper.myLooper()::quit));
                PendingResult<Status> pendingResult = fusedLocationProviderApi
                        .requestLocationUpdates(client, locationRequest, location -> deliverLocation(subscriber, location));
                Status status = pendingResult.await();
                // Returns only after deliverLocation or the timeout has quit the looper. A failed
                // request delivers no fix, so it does not loop.
                if (status.isSuccess()) {
                    Looper.loop();
                } else {
                    subscriber.onError(new RuntimeException("FusedLocationProviderApi.requestLocationUpdates() has failed"));
                }
                client.disconnect();
            } else {
                subscriber.onError(new RuntimeException("GoogleApiClient.blockingConnect() has failed"));
            }
        } catch (SecurityException e) {
            // A missing location permission surfaces as a SecurityException from the request call;
            // the client is disconnected before the error is reported.
            client.disconnect();
            subscriber.onError(e);
        }
    }

    public static Observable<Location> getLocationObservable(final Context context) {
        // No subscribeOn is applied, so the blocking work runs on whichever thread subscribes.
        return Observable.<Location>create(subscriber -> requestLocation(context, subscriber))
                .timeout(5_000, TimeUnit.MILLISECONDS);
    }

}

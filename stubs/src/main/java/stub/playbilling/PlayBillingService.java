// Stand-in for Google Play's billing service (not the real service): the binder that the billing library 4.0.0
// binds to (intent com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It answers
// only the calls of a one-item purchase: billing supported, the item's details and the buy request. Its buy screen
// ends unpaid; only setOwned(true), a test's own call, makes the buy request answer that the item is owned.
package stub.playbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public class PlayBillingService extends Binder {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final String ITEM = "true_ad_free_option";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int IS_BILLING_SUPPORTED = 1, GET_BUY_INTENT_EXTRA_PARAMS = 8,
            GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7;

    private static volatile boolean owned;
    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** Whether the buy request answers that the item is already owned; false (unpaid) unless a test sets it. */
    public static void setOwned(boolean value) {
        owned = value;
    }

    /** The buy screen's result code and data: closed by the user without paying. */
    public static int buyScreenResultCode() {
        return Activity.RESULT_CANCELED;
    }

    public static Intent buyScreenResult() {
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_BUY_INTENT_EXTRA_PARAMS
                && code != GET_SKU_DETAILS_EXTRA_PARAMS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        data.readString(); // package name
        String third = data.readString(); // item type, or the item for the buy request
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(OK);
            return true;
        }
        Bundle answer = new Bundle();
        if (code == GET_SKU_DETAILS_EXTRA_PARAMS) {
            ArrayList<String> details = new ArrayList<>();
            if (readBundle(data).getStringArrayList("ITEM_ID_LIST").contains(ITEM)) {
                details.add("{\"productId\":\"" + ITEM + "\",\"type\":\"" + third + "\",\"title\":\"Remove ads\","
                        + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
            }
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
        } else if (owned) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            Intent buyScreen = new Intent("stub.playbilling.BUY").setPackage(PACKAGE).putExtra("item", third);
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}

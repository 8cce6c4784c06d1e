/*
 * Passes lifecycle events to its RetainFragmentBinder: only ON_PAUSE does anything, calling the
 * binder's onPause, and the onAny pass returns at once.
 */
package net.zenritra.retainer;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class RetainFragmentBinder_LifecycleAdapter implements GeneratedAdapter {
    final RetainFragmentBinder mReceiver;

    RetainFragmentBinder_LifecycleAdapter(RetainFragmentBinder receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            // With a logger, onPause runs only if the logger approves that name, so one event
            // cannot call it twice.
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                mReceiver.onPause();
            }
        }
    }
}

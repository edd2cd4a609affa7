package com.tealium.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tealium.library.Tealium;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Receives the install referrer broadcast and stores the referrer in the data sources of the
 * registered Tealium instances.
 * <p/>
 * Where multiple instances of Tealium are initialized simultaneously, ensure the appropriate
 * method is called to capture the referrer correctly:
 * <ul>
 *     <li>
 *     <code>setReferrerPersistent</code> - stores the referrer in the persistent data sources.
 *     </li>
 *     <li>
 *     <code>setReferrerVolatile</code> - stores the referrer in the volatile data sources, so it
 *     is lost when the app is restarted.
 *     </li>
 * </ul>
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Last referrer received. It is static, so instances registered after the broadcast still get
     * it through applyReferrer.
     */
    private static String referrer;

    /**
     * Sets of instance names, so registering the same name twice has no extra effect.
     */
    private static final Set volatileTargets = new HashSet();
    private static final Set persistentTargets = new HashSet();

    public static final String KEYNAME = "install_referrer";

    /**
     * Writes the current referrer to every registered instance. It runs both on receipt and on
     * registration, so either may happen first.
     */
    private static void applyReferrer() {

        // Nothing is written until a non-empty referrer has arrived.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        for (Iterator i = persistentTargets.iterator(); i.hasNext(); ) {
            String instanceName = (String) i.next();
            Tealium activeInstance = Tealium.getInstance(instanceName);
            // Names with no live instance are skipped but stay registered, so a later call can
            // still reach them.
            if (activeInstance==null) {
                continue;
            }

            // apply() commits the preference change asynchronously.
            activeInstance.getDataSources().getPersistentDataSources().edit().putString(KEYNAME, referrer).apply();
        }

        for (Iterator i = volatileTargets.iterator(); i.hasNext(); ) {
            String instanceName = (String) i.next();
            Tealium activeInstance = Tealium.getInstance(instanceName);
            if (activeInstance==null) {
                continue;
            }

            activeInstance.getDataSources().getVolatileDataSources().put(KEYNAME, referrer);
        }

    }

    /**
     * Stores the referrer in the persistent data sources of the named Tealium instance. Does not
     * send events.
     *
     * @param instanceName name of the Tealium instance
     */
    public static void setReferrerPersistent(String instanceName) {
        persistentTargets.add(instanceName);
        applyReferrer();
    }

    /**
     * Stores the referrer in the volatile data sources of the named Tealium instance. Does not
     * send events.
     *
     * @param instanceName name of the Tealium instance
     */
    public static void setReferrerVolatile(String instanceName) {
        volatileTargets.add(instanceName);
        applyReferrer();
    }

    /**
     * Called by the system. Do not call directly.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }

        // A broadcast without "referrer" sets this to null. That replaces any earlier value and
        // makes applyReferrer do nothing.
        referrer = b.getString("referrer");
        applyReferrer(); // apply to volatile and/or persistent
    }
}

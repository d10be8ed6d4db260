/*
 * Availability here only checks that the Play services package is installed; unlike the real
 * check, it never reports an outdated or disabled install.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' availability check (a device service): Play services count as
 * available when their package is installed on the device.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Task<Void> checkApiAvailability(GoogleSignInClient client) {
        int status = isGooglePlayServicesAvailable(client.context);
        return status == ConnectionResult.SUCCESS ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new ApiException(new Status(status, getErrorString(status))));
    }
}

package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Installations (an analytics service): one id per process's install.
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations sInstance = new FirebaseInstallations();
    private final String mId = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static FirebaseInstallations getInstance() {
        return sInstance;
    }

    public Task<String> getId() {
        return Tasks.forResult(mId);
    }
}

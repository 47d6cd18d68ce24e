// Stand-in for Firebase, a service that is not rebuilt: initialising it does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}

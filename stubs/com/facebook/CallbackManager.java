// Stand-in for Facebook's CallbackManager: logs each activity result it is handed and handles none.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {
    private static final String TAG = "CallbackManager";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
        return false;
    }
}

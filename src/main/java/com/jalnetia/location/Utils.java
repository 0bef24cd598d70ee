package com.jalnetia.location;

import android.content.Intent;

public class Utils {
    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.jalnetia.location.close";

    /**
     * The broadcast that makes a running NotiService stop itself.
     */
    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }
}

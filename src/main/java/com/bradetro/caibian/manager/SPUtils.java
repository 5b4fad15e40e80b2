package com.bradetro.caibian.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Server addresses and the saved user.
     */
    public static SharedPreferences getSP() {
        return UIUtils.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Drafts and the document list cache.
     */
    public static SharedPreferences getCacheSp() {
        return UIUtils.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }
}

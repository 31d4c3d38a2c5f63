/*
 * Returns the account string stored under a fixed preference key, turning a null or empty value
 * into an empty string so callers never receive null.
 */
package com.norrebex.music;

import android.content.Context;
import android.text.TextUtils;

import com.norrebex.music.data.repository.PreferenceStore;

public class CacheHelper {

    public static String getAccount(Context context) {
        String account = PreferenceStore.getInstance(context).getString("aaa").get();
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        return account;
    }
}

/*
 * Keeps the current user's draft News list as one Gson JSON string in the cache SharedPreferences,
 * under "draft" plus the user id. Each method loads the whole list, changes it, and writes the
 * whole list back with apply(). News.equals() decides which entry is replaced or removed. A user
 * must be signed in, because every call reads UserManager.getcUser().
 */
package com.bradetro.caibian.manager;

import android.text.TextUtils;

import com.bradetro.caibian.bean.News;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 稿件管理类，管理草稿稿件
 */
public class DraftManager {
    /**
     * A missing or empty stored value yields an empty list that the callers below can modify.
     */
    public static List<News> loadDrafts() {

        String draf = SPUtils.getCacheSp().getString("draft" + UserManager.getcUser().getUserId(), "");
        List<News> newsList = new ArrayList<>();
        if (!TextUtils.isEmpty(draf)) {
            newsList = new Gson().fromJson(draf, new TypeToken<ArrayList<News>>() {
            }.getType());
        }
        return newsList;
    }

    public static boolean addDraft(News news) {
        boolean added = false;
        List<News> newsList = loadDrafts();
        if (news != null) {
            // An equal draft already present is removed and added again, so its new content moves
            // to the end. A null news leaves the list unchanged, still rewrites it, and returns
            // false.
            if (!newsList.contains(news)) {
                added = newsList.add(news);
            } else {
                newsList.remove(news);
                added = newsList.add(news);
            }
        }
        SPUtils.getCacheSp().edit().putString("draft" + UserManager.getcUser().getUserId(), new Gson().toJson(newsList)).apply();
        return added;
    }

    public static boolean removeDraft(News news) {
        boolean removed = false;
        List<News> newsList = loadDrafts();
        // Preferences are written only when something was actually removed.
        if (news != null && newsList.contains(news)) {
            removed = newsList.remove(news);
            SPUtils.getCacheSp().edit().putString("draft" + UserManager.getcUser().getUserId(), new Gson().toJson(newsList)).apply();
        }
        return removed;
    }

    /**
     * Unlike addDraft, a draft that is not already stored is not added. The list is written back
     * either way.
     */
    public static void modifyDraft(News news) {
        List<News> newsList = loadDrafts();
        if (news != null && newsList.contains(news)) {
            newsList.remove(news);
            newsList.add(news);
        }
        SPUtils.getCacheSp().edit().putString("draft" + UserManager.getcUser().getUserId(), new Gson().toJson(newsList)).apply();
    }
}

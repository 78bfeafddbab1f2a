package com.lornedex.yanglao.publics.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The search words kept on the device, newest first, each once, at most ten.
 */
public class SearchHistory {
    private static final int MAX_WORDS = 10;
    private static SearchHistory instance;

    private final SharedPreferences preferences;

    private SearchHistory(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        return instance;
    }

    public List<String> getAll() {
        List<String> words = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString("words", "[]"));
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (Exception e) {
            words.clear();
        }
        return words;
    }

    public void add(String word) {
        if (word == null || word.trim().isEmpty()) {
            return;
        }
        List<String> words = getAll();
        words.remove(word);
        words.add(0, word);
        while (words.size() > MAX_WORDS) {
            words.remove(words.size() - 1);
        }
        save(words);
    }

    public void remove(String word) {
        List<String> words = getAll();
        words.remove(word);
        save(words);
    }

    public void clear() {
        save(new ArrayList<String>());
    }

    private void save(List<String> words) {
        preferences.edit().putString("words", new JSONArray(words).toString()).apply();
    }
}

/*
 * Runs in one of two modes, chosen by the EXTRA_HOME_SERVICE flag. Without the flag, the screen
 * shows an action-bar search box, hot words from a string-array resource and the stored search
 * history. Tapping a hot word or a history entry, or submitting the keyboard search, shows a
 * SearchResultFragment and records the word in SearchHistory. With the flag, the search UI is
 * skipped: the bar is titled with EXTRA_CONDITION, and results for that text are shown with
 * load-more disabled. Clearing the text returns from results to the hot-word and history lists.
 */
package com.lornedex.yanglao.publics.service;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.LoopHandler;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.lornedex.yanglao.publics.ui.BackActivity;

import java.util.ArrayList;
import java.util.List;

public class ServiceSearchActivity extends BackActivity implements TextWatcher, TextView.OnEditorActionListener {

    private String[] hotWords;
    private EditText searchEditText;

    /**
     * Last searched text; reset to empty when the box is cleared.
     */
    private String keyword = "";

    private View historyArea;
    private View clearHistoryButton;
    private View scrollView;
    private View cancelButton;
    private View resultContainer;

    private FlexboxLayout hotFlexbox;
    private FlexboxLayout historyFlexbox;

    /**
     * Copy of the SearchHistory entries, reloaded by refreshHistory.
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * Hot-word and history chips keep their word in the view tag, which is read here on click.
     */
    private View.OnClickListener hotClickListener = (View v) -> {
        final String word = (String) v.getTag();
        if (word != null) {
            search(word);
        }
    };

    private View.OnClickListener historyClickListener = (View v) -> {
        final String word = (String) v.getTag();
        if (word != null) {
            search(word);
        }
    };

    /**
     * Removes one entry from SearchHistory and redraws the chips.
     */
    private View.OnClickListener deleteClickListener = (View v) -> {
        final String word = (String) v.getTag();
        if (word != null) {
            SearchHistory.getInstance(this).remove(word);
            refreshHistory();
        }
    };

    private View.OnClickListener clearClickListener = (View v) -> {
        SearchHistory.getInstance(this).clear();
        refreshHistory();
    };

    /**
     * Full search path: hides the keyboard, shows a fresh result fragment, echoes the word into
     * the box with the cursor at its end, then stores the word in history.
     */
    private void search(String keyword) {
        ViewUtil.toggleKeyboard(this, searchEditText, false);

        this.keyword = keyword;
        scrollView.setVisibility(View.INVISIBLE);
        resultContainer.setVisibility(View.VISIBLE);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setQuery(keyword);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

        // setText fires afterTextChanged, which acts only on empty text, so a non-empty word
        // leaves the results shown.
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());

        SearchHistory.getInstance(this).add(this.keyword);
    }

    /**
     * Called only in the home-service mode, where the search box, history views and listeners are
     * never set up; this path uses none of them.
     */
    private void showResult(String keyword) {
        this.keyword = keyword;
        scrollView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setQuery(keyword);
        fragment.setLoadMoreEnabled(false);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Reloads entries from SearchHistory and hides the history area when none remain.
     */
    private void refreshHistory() {
        historyList.clear();
        historyList.addAll(SearchHistory.getInstance(this).getAll());

        if (historyList.size() > 0) {
            fillHistoryItems();

            historyArea.setVisibility(View.VISIBLE);
        } else {
            historyArea.setVisibility(View.GONE);
        }
    }

    private void fillHotWords() {
        // Clears existing chips first so repeated calls do not duplicate them.
        if (hotFlexbox.getChildCount() > 0) {
            hotFlexbox.removeAllViews();
        }

        if (hotWords != null && hotWords.length > 0) {
            for (String word : hotWords) {
                View v = LayoutInflater.from(this).inflate(R.layout.service_search_hot_list_item, null);
                TextView hotItem = (TextView) v.findViewById(R.id.hot_item);

                hotItem.setText(word);
                hotItem.setTag(word);
                hotItem.setOnClickListener(hotClickListener);

                hotFlexbox.addView(v);
            }
        }
    }

    private void fillHistoryItems() {

        if (historyFlexbox.getChildCount() > 0) {
            historyFlexbox.removeAllViews();
        }

        if (historyList != null) {

            for (String k : historyList) {

                View li = inflater.inflate(R.layout.service_search_history_list_item, null);
                TextView nameView = (TextView) li.findViewById(R.id.tv_name);

                nameView.setText(k);

                nameView.setTag(k);
                nameView.setOnClickListener(historyClickListener);

                // The delete icon carries the same word as its tag, so deleteClickListener knows
                // which entry to remove.
                View del = li.findViewById(R.id.iv_del);

                del.setTag(k);
                del.setOnClickListener(deleteClickListener);

                historyFlexbox.addView(li);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an emptied box reacts here: results are swapped back for hot words and history, and
        // the history is reloaded, since it may now include the last search.
        if (TextUtils.isEmpty(s)) {
            scrollView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.INVISIBLE);
            keyword = "";
            refreshHistory();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void initData() {
        scrollView = findViewById(R.id.scrollView);
        resultContainer = findViewById(R.id.container);

        // This flag picks the mode; the search box, history and hot-word views are wired only when
        // it is false.
        final boolean shouldLaunch = getIntent().getBooleanExtra("EXTRA_HOME_SERVICE", false);

        if (!shouldLaunch) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.activity_search_service_actionbar);

            searchEditText = (EditText) findViewById(R.id.editText);
            searchEditText.addTextChangedListener(this);
            searchEditText.setOnEditorActionListener(this);

            cancelButton = findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener((View v) -> finish());

            // Hides the keyboard once per gesture when the user starts scrolling.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                boolean touchReleased;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            touchReleased = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchReleased) {
                                touchReleased = false;
                                ViewUtil.toggleKeyboard(ServiceSearchActivity.this, searchEditText, false);
                            }
                            break;
                    }
                    // Returns false so the scroll view still receives the touch and scrolls.
                    return false;
                }
            });

            historyArea = findViewById(R.id.historyArea);
            historyFlexbox = (FlexboxLayout) findViewById(R.id.historyFlexboxLayout);
            clearHistoryButton = findViewById(R.id.btn_clearAllHistory);
            clearHistoryButton.setOnClickListener(clearClickListener);

            hotFlexbox = (FlexboxLayout) findViewById(R.id.hotFlexboxLayout);
            hotWords = getResources().getStringArray(R.array.service_search_hot);

            fillHotWords();

            refreshHistory();

            // LoopHandler's callback opens the keyboard, unless the screen is already finishing.
            new LoopHandler((Message msg) -> {
                if (!isFinishing()) {
                    ViewUtil.toggleKeyboard(ServiceSearchActivity.this, searchEditText, true);
                }
                return false;
            }).start(0, 500L);
        } else {

            // The condition text serves as both the action-bar title and the query.
            final String keyword = getIntent().getStringExtra("EXTRA_CONDITION");

            getSupportActionBar().setTitle(keyword);

            showResult(keyword);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed; other actions return false and get
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = searchEditText.getText().toString();
            // Submitting an empty box resets the view as afterTextChanged does, but it also hides
            // the keyboard and does not reload history.
            if (TextUtils.isEmpty(keyword)) {
                scrollView.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.INVISIBLE);
                this.keyword = "";
                ViewUtil.toggleKeyboard(this, searchEditText, false);
            } else {
                search(keyword);
            }
            return true;
        }

        return false;
    }

    /**
     * Leaves outState untouched and skips super, so no view or fragment state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

/*
 * Builds the keyboard's input view from one layout, keeps references to its candidate bar, two
 * buttons, suggestion list, emoji area and key view, and styles them from saved preferences.
 * onCreateInputView must run before the view methods, since each of them works on those fields,
 * and the getters return null until then. Showing emojis puts the emoji area in place of the key
 * view at the keyboard's height, and hiding swaps them back. Word suggestions come from a raw word
 * list that is read on the first lookup and then filtered by case-insensitive prefix.
 */
package com.lorrator.keyboard.kbservices;

import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.R;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiView;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// The input view (candidate bar, emoji panel, keys) and the English word list
public abstract class AdMobService extends InputMethodService {
    private View parentView;
    private View candidateBar;
    private ImageButton btnSettings;
    private ImageButton btnTheme;
    private RecyclerView recyclerView;
    private FrameLayout emojiLayout;
    private MyKeyboardView keyboardView;
    private List<String> englishWords;

    @Override
    public View onCreateInputView() {
        // Inflated with no parent; the returned view is handed to the input method framework,
        // which attaches it.
        parentView = getLayoutInflater().inflate(R.layout.input_view, null);
        candidateBar = parentView.findViewById(R.id.candidate_bar);
        btnSettings = parentView.findViewById(R.id.btn_settings);
        btnTheme = parentView.findViewById(R.id.btn_theme);
        recyclerView = parentView.findViewById(R.id.recycler_suggestions);
        emojiLayout = parentView.findViewById(R.id.emoji_layout);
        keyboardView = parentView.findViewById(R.id.keyboard_view);
        // Both styling calls read the fields just looked up, so they must follow the findViewById
        // steps.
        updateTheme();
        updateSuggestionSize();
        return parentView;
    }

    public View getParentView() {
        return parentView;
    }

    public MyKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public ImageButton getBtnSettings() {
        return btnSettings;
    }

    public ImageButton getBtnTheme() {
        return btnTheme;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // the emoji grid takes the place of the keys; its views need an AppCompat theme
    public void showEmojis(OnEmojiClickListener onEmojiClickListener, OnEmojiBackspaceClickListener onEmojiBackspaceClickListener) {
        // The click listener for single emoji images does nothing, and the popup builder is rooted
        // at the whole input view.
        EmojiView emojiView = new EmojiView(new ContextThemeWrapper(this, R.style.AppTheme), onEmojiClickListener, (imageView, emoji) -> {
        }, EmojiPopup.Builder.fromRootView(parentView));
        emojiView.setOnEmojiBackspaceClickListener(onEmojiBackspaceClickListener);
        // Clearing first keeps only one emoji grid in the area when this is called again.
        emojiLayout.removeAllViews();
        // The grid takes the current keyboard's pixel height, so the input view keeps its height
        // while the keys are hidden; a keyboard must already be set on the key view.
        emojiLayout.addView(emojiView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getKeyboard().getHeight());
        emojiLayout.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.GONE);
    }

    public void hideEmojis() {
        // The grid is dropped rather than hidden, so each showEmojis builds a fresh one.
        emojiLayout.removeAllViews();
        emojiLayout.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void updateTheme() {
        String theme = PreferenceUtils.getInstance(this).getCurrentTheme(Constants.SELECTED_THEME);
        // Theme values come back as Object and are cast to an int colour; black and white are the
        // defaults passed in for when the theme has no such value.
        parentView.setBackgroundColor((int) Constants.GetThemeDataNew(this, theme, Constants.THEME_DATA.BACKGROUND_COLOR, null, null, Color.BLACK, -1, null));
        int iconColor = (int) Constants.GetThemeDataNew(this, theme, Constants.THEME_DATA.SUGGESTION_TEXT_COLOR, null, null, Color.WHITE, -1, null);
        btnSettings.setColorFilter(iconColor);
        btnTheme.setColorFilter(iconColor);
    }

    // the candidate bar grows with the keyboard size setting (1-5)
    public void updateSuggestionSize() {
        // Size defaults to 2 when nothing is saved.
        int size = PreferenceUtils.getInstance(this).getIntValue(Constants.KEYBOARD_SIZE_KEY, 2);
        // At size 2 the bar is 32 + 8 = 40 dp, which is 80 px on a density-2 screen; size 5 gives
        // 52 dp.
        candidateBar.getLayoutParams().height = (int) ((32 + 4 * size) * getResources().getDisplayMetrics().density);
        // Changing the layout params alone does not re-measure the view; requestLayout applies the
        // new height.
        candidateBar.requestLayout();
    }

    // English words starting with query, in the list's order; runs on the database thread too
    public synchronized List<String> lookupSuggestion(String query) {
        // Loaded on the first call; synchronized keeps two threads from filling the list twice or
        // reading it half-built.
        if (englishWords == null) {
            englishWords = new ArrayList<>();
            // One word per line of the raw resource, kept in file order; try-with-resources closes
            // the stream.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.english_words)))) {
                String word;
                while ((word = reader.readLine()) != null) englishWords.add(word);
            } catch (IOException e) {
                // On a read error the words read so far stay, and since the list is no longer null
                // the file is not read again.
                e.printStackTrace();
            }
        }
        List<String> suggestions = new ArrayList<>();
        for (String word : englishWords) {
            // Case-insensitive prefix test: for query "th", "The" matches; a word shorter than the
            // query never matches, and an empty query matches every word.
            if (word.regionMatches(true, 0, query, 0, query.length())) suggestions.add(word);
        }
        return suggestions;
    }
}

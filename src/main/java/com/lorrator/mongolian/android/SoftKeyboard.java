/*
 * Implements the on-screen keyboard service. It builds seven layouts: English letters, English
 * symbols and shifted symbols, and a second language's letters, shifted letters, symbols and
 * shifted symbols. It also tracks which one is active through mCurKeyboard. Key presses arrive
 * through onKey, which either builds up the composing text in mComposing and mirrors it into the
 * editor, or commits text, sends key events, switches layouts, or changes shift and caps-lock
 * state. Each change to the composing text triggers an asynchronous Realm query whose results fill
 * the suggestion strip through setSuggestions. Picking a suggestion commits it and raises its
 * stored frequency, or saves a new personal word. The layout fields are static and are compared by
 * reference throughout, so every reassignment of mCurKeyboard must point at one of the seven
 * current instances.
 */
package com.lorrator.mongolian.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorrator.keyboard.HomeActivity;
import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.R;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.activityadapter.SuggestionAdapter;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.lorrator.keyboard.kblistener.ChangeLanguageOnFontClickListener;
import com.lorrator.keyboard.kblistener.OnCustomSuggestionListener;
import com.lorrator.keyboard.kblistener.OnUpdateKeyboardInfoListener;
import com.lorrator.keyboard.kbmodel.DictEng;
import com.lorrator.keyboard.kbmodel.DictOther;
import com.lorrator.keyboard.kbmodel.DictPersonal;
import com.lorrator.keyboard.kbmodel.EmojiRealm;
import com.lorrator.keyboard.kbservices.AdMobService;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.LOG;
import com.lorrator.keyboard.kbutils.PreferenceUtils;
import com.lorrator.keyboard.mycustomkeyboardview.KeyboardView;
import com.lorrator.keyboard.mycustomkeyboardview.Keyboards;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboard;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives key callbacks from the custom keyboard view and spell-checker callbacks. Its services,
 * such as getKeyboardView, showEmojis, lookupSuggestion and the settings buttons, come from the
 * AdMobService base class.
 */
public class SoftKeyboard extends AdMobService implements KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener {

    static final boolean PROCESS_HARD_KEYS = true;
    /**
     * Holds "en_US" or "other", matching the language preference value for the layout most
     * recently chosen as the base.
     */
    public static String mActiveKeyboard;
    /**
     * The layout fields are static, so they are shared by every instance of the service and
     * replaced together whenever initKeyBoards runs.
     */
    public static MyKeyboard mQwertyKeyboard;
    public static MyKeyboard mSymbolsKeyboard;
    public static MyKeyboard mSymbolsShiftedKeyboard;
    /**
     * Always one of the seven layout instances, or null before the first build. Code throughout
     * tests it with == against the layout fields rather than by type.
     */
    public static MyKeyboard mCurKeyboard;
    static public MyKeyboard mOtherKeyboard;
    static public MyKeyboard mOtherShiftKeyboard;
    static public MyKeyboard mOtherSymbolKeyboard;
    static public MyKeyboard mOtherSymbolShiftKeyboard;
    boolean mSound;
    boolean mVibration;
    boolean mDictionary;
    Realm realm;
    /**
     * Never reassigned in this class. Because && binds tighter than ||, it only gates the
     * second-language letter layout in the shift checks, never the English one.
     */
    Boolean isKeyboardSupportCapsLock=true;
    private int mLastDisplayWidth;
    private String mWordSeparators;
    private InputMethodManager mInputMethodManager;
    /**
     * Mirrors the editor's current composing region. Every append or delete is followed by
     * setComposingText, or by a commit that empties it.
     */
    private StringBuilder mComposing = new StringBuilder();
    private boolean isShiftPressed = false;
    private SpellCheckerSession spellCheckerSession;
    private boolean isCandidateViewShown = false;
    private boolean isKeyboardOpen = false;
    /**
     * True while the Realm dictionary lookup in updateCandidates should run for the current field.
     */
    private boolean mPredictionOn;
    /**
     * True only for auto-complete fields in fullscreen mode, where the editor's own completions
     * are shown instead of dictionary results.
     */
    private boolean mCompletionOn;
    private CompletionInfo[] mCompletions;
    private int imeOptions = -1;
    private long mMetaState;
    private SuggestionAdapter mSuggestionsAdapter;
    private boolean isKeyboardResized = false;
    private MyKeyboardView myKeyboardView;
    private AudioManager am;
    private float mSoundAmount;
    private int mVibrationAmount;
    /**
     * Time in milliseconds of the last single shift tap, or 0 after a caps-lock toggle.
     * checkToggleCapsLock uses it to spot a double tap.
     */
    private long mLastShiftTime;
    private RealmResults<EmojiRealm> emojis;
    private Vibrator v;
    /**
     * Registered on the application object in onCreate, so settings screens can push size, theme,
     * feedback and font changes into the running keyboard.
     */
    private OnUpdateKeyboardInfoListener onUpdateKeyboardInfoListener = new OnUpdateKeyboardInfoListener() {
        @Override
        public void onChangeSize(int keyboardSize) {
            // The flag makes onEvaluateInputViewShown rebuild the whole input view the next time
            // the keyboard is evaluated for display.
            isKeyboardResized = true;
            if (myKeyboardView != null) {
                myKeyboardView.updateKeyTextSize();
            }
            try {
                updateSuggestionSize();
            } catch (Exception ex) {
            }
            // Rebuilds all seven layouts at the new height. Any failure here, or in the suggestion
            // resize above, is swallowed so that a settings change cannot crash the service.
            try {
                initKeyBoards(keyboardSize);
            } catch (Exception ex) {
            }
        }

        // Re-reads the theme and redraws the keys and the suggestion colours. It does nothing
        // until the input view exists.
        @Override
        public void onUpdateCandidateBackground() {
            if (myKeyboardView != null) {
                updateTheme();
                myKeyboardView.init();
                myKeyboardView.invalidateAllKeys();
                mSuggestionsAdapter.updateSuggestionColor();
                LOG.CustomLog("MyinputMethodService", "onUpdateCandidateBackground");
            }
        }

        // Re-reads the same five preferences as onCreate, with the same defaults: sound and
        // vibration off, suggestions on, volume 1 and the default vibration length.
        @Override
        public void onUpdateSoundVibrationDictionarySettings() {
            mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
            mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
            mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
            mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1f);
            mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);
            LOG.CustomLog("MyinputMethodService", "onUpdateSoundVibrationDictionarySettings");
        }

        // Forces the English layout as current and re-applies the custom font from the "font_path"
        // preference, which may be null.
        @Override
        public void onUpdateFonts() {
            try {
                mCurKeyboard = mQwertyKeyboard;
                fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
                myKeyboardView.updateKeyFont(fontName);
                myKeyboardView.invalidateAllKeys();
            } catch (Exception ex) {
            }
        }
    };
    /**
     * When a font is chosen, switches the visible layout to English letters unless it is already
     * there. The font only applies to that layout.
     */
    private ChangeLanguageOnFontClickListener onFontClickListener = new ChangeLanguageOnFontClickListener() {
        @Override
        public void onFontClicked() {
            if (mCurKeyboard != mQwertyKeyboard){
                setLatinKeyboard(mQwertyKeyboard);
                mCurKeyboard = mQwertyKeyboard;
            }
        }
    };

    /**
     * Handles a tap in the suggestion strip. The type of the tapped object decides which Realm
     * table is updated after the text is committed.
     */
    private OnCustomSuggestionListener customSuggestionListener = new OnCustomSuggestionListener() {
        @Override
        public void onSelectSuggestion(final Object suggestion) {

            // Without the service's Realm instance nothing is committed or recorded, so the tap is
            // ignored.
            if (realm==null) {
                return;
            }
            // A plain String is the typed word that setSuggestions places first when no stored
            // suggestion matches it. Picking it commits the word and stores it as a new personal
            // entry.
            if (suggestion instanceof String)
            {
                pickSuggestionManually((String)suggestion);
                // This branch opens its own default Realm instance instead of using the field. The
                // other branches below use the service's realm.
                Realm myRealm = Realm.getDefaultInstance();
                myRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<DictPersonal> result = realm.where(DictPersonal.class).findAll();
                        DictPersonal dictPersonal = new DictPersonal();
                        // The row id is the current personal-entry count plus one. For example,
                        // with 4 stored entries the new word gets row id 5 and frequency 1.
                        dictPersonal.setRowid(result.size() + 1);
                        dictPersonal.setWord((String) suggestion);
                        dictPersonal.setFrequency(1);
                        realm.insert(dictPersonal);
                    }
                });

            }else if (suggestion instanceof EmojiRealm)
            {
                // Emoji, English, personal and second-language suggestions re-query the stored
                // record by its id or rowid inside the transaction and add one to its frequency.
                // This raises its rank in later lookups sorted by frequency.
                pickSuggestionManually(((EmojiRealm)suggestion).getEmoji());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        EmojiRealm emojiRealm  = realm.where(EmojiRealm.class).equalTo("id", ((EmojiRealm)suggestion).getId()).findFirst();
                        emojiRealm.setFrequency(emojiRealm.getFrequency() + 1);

                    }
                });

            }else if (suggestion instanceof DictEng)
            {
                pickSuggestionManually(((DictEng)suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictEng dictEng  = realm.where(DictEng.class).equalTo("rowid", ((DictEng)suggestion).getRowid()).findFirst();
                        dictEng.setFrequency(dictEng.getFrequency() + 1);

                    }
                });

            }else if (suggestion instanceof DictPersonal)
            {
                pickSuggestionManually(((DictPersonal)suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictPersonal dictPersonal  = realm.where(DictPersonal.class).equalTo("rowid", ((DictPersonal)suggestion).getRowid()).findFirst();
                        dictPersonal.setFrequency(dictPersonal.getFrequency() + 1);

                    }
                });

            }else if (suggestion instanceof DictOther)
            {
                pickSuggestionManually(((DictOther)suggestion).getWord());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        DictOther dictOther  = realm.where(DictOther.class).equalTo("rowid", ((DictOther)suggestion).getRowid()).findFirst();
                        dictOther.setFrequency(dictOther.getFrequency() + 1);

                    }
                });

            }
        }
    };
    private String fontName;

    /**
     * Appends the tapped emoji to any pending composing text and commits both at once, so the
     * emoji panel never leaves text in composing state.
     */
    private OnEmojiClickListener onEmojiClickListener = new OnEmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {

            String emojiString = emoji.getUnicode();
            mComposing.append(emojiString);

            commitTyped(getCurrentInputConnection());

        }
    };
    /**
     * The emoji panel's backspace takes the same path as the keyboard's delete key.
     */
    OnEmojiBackspaceClickListener onEmojiBackspaceClickListener = new OnEmojiBackspaceClickListener() {
        @Override
        public void onEmojiBackspaceClick(View v) {
            handleBackspace();
        }
    };

    /**
     * Latest query results, written inside the asynchronous Realm transaction in updateCandidates
     * and reset to null when the current layout does not use that dictionary.
     */
    private RealmResults<DictEng> resultEng = null;
    private RealmResults<DictOther> resultOther = null;
    private RealmResults<DictPersonal> resultPersonal = null;

    /**
     * Runs once when the service is created, before any input view exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LOG.CustomLog("MyinputMethodService", "onCreate");
        // Loads the set of characters that end a word from a string resource. isWordSeparator
        // checks key codes against it.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWordSeparators = getResources().getString(R.string.word_separators);
        final TextServicesManager tsm = (TextServicesManager) getSystemService(
                TEXT_SERVICES_MANAGER_SERVICE);
        // Opens an English spell-checker session with this service as listener. The final true
        // makes it follow the system spell-checker language settings.
        spellCheckerSession = tsm.newSpellCheckerSession(
                null, Locale.ENGLISH, this, true);
        // The cast only works when the application class is MyApplication. If it fails, the
        // exception is printed and the settings listeners are simply not registered.
        try {
            MyApplication  application = (MyApplication) getApplicationContext();
            application.setOnUpdateKeyboardInfoListener(onUpdateKeyboardInfoListener);
            application.setChangeLanguageOnFontClickListener(onFontClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Feedback and dictionary settings are cached in fields here, and refreshed later only
        // through onUpdateSoundVibrationDictionarySettings.
        mSound = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SOUND_KEY, false);
        mVibration = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.VIBRATION_KEY, false);
        mDictionary = PreferenceUtils.getInstance(getApplicationContext()).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
        mSoundAmount = PreferenceUtils.getInstance(getApplicationContext()).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1f);
        mVibrationAmount = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);
        // If Realm cannot be opened here, realm stays null. Suggestion tapping is then ignored,
        // and updateCandidates tries to open Realm again on each query.
        try {
                realm = Realm.getDefaultInstance();
        } catch (Exception e) {
        }
    }

    /**
     * On the first call it always builds the layouts. Later calls rebuild only when the maximum
     * width has changed, for example after rotation.
     */
    @Override
    public void onInitializeInterface() {
        if (mQwertyKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        // Keyboard size preference, from 1 to 5, defaulting to 2. Other values fall through the
        // switch in initKeyBoards and leave the height at 0.
        int keyboardSize = PreferenceUtils.getInstance(getApplicationContext()).getIntValue(Constants.KEYBOARD_SIZE_KEY, 2);
        initKeyBoards(keyboardSize);
    }

    /**
     * Creates all seven layouts at the full screen width and a height derived from the size
     * setting and orientation, then re-points mCurKeyboard to the new instance of the same kind.
     */
    private void initKeyBoards(int keyboardSize) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int height = 0;
        boolean isLandscape;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
        // Keyboard height is a fraction of the screen height, per size setting and orientation
        switch (keyboardSize) {
            // Worked example for size 2 on a 2000-pixel-high portrait screen: 2000 × 0.19 = 380
            // pixels. In landscape at 1080 pixels it is 1080 × 0.31 = 334.8, truncated to 334.
            case 1:
                float size = .14f;
                if (isLandscape)
                    size = .27f;
                height = (int) (displayMetrics.heightPixels * size);

                break;
            case 2:
                size = .19f;
                if (isLandscape)
                    size = .31f;
                height = (int) (displayMetrics.heightPixels * size);

                break;

            case 3:
                size = .22f;
                if (isLandscape)
                    size = .35f;
                height = (int) (displayMetrics.heightPixels * size);

                break;

            case 4:
                size = .28f;
                if (isLandscape)
                    size = .39f;
                height = (int) (displayMetrics.heightPixels * size);

                // Size 5 uses the same portrait fraction as size 4 (0.28) and differs only in
                // landscape, 0.42 against 0.39.
                break;case 5:
                size = .28f;
                if (isLandscape)
                    size = .42f;
                height = (int) (displayMetrics.heightPixels * size);

                break;
        }

        // Every layout gets the same width and height, so switching between them never changes the
        // keyboard's size on screen.
        mQwertyKeyboard = new MyKeyboard(this, R.xml.qwerty_keys_layout, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_QWERTY);
        mSymbolsKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_NORMAL);
        mSymbolsShiftedKeyboard = new MyKeyboard(this, R.xml.qwerty_symbols_shift, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_SYMBOL_SHIFT);
        mOtherKeyboard = new MyKeyboard(this, R.xml.other_keyboard_layout, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        mOtherShiftKeyboard = new MyKeyboard(this, R.xml.other_shift_keyboard_layout, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER);
        mOtherSymbolKeyboard = new MyKeyboard(this, R.xml.other_symbols, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_NORMAL);
        mOtherSymbolShiftKeyboard = new MyKeyboard(this, R.xml.other_symbols_shifted, 0, displayMetrics.widthPixels, height, Constants.KEYBOARD_TYPE.KEYBOARD_OTHER_SYMBOL_SHIFT);
        // The old mCurKeyboard refers to a discarded instance, so it is mapped by its type tag to
        // the matching new one. Otherwise the == checks elsewhere would match no layout.
        if (mCurKeyboard != null) {
            switch (mCurKeyboard.getKeyboardType()) {
                case KEYBOARD_QWERTY:
                    mCurKeyboard = mQwertyKeyboard;
                    break;
                case KEYBOARD_SYMBOL_NORMAL:
                    mCurKeyboard = mSymbolsKeyboard;
                    break;
                case KEYBOARD_SYMBOL_SHIFT:
                    mCurKeyboard = mSymbolsShiftedKeyboard;
                    break;
                case KEYBOARD_OTHER:
                    mCurKeyboard = mOtherKeyboard;
                    break;
                case KEYBOARD_OTHER_SYMBOL_NORMAL:
                    mCurKeyboard = mOtherSymbolKeyboard;
                    break;

                case KEYBOARD_OTHER_SYMBOL_SHIFT:
                    mCurKeyboard = mOtherSymbolShiftKeyboard;
                    break;

                default:
                    mCurKeyboard = mOtherKeyboard;

            }
        } else {
            // With no previous layout, the English letter layout is the starting point.
            mCurKeyboard = mQwertyKeyboard;
        }

        // The view only exists once onCreateInputView has run, so the first build at startup skips
        // this step.
        if (myKeyboardView != null) {
            myKeyboardView.setKeyboard(mCurKeyboard);
        }
    }

    /**
     * Builds or rebuilds the input view. It picks the starting layout from the language preference
     * and wires the settings button, the theme button and the suggestion list.
     */
    @Override
    public View onCreateInputView() {
        super.onCreateInputView();

        LOG.CustomLog("MyinputMethodService", "onCreateInputView");

        // The keyboard view comes from the base class, and this service listens to its key events.
        myKeyboardView = getKeyboardView();
        myKeyboardView.setOnKeyboardActionListener(this);
        fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
        // The preference holds "en_US" or "other" and defaults to "other". Any other stored value
        // leaves the view's layout and mCurKeyboard unchanged here.
        String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");

        // Only the English layout uses the custom font. The second-language layout is always drawn
        // with the default font, passed as null.
        if (language.equalsIgnoreCase("en_US")) {
            myKeyboardView.updateKeyFont(fontName);
            setLatinKeyboard(mQwertyKeyboard);
            mCurKeyboard = mQwertyKeyboard;
        } else if (language.equalsIgnoreCase("other")) {
            setLatinKeyboard(mOtherKeyboard);
            myKeyboardView.updateKeyFont(null);
            mCurKeyboard = mOtherKeyboard;
        }

        try {
            LOG.CustomLog("MyinputMethodService", "onCreateCandidatesView()");
            // Both buttons start activities from the service context, which needs
            // FLAG_ACTIVITY_NEW_TASK, and record in preferences that the screen was opened from
            // the keyboard.
            if (getBtnSettings() != null)
                getBtnSettings().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(SoftKeyboard.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceUtils.getInstance(SoftKeyboard.this).setValue(Constants.IS_FROM_KEYBOARD,true);
                        } catch (Exception ex) {
                        }
                    }
                });
            if (getBtnTheme() != null) {
                getBtnTheme().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(SoftKeyboard.this, ThemeSelectionActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceUtils.getInstance(SoftKeyboard.this).setValue(Constants.IS_FROM_KEYBOARD,true);

                        } catch (Exception ex) {
                        }
                    }
                });
            }
            // Suggestions scroll horizontally in a single row.
            getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The adapter is created once and reused when the input view is rebuilt, so the
            // suggestions it holds survive a resize.
            if (mSuggestionsAdapter == null) {
                mSuggestionsAdapter = new SuggestionAdapter(getApplicationContext(), new ArrayList<String>(), customSuggestionListener);
            }

            getRecyclerView().setAdapter(mSuggestionsAdapter);

        } catch (NullPointerException e) {
            Log.d("ContentValues", e.toString());
        }
        return getParentView();
    }

    /**
     * Keeps the base class's visibility decision. After a size change it also swaps in a freshly
     * built input view so the new height and text size take effect.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        boolean status = super.onEvaluateInputViewShown();

        try {

            if (isKeyboardResized) {
                setInputView(onCreateInputView());
            }
            Log.i("STATUS_EVAULALTE", status + "");
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Called each time the keyboard attaches to a field. It resets composing and prediction state,
     * then picks the layout and shift state from the field's input type.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        LOG.CustomLog("MyinputMethodService", "onStartInputView");
        // The candidate strip is shown on each start, unless the field records it as already
        // shown.
        if (!isCandidateViewShown) {
            setCandidatesViewShown(true);
        }
        myKeyboardView.updateEditorInfoIcon(getImeOptions());
        // Clears composing text left from the previous field. Calling updateCandidates with it
        // empty then clears the strip.
        mComposing.setLength(0);
        updateCandidates();
        // On a restart within the same field, meta state is kept.
        if (!restarting) {
            // Clear shift states.
            mMetaState = 0;
        }

        // Prediction and completion start off for every field and are switched on only by the text
        // branch below.
        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;

        // The class bits select the branch. For example, TYPE_CLASS_TEXT combined with
        // TYPE_TEXT_VARIATION_PASSWORD lands in the text case with variation PASSWORD, so
        // predictions are turned off.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                // We are now going to initialize our state based on the type of
                // text being edited.
                mCurKeyboard = getSelectedKeyboard();
                mPredictionOn = true;
                // We now look for a few special variations of text that will
                // modify our behavior.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                // Email, URI and filter variations are checked after the password check and turn
                // predictions back on.
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // Do not display predictions / what the user is typing
                    // when they are entering a password
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = true;
                }

                // For auto-complete fields the editor supplies its own completions
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    // Completions are shown only in fullscreen mode. Outside it, auto-complete
                    // fields get neither predictions nor completions.
                    mPredictionOn = false;
                    mCompletionOn = isFullscreenMode();
                }
                // Auto-capitalisation is applied from the cursor's caps mode, but only when the
                // view is already showing a letter layout.
                updateShiftKeyState(attribute);

                break;
            // Number, date/time and phone fields all open on the English symbols layout.
            case InputType.TYPE_CLASS_NUMBER:
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_DATETIME:
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_PHONE:
                mCurKeyboard = mSymbolsKeyboard;
                break;
            default:

                mCurKeyboard = getSelectedKeyboard();
                updateShiftKeyState(attribute);

        }

        // May move a symbols or shifted layout back to a base layout when the field asks for
        // capitals at the cursor.
        shouldResetToDefaultKeyboard(attribute);
        myKeyboardView.setKeyboard(mCurKeyboard);

        // The custom font follows the layout: English letters get the "font_path" font, and every
        // other layout gets the default.
        if (mCurKeyboard == mQwertyKeyboard) {
            fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
            myKeyboardView.updateKeyFont(fontName);
        } else {
            myKeyboardView.updateKeyFont(null);
        }

        // Shift is set to true unless it is already on without caps lock. The call below then
        // re-checks it against the field's caps mode.
        if (mCurKeyboard == mQwertyKeyboard) {
            boolean shifted;
            if (!myKeyboardView.isCapsLock() && myKeyboardView.isShifted()) {
                shifted = false;
            } else {
                shifted = true;
            }
            myKeyboardView.setShifted(shifted);
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }
    }

    /**
     * Sets shift from caps lock or the cursor's caps mode, but only while the view shows one of
     * the two letter layouts. Runtime errors from the input connection are only logged.
     */
    private void updateShiftKeyStateShiftOnly(EditorInfo attr) {
        try {
            // With && binding tighter than ||, this reads: view shows English letters, or (view
            // shows second-language letters and caps lock is supported).
            if (attr != null
                    && ((myKeyboardView != null && mQwertyKeyboard == myKeyboardView.getKeyboard()) ||
                    (myKeyboardView != null && (mOtherKeyboard) == myKeyboardView.getKeyboard())&&isKeyboardSupportCapsLock)) {
                EditorInfo ei = getCurrentInputEditorInfo();
                int caps = 0;
                // Fields of TYPE_NULL have no text, so caps mode stays 0 for them.
                if (ei != null && ei.inputType != InputType.TYPE_NULL) {
                    caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                }
                boolean shiftPressed = myKeyboardView.isCapsLock() || (caps != 0);
                myKeyboardView.setShifted(shiftPressed);
                myKeyboardView.setShifted(true);
            }
        } catch (RuntimeException e) {
            Log.d("ContentValues", e.toString());
        }

    }

    /**
     * Chooses the base letter layout for the language preference, but keeps the current layout if
     * it is already a symbols or shifted variant of that language.
     */
    private MyKeyboard getSelectedKeyboard() {

        String subtypeLanguage = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
        // For "en_US", an English symbols layout is kept. For "other", the second-language shift
        // and symbols layouts are kept. In either case the first match resets mActiveKeyboard.
        switch (subtypeLanguage) {
            // Qwerty keyboard
            case "en_US":
                if (mCurKeyboard != mSymbolsKeyboard && mCurKeyboard != mSymbolsShiftedKeyboard) {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;
                }
                break;
            // Other keyboard
            case "other":
                if (mCurKeyboard != mOtherShiftKeyboard && mCurKeyboard != mOtherSymbolKeyboard && mCurKeyboard != mOtherSymbolShiftKeyboard) {
                    mActiveKeyboard = "other";
                    mCurKeyboard = mOtherKeyboard;
                }
                break;
            default:
                if (mCurKeyboard == mSymbolsKeyboard && mCurKeyboard == mSymbolsShiftedKeyboard && mCurKeyboard == mOtherShiftKeyboard && mCurKeyboard == mOtherSymbolKeyboard && mCurKeyboard == mOtherSymbolShiftKeyboard) {
                    mActiveKeyboard = "en_US";
                    mCurKeyboard = mQwertyKeyboard;
                }
        }

        return mCurKeyboard;
    }

    /**
     * Shows the given layout and clears the suggestion strip. It does not change mCurKeyboard, so
     * each caller assigns that field itself.
     */
    private void setLatinKeyboard(MyKeyboard nextKeyboard) {

        clearSuggestions();
        // The boolean result is not used. Only the view's layout is changed here.
        mInputMethodManager.shouldOfferSwitchingToNextInputMethod(getToken());
        myKeyboardView.setKeyboard(nextKeyboard);

    }

    /**
     * Records the requested visibility so onStartInputView can avoid asking again.
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        isCandidateViewShown = shown;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

    }

    /**
     * When the field loses focus, drops composing text, empties suggestions, hides the strip and
     * lets the view close any popups.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mComposing.setLength(0);
        updateCandidates();
        setCandidatesViewShown(false);

        if (myKeyboardView != null)
            myKeyboardView.closing();
    }

    /**
     * getDrawable(int) on the context exists from API 21. Older versions go through the deprecated
     * Resources lookup.
     */
    private Drawable getDrawableRes(int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(res);
        } else {
            return getResources().getDrawable(res);
        }
    }

    /**
     * On a subtype change, the language preference, not the subtype, decides the layout. An
     * unknown value falls back to English, and an empty value leaves the layout unchanged.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        try {
            if (myKeyboardView == null) {
                return;
            }
            // Lets the view draw the subtype's name on the space key before the layout is
            // switched.
            myKeyboardView.setSubtypeOnSpaceKey(subtype);


            String language = PreferenceUtils.getInstance(getApplicationContext()).getStringValue(Constants.LANGUAGE_PREF, "other");
            if (!language.isEmpty()) {
                switch (language) {
                    case "en_US":

                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;
                        break;
                    case "other":

                        mActiveKeyboard = "other";
                        mCurKeyboard = mOtherKeyboard;
                        break;
                    default:
                        mActiveKeyboard = "en_US";
                        mCurKeyboard = mQwertyKeyboard;
                        break;
                }
                // Switches the view to the chosen base layout and clears suggestions.
                setLatinKeyboard(mCurKeyboard);
            }
        } catch (RuntimeException e) {
            Log.d("InputMethodException", e + "");
        }
    }

    /**
     * Drops composing text when the cursor moves away from the end of the composing region, for
     * example when the user taps elsewhere.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (mComposing.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            // Example: composing "abc" occupies 10 to 13. A tap at 5 gives newSelStart 5, which
            // differs from candidatesEnd 13, so composing is cleared and the editor is told to
            // finish it.
            mComposing.setLength(0);
            updateCandidates();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    /**
     * Shows the editor's own completions. It is only active in completion mode, which
     * onStartInputView enables for auto-complete fields in fullscreen.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (mCompletionOn) {
            mCompletions = completions;
            // A null array reaches setSuggestions with null objects, which returns before touching
            // the adapter.
            if (completions == null) {
                setSuggestions(null, null);

                return;
            }
            // Null entries are skipped. Each completion's text is used both as the label and as
            // the object passed back on tap, so a tap takes the String path in the suggestion
            // listener.
            ArrayList<String> list = new ArrayList<String>();
            List<Object> suggestionObjects = new ArrayList<Object>();
            for (int i = 0; i < completions.length; i++) {
                CompletionInfo ci = completions[i];

                if (ci != null) {
                    list.add(ci.getText().toString());
                    suggestionObjects.add(ci.getText().toString());
                }
            }
            setSuggestions(list, suggestionObjects);

        }
    }

    /**
     * Outside fullscreen, the app's content area is set to end where the visible keyboard and
     * strip begin, so the content is laid out above them.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * Commits the whole composing text with the cursor after it, empties the buffer and refreshes
     * candidates, which clears the strip. An empty buffer does nothing.
     */
    private void commitTyped(InputConnection inputConnection) {
        try {
            if (mComposing.length() > 0) {
                inputConnection.commitText(mComposing, 1);
                mComposing.setLength(0);
                updateCandidates();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like updateShiftKeyStateShiftOnly, but it only runs with a live input connection. Shift is
     * on when caps lock is set or the cursor position asks for capitals.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        if (getCurrentInputConnection() != null && attr != null) {
            try {
                // The same precedence applies as above: caps-lock support only gates the
                // second-language letter layout.
                if ((myKeyboardView != null && mQwertyKeyboard == myKeyboardView.getKeyboard()) ||
                        (myKeyboardView != null && (mOtherKeyboard) == myKeyboardView.getKeyboard())&&isKeyboardSupportCapsLock) {
                    int caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                    boolean shiftPressed = myKeyboardView.isCapsLock() || (caps != 0);
                    myKeyboardView.setShifted(shiftPressed);
                }
            } catch (RuntimeException e) {
                Log.d("ContentValues", e.toString());
            } catch (Exception e) {
                Log.d("ContentValues", e.toString());
            }
        }
    }

    /**
     * Character.isLetter(int) accepts letters of any script, so second-language letters count as
     * alphabetic too.
     */
    private boolean isAlphabet(int code) {
        if (Character.isLetter(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a matching key-down and key-up pair so the editor sees a complete key press.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Newline and digits become real key events. Every other code is committed directly as a
     * single character.
     */
    private void sendKey(int keyCode) {

        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:

                // Digits map onto consecutive key codes. For example, '7' becomes 7 − '0' +
                // KEYCODE_0, which is KEYCODE_7.
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);

                } else {

                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);

                }
                break;
        }
    }

    /**
     * Central dispatch for every key from the view. It plays feedback first, then runs one branch
     * by code. Any exception is only logged, so a failing key never stops the service.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        try {
            // An open long-press popup is closed before the key is handled.
            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            playSound(primaryCode);

            // Non-letters that are word separators, excluding newline, and space take this branch.
            // It comes before the 46 and 30 checks below, so a code listed in the separators
            // resource is handled here first.
            if (!isAlphabet(primaryCode) && ((isWordSeparator(primaryCode) && primaryCode != 10) || primaryCode == 32)) {

                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }
                // Space clears the strip before the character is sent. Other separators only
                // refresh candidates afterwards.
                if (primaryCode == 32) {
                    clearSuggestions();
                }
                sendKey(primaryCode);
                updateCandidates();
            } else if (primaryCode == 46) {
                // Code 46 puts a period into composing text, finishes it at once and empties the
                // buffer, so the period is never left pending.
                mComposing.append(".");
                getCurrentInputConnection().setComposingText(mComposing, 1);

                // On the English layout, shift is turned on unless it is already on without caps
                // lock, then checked again against the field's caps mode.
                if (mCurKeyboard == mQwertyKeyboard) {
                    boolean shifted;
                    if (!myKeyboardView.isCapsLock() && myKeyboardView.isShifted()) {
                        shifted = false;
                    } else {
                        shifted = true;
                    }
                    myKeyboardView.setShifted(shifted);
                    updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
                }
                getCurrentInputConnection().finishComposingText();
                mComposing.setLength(0);
            } else if (primaryCode == 30) {
                // Code 30 adds a comma to composing text and commits everything typed so far
                // together with it.
                mComposing.append(",");
                getCurrentInputConnection().setComposingText(mComposing, 1);
                if (mComposing.length() > 0) {
                    commitTyped(getCurrentInputConnection());
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete and shift are handled by their own methods.
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == 10) {
                // Enter first tries the field's action (go, next, search or send). If the editor
                // refuses it, or no action is set, only an ENTER key-down event is sent.
                EditorInfo editorInfo = getCurrentInputEditorInfo();
                // Masking keeps the action and the no-enter-action flag. A field with
                // IME_FLAG_NO_ENTER_ACTION therefore matches none of the cases and falls to the
                // plain enter key.
                int imeOptions = editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION
                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                switch (imeOptions) {
                    case EditorInfo.IME_ACTION_GO:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_GO)) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            break;
                        }
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_NEXT)) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            break;
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH)) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            break;
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        if (!getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND)) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            break;
                        }
                        break;
                    default:
                        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // Cancel commits pending text and hides the keyboard.
                handleClose();
                return;
            } else if (primaryCode == -101) {
                // Code -101 toggles between the English and second-language letter layouts and
                // saves the choice as the language preference.
                handleLanguageSwitch();
                return;
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {

                if (myKeyboardView != null) {
                    // The mode key toggles between a language's letters and its symbols. The
                    // view's current layout decides the direction, and the symbols layout always
                    // opens unshifted.
                    Keyboards currentKeyboard = myKeyboardView.getKeyboard();
                    // Returning from English symbols restores the English layout and re-applies
                    // the custom font.
                    if (currentKeyboard == mSymbolsKeyboard || currentKeyboard == mSymbolsShiftedKeyboard) {
                        mCurKeyboard = mQwertyKeyboard;
                        setLatinKeyboard(mCurKeyboard);

                        fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
                        myKeyboardView.updateKeyFont(fontName);
                        myKeyboardView.invalidateAllKeys();
                    } else if (currentKeyboard == mQwertyKeyboard) {
                        // Going from English letters to symbols does not change the font.
                        mCurKeyboard = mSymbolsKeyboard;
                        setLatinKeyboard(mCurKeyboard);
                        mSymbolsKeyboard.setShifted(false);
                    } else if (currentKeyboard == mOtherKeyboard || currentKeyboard == mOtherShiftKeyboard) {
                        // Both second-language letter layouts lead to the second-language symbols.
                        mCurKeyboard = mOtherSymbolKeyboard;
                        setLatinKeyboard(mCurKeyboard);
                        mOtherSymbolKeyboard.setShifted(false);
                    } else if (currentKeyboard == mOtherSymbolKeyboard || currentKeyboard == mOtherSymbolShiftKeyboard) {

                        // Returning to second-language letters resets the font to the default and
                        // the layout to unshifted.
                        mCurKeyboard = mOtherKeyboard;
                        setLatinKeyboard(mCurKeyboard);

                        fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
                        myKeyboardView.updateKeyFont(null);
                        myKeyboardView.invalidateAllKeys();
                        mOtherKeyboard.setShifted(false);
                    }

                }
            }  else if (primaryCode == -20000) {
                // No action for this key code
            } else if (primaryCode == -10000) {
                // Code -10000 opens the emoji panel with this service's click and backspace
                // listeners.
                showEmojis(onEmojiClickListener, onEmojiBackspaceClickListener);
            } else {
                // Every other code is typed as a character into the composing text.
                handleCharacter(primaryCode, keyCodes);
            }
        } catch (Exception e) {
            Log.d("EMOJIIII", Objects.toString(e.getMessage()));
        }
    }

    /**
     * Inserts a whole string from a key. Pending composing text is committed first, inside one
     * batch edit, so the editor sees a single change.
     */
    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        // Shift is refreshed because the inserted text may end a sentence.
        updateShiftKeyState(getCurrentInputEditorInfo());

    }

    /**
     * Runs the dictionary lookup for the current composing text on a background Realm transaction
     * and delivers the results to setSuggestions on success. Empty composing text or disabled
     * prediction clears the strip instead.
     */
    private void updateCandidates() {
        if (mComposing.length() > 0 && mPredictionOn) {
            final String query = mComposing.toString();

            // Realm is opened lazily here if onCreate failed. If it still cannot be opened, no
            // suggestions are shown.
            if (realm==null) {
                try {
                    realm = Realm.getDefaultInstance();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (realm==null)
                {
                    return;
                }
            }

            // The two lists are filled in the background transaction and read in onSuccess. Index
            // i of one list labels index i of the other.
            final ArrayList<Object> suggestionObjects=new ArrayList<>();
            final ArrayList<String> suggestionsList=new ArrayList<>();
            // No query is started while the service's realm is inside a transaction. That
            // keystroke leaves the strip as it was.
            if (!realm.isInTransaction()) {
                // executeTransactionAsync runs execute on a background thread and calls onSuccess
                // back on the thread that started it, so the adapter is updated from the thread
                // that started the query.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        // Matching is on the lowercased query, ignoring case. Emojis must start
                        // with it, while personal, English and second-language words only need to
                        // contain it, and each result is limited to the top rows.
                        emojis = realm.where(EmojiRealm.class).beginsWith("name", query.toLowerCase(), Case.INSENSITIVE).limit(1).sort("name", Sort.ASCENDING).findAll();
                        // At most one personal word is taken, the one with the highest frequency
                        // that contains the query.
                        resultPersonal = realm.where(DictPersonal.class).contains("word", query.toLowerCase(), Case.INSENSITIVE).limit(1).sort("frequency", Sort.DESCENDING).findAll();

                        List suggestions = null;
                        // The current layout picks the dictionary. English letters query English
                        // words and the base-class lookupSuggestion. Both second-language letter
                        // layouts query only the second-language words. Symbols layouts use no
                        // word dictionary.
                        if (mCurKeyboard == mQwertyKeyboard || mCurKeyboard == mOtherKeyboard || mCurKeyboard == mOtherShiftKeyboard) {
                            if (mCurKeyboard == mQwertyKeyboard) {
                                resultEng = realm.where(DictEng.class).contains("word", query.toLowerCase(), Case.INSENSITIVE).limit(3).sort("frequency", Sort.DESCENDING).findAll();
                                suggestions = lookupSuggestion(query);
                                resultOther = null;
                            } else if (mCurKeyboard == mOtherKeyboard) {
                                resultOther = realm.where(DictOther.class).contains("word", query.toLowerCase(), Case.INSENSITIVE).limit(3).sort("frequency", Sort.DESCENDING).findAll();
                                resultEng = null;
                            } else if (mCurKeyboard == mOtherShiftKeyboard) {
                                resultOther = realm.where(DictOther.class).contains("word", query.toLowerCase(), Case.INSENSITIVE).limit(3).sort("frequency", Sort.DESCENDING).findAll();
                                resultEng = null;
                            }
                        } else {
                            resultOther = null;
                            resultEng = null;

                        }

                        // Results are appended in a fixed order: personal word, then emoji, then
                        // lookup suggestions, then English words, then second-language words. The
                        // copies made with new DictPersonal(...) and the others below are kept
                        // after the transaction ends.
                        if (resultPersonal.size() > 0) {
                            for (int j = 0; j < resultPersonal.size(); j++) {
                                suggestionObjects.add(new DictPersonal(resultPersonal.get(j)));
                                suggestionsList.add(resultPersonal.get(j).getWord());
                            }
                        }

                        if (emojis.size() > 0) {
                            for (int j = 0; j < emojis.size(); j++) {
                                suggestionObjects.add(new EmojiRealm(emojis.get(j)));
                                suggestionsList.add(emojis.get(j).getEmoji());
                            }
                        }


                        if (suggestions != null) {
                            for (int j = 0; j < suggestions.size(); j++) {
                                suggestionObjects.add(suggestions.get(j));
                                suggestionsList.add((String) suggestions.get(j));
                                if (j == 2)
                                    return;
                            }
                        }

                        // Up to three English words, highest frequency first.
                        if (resultEng != null && resultEng.size() > 0) {
                            for (int j = 0; j < resultEng.size(); j++) {
                                suggestionObjects.add(new DictEng(resultEng.get(j)));
                                suggestionsList.add(resultEng.get(j).getWord());
                            }
                        }

                        // Up to three second-language words, highest frequency first.
                        if (resultOther != null && resultOther.size() > 0) {
                            for (int j = 0; j < resultOther.size(); j++) {
                                suggestionObjects.add(new DictOther(resultOther.get(j)));
                                suggestionsList.add(resultOther.get(j).getWord());

                            }
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    // Runs on the calling thread once the background transaction has finished.
                    @Override
                    public void onSuccess() {
                        setSuggestions(suggestionsList, suggestionObjects);
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {

                    }
                });
            }
        } else {
            // Null objects make setSuggestions return early, so the adapter keeps its current
            // list.
            setSuggestions(null, null);
        }

    }

    /**
     * Shows suggestions in the strip. Each label in suggestionsList pairs with the object at the
     * same index in suggestionObjects, which is passed back to the suggestion listener on tap.
     */
    public void setSuggestions(ArrayList<String> suggestions, List<Object> suggestionObjects) {

        try {
            // Nothing is shown when the field allows neither predictions nor completions, or when
            // suggestions are disabled in settings.
            if (!mPredictionOn && !mCompletionOn || !mDictionary) {
                return;
            }
            if (suggestionObjects==null)
                return;
            ArrayList<String> suggestionsList = new ArrayList<String>();
            // If the typed text is not among the suggestions, it is put first as a String.
            // Example: composing "helo" with suggestions ["hello", "help"] shows ["helo", "hello",
            // "help"], and tapping "helo" stores it as a new personal word.
            if (!suggestions.contains(mComposing.toString())) {
                suggestionsList.add(mComposing.toString());
                suggestionObjects.add(0,mComposing.toString());
            }
            // The caller's object list is changed in place by the insertion above.
            if (suggestionObjects.size() > 0) {

                suggestionsList.addAll(suggestions);
                if (mSuggestionsAdapter != null)
                    mSuggestionsAdapter.setSuggestionsList(suggestionsList, suggestionObjects);
            } else {
                isExtractViewShown();
            }

            if (mSuggestionsAdapter != null)
                mSuggestionsAdapter.setSuggestionsList(suggestionsList, suggestionObjects);
        } catch (Exception e) {

        }
    }

    /**
     * Empties the strip and redraws it. When suggestions are disabled in settings, the strip is
     * left alone.
     */
    public void clearSuggestions() {

        if (!mDictionary) return;

        if (mSuggestionsAdapter != null) {

            mSuggestionsAdapter.setSuggestionsList(new ArrayList<String>(),null);
            mSuggestionsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Deletes one character. Composing text is trimmed first; once it is empty, a real delete key
     * is sent to the editor. Afterwards, shift may be re-enabled at the start of a sentence.
     */
    private void handleBackspace() {
        try
        {
            int length = mComposing.length();
            // Example: composing "cat" becomes "ca" and stays composing.
            if (length > 1) {
                mComposing.delete(length - 1, length);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateCandidates();

            } else if (length > 0) {
                // A single composing character is removed by replacing the composing region with
                // an empty commit.
                mComposing.setLength(0);
                getCurrentInputConnection().commitText("", 0);
                updateCandidates();
            } else {
                // With nothing composing, the editor deletes the character before the cursor
                // itself.
                keyDownUp(KeyEvent.KEYCODE_DEL);

            }

            // With the buffer empty, the character now before the cursor decides
            // auto-capitalisation. A period or an empty field start re-enables shift on the
            // English layout.
            if (mComposing.length()==0) {
                clearSuggestions();
                CharSequence lastOneTxt= getCurrentInputConnection().getTextBeforeCursor (1, InputConnection.GET_TEXT_WITH_STYLES);
                String lastChar = lastOneTxt.toString();
                if ((lastChar.equalsIgnoreCase(".") || lastChar.equalsIgnoreCase("")) && mCurKeyboard == mQwertyKeyboard) {
                    updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
                }
            }

        } catch (Exception e){

        }
    }

    /**
     * On the letter layouts that support caps lock, shift toggles in place and a quick double tap
     * toggles caps lock. The symbols and second-language shift variants instead swap to their
     * paired layout.
     */
    private void handleShift() {
        if (myKeyboardView == null) {
            return;
        }

        Keyboards currentKeyboard = myKeyboardView.getKeyboard();
        // The same precedence applies here: caps-lock support only gates the second-language
        // letter layout.
        if (mQwertyKeyboard == currentKeyboard || (mOtherKeyboard) == myKeyboardView.getKeyboard()&&isKeyboardSupportCapsLock) {
            checkToggleCapsLock();
            boolean shifted;
            // With caps lock on, shift stays true. Otherwise it flips: shifted becomes unshifted,
            // and unshifted becomes shifted.
            if (!myKeyboardView.isCapsLock() && myKeyboardView.isShifted()) {
                shifted = false;
            } else {
                shifted = true;
            }
            myKeyboardView.setShifted(shifted);
        } else if (currentKeyboard == mSymbolsKeyboard) {
            // Symbols and shifted symbols swap both ways, for both languages. The shifted flag is
            // set on the outgoing and incoming layouts so each draws in its own state.
            mSymbolsKeyboard.setShifted(true);
            mCurKeyboard = mSymbolsShiftedKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mCurKeyboard = mSymbolsKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mSymbolsKeyboard.setShifted(false);
        } else if (currentKeyboard == mOtherShiftKeyboard) {
            // The second-language shift layout returns to its unshifted base.
            mCurKeyboard = mOtherKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherKeyboard.setShifted(false);
            isShiftPressed = false;
        } else if (currentKeyboard == mOtherKeyboard && !isKeyboardSupportCapsLock) {
            mCurKeyboard = mOtherShiftKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherShiftKeyboard.setShifted(true);
            isShiftPressed = false;
        } else if (currentKeyboard == mOtherSymbolKeyboard) {
            mOtherSymbolKeyboard.setShifted(true);
            mCurKeyboard = mOtherSymbolShiftKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherSymbolShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == mOtherSymbolShiftKeyboard) {
            mOtherSymbolShiftKeyboard.setShifted(false);
            mCurKeyboard = mOtherSymbolKeyboard;
            setLatinKeyboard(mCurKeyboard);
            mOtherSymbolKeyboard.setShifted(false);
        }
    }

    /**
     * Adds a typed character to the composing text, uppercased when the view is shifted and
     * visible. Letters also update auto-shift, so shift drops after the first capital.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        try {
            // Character.toUpperCase(int) leaves characters without an uppercase form unchanged.
            if (isInputViewShown()) {
                if (myKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }

            // Letters and other characters are both added to composing text. Only letters go on to
            // update the shift state.
            if (isAlphabet(primaryCode)) {
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateShiftKeyState(getCurrentInputEditorInfo());
                updateCandidates();

            } else {
                mComposing.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mComposing, 1);
                updateCandidates();
            }
        } catch (Exception e){}
    }

    /**
     * Commits pending text before hiding the keyboard so nothing typed is lost.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        myKeyboardView.closing();
    }

    /**
     * Returns the token of the keyboard's own window, or null when the dialog or its window is not
     * available yet.
     */
    private IBinder getToken() {
        final Dialog dialog = getWindow();
        if (dialog == null) {
            return null;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        return window.getAttributes().token;
    }

    /**
     * Toggles between English and second-language letters and saves the new language preference.
     * Other layouts are left unchanged.
     */
    private void handleLanguageSwitch() {
        // The current layout is read once, before either branch runs. Switching to the second
        // language therefore cannot also trigger the branch that switches back in the same call.
        Keyboards currentKeyboard = myKeyboardView.getKeyboard();
        if (currentKeyboard == mQwertyKeyboard) {
            mCurKeyboard = mOtherKeyboard;
            setLatinKeyboard(mCurKeyboard);
            myKeyboardView.updateKeyFont(null);

            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "other");
        }
        // Either second-language letter layout returns to English with the custom font, and shift
        // is re-checked against the field.
        if (currentKeyboard == mOtherKeyboard || currentKeyboard == mOtherShiftKeyboard) {
            fontName = PreferenceUtils.getInstance(getApplicationContext()).getStringValue("font_path", null);
            mCurKeyboard = mQwertyKeyboard;
            setLatinKeyboard(mCurKeyboard);
            myKeyboardView.updateKeyFont(fontName);
            PreferenceUtils.getInstance(getApplicationContext()).setValue(Constants.LANGUAGE_PREF, "en_US");
            updateShiftKeyStateShiftOnly(getCurrentInputEditorInfo());
        }
    }

    /**
     * Detects a double tap of shift. Example: a tap at 1000 ms stores 1000; a second tap at 1400
     * ms satisfies 1000 + 600 > 1400, toggles caps lock and resets the time to 0.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 600 > now) {
            myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
            mLastShiftTime = 0;
        } else {
            // A slow tap while caps lock is on turns it off. A slow tap without caps lock only
            // records the time for a possible double tap.
            if (myKeyboardView.isCapsLock()) {
                myKeyboardView.setCapsLock(!myKeyboardView.isCapsLock());
                mLastShiftTime = 0;
            } else
                mLastShiftTime = now;
        }
    }

    /**
     * Gives haptic and sound feedback for each key, according to the cached settings.
     */
    private void playSound(int keyCode) {
        // No feedback for the delete key
        if (keyCode != Keyboard.KEYCODE_DELETE) {
            if (mVibration) {
                try {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // The vibration length comes from the settings, in milliseconds.
                    v.vibrate(mVibrationAmount);
                } catch (Exception e) {
                    Log.d("SimpleIME", e.toString());
                }

            }
            if (mSound) {
                am = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (am != null) {
                    // The click is played at the volume from settings, which defaults to 1.
                    am.playSoundEffect(AudioManager.FX_KEY_CLICK, mSoundAmount);
                }
            }
        }
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    /**
     * Casts the code to a char and looks for it in the separators resource string.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    /**
     * Picking with an empty suggestion commits just a single space.
     */
    public void pickDefaultCandidate() {
        pickSuggestionManually("");
    }

    /**
     * Replaces the whole composing region with the picked text plus a trailing space and commits
     * it. Example: composing "hel" and picking "hello" leaves "hello " in the field.
     */
    public void pickSuggestionManually(String suggestion) {

        mComposing.setLength(0);
        mComposing.append(suggestion + " ");
        commitTyped(getCurrentInputConnection());
        clearSuggestions();

    }

    /**
     * Swipe gestures from the view: right commits a space in completion mode only, left deletes,
     * and down closes the keyboard.
     */
    @Override
    public void swipeRight() {
        if (mCompletionOn) {
            pickDefaultCandidate();
        }
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeUp() {

    }

    /**
     * Key previews are turned off on every press, whatever the key.
     */
    @Override
    public void onPress(int primaryCode) {

        myKeyboardView.setPreviewEnabled(false);
        if (primaryCode == Keyboard.KEYCODE_SHIFT
                || primaryCode == Keyboard.KEYCODE_DELETE
                || primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                || primaryCode == -10000
                || primaryCode == -101
                || primaryCode == 32
                || primaryCode == 10
                || primaryCode == Keyboard.KEYCODE_CANCEL
                || primaryCode == 46
                || primaryCode == 30

        ) {
            myKeyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode) {

    }

    /**
     * Each time the keyboard window appears, it closes the emoji panel, tells any listener on the
     * application that the keyboard opened, and shows the candidate strip.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        hideEmojis();

        try {
            MyApplication application = (MyApplication) getApplicationContext();

            if (application.getOnKeyboardStateListener() != null) {
                application.getOnKeyboardStateListener().keyboardOpen();
            }
            // Read by onConfigurationChanged to decide whether to re-show the strip.
            isKeyboardOpen = true;

            setCandidatesViewShown(true);
        } catch (Exception e) {
        }

    }

    /**
     * Returns the field's action with only the no-enter-action flag kept. For example,
     * IME_ACTION_SEARCH combined with IME_FLAG_NO_EXTRACT_UI yields IME_ACTION_SEARCH. The view
     * uses the result to draw the enter key's icon.
     */
    public int getImeOptions() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();

        return editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION
                | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    /**
     * When the window hides, it closes any popup, returns to a base letter layout and notifies the
     * application's listener.
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        try {
            if (myKeyboardView.isPopupKeyboard()) {
                myKeyboardView.dismissPopupKeyboard();
            }
            // Passing null forces a symbols or shifted layout back to a base letter layout, so the
            // keyboard reopens on letters.
            shouldResetToDefaultKeyboard(null);
            MyApplication application = (MyApplication) getApplicationContext();

            if (application.getOnKeyboardStateListener() != null) {
                application.getOnKeyboardStateListener().keyboardClose();
            }
            isKeyboardOpen = false;
        } catch (Exception e) {
        }

    }

    /**
     * After a configuration change, the candidate strip is shown again while the keyboard is open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isKeyboardOpen) {
            setCandidatesViewShown(true);
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {

    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {

    }

    /**
     * Moves a symbols or shifted layout back to a base letter layout when attr is null or the
     * cursor's caps mode is non-zero. English symbols go to English letters; any other non-base
     * layout goes to second-language letters.
     */
    private void shouldResetToDefaultKeyboard(EditorInfo attr) {

        // Caps mode is read only when there is a connection, a text-bearing field and a non-null
        // attr. In all other cases caps stays 0.
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        int caps = 0;
        if (getCurrentInputConnection() != null && editorInfo != null) {
            if (editorInfo.inputType != InputType.TYPE_NULL) {
                if (attr != null) {
                    caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                }
            }
        }

        // A null attr always resets, which is how onWindowHidden uses this method.
        if (caps != 0 || attr == null) {
            if ((mCurKeyboard != mQwertyKeyboard) && (mCurKeyboard != mOtherKeyboard)) {
                // English symbols and shifted symbols return to English letters. The
                // second-language shift and symbols layouts return to second-language letters.
                if (mCurKeyboard == mSymbolsKeyboard || mCurKeyboard == mSymbolsShiftedKeyboard) {
                    mCurKeyboard = mQwertyKeyboard;
                } else {
                    mCurKeyboard = mOtherKeyboard;
                }
                myKeyboardView.setKeyboard(mCurKeyboard);
            }
        }
    }

}

/*
 * Sets up crash reporting and multidex before onCreate. On a background thread it makes sure a
 * zipped emoji Realm database from raw resources is extracted into the files directory, then
 * points Realm's default configuration at it. It also holds one reference each for the
 * keyboard-info, keyboard-state and font-click listeners. Settings screens call its forwarding
 * methods, which pass the call to the registered listener and do nothing while none is set.
 */
package com.lorrator.keyboard;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.InterstitialAd;
import com.lorrator.keyboard.handler.ExceptionHandler;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.lorrator.keyboard.kblistener.ChangeLanguageOnFontClickListener;
import com.lorrator.keyboard.kblistener.OnKeyboardStateListener;
import com.lorrator.keyboard.kblistener.OnUpdateKeyboardInfoListener;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.internal.IOException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraMailSender;

@AcraCore(buildConfigClass = BuildConfig.class)
@AcraMailSender(mailTo = "crash-reports@mail.example", reportAsFile = false)
public class MyApplication extends Application {


    /**
     * Single listener slots; each setter replaces the previous listener rather than adding
     * another.
     */
    private OnUpdateKeyboardInfoListener onUpdateKeyboardInfoListener;
    private OnKeyboardStateListener onKeyboardStateListener;
    private ChangeLanguageOnFontClickListener changeLanguageOnFontClickListener;
    public InterstitialAd interstitialAd;
    Boolean isAdLoading = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Initialised in attachBaseContext so reporting is in place before onCreate and anything
        // it starts.
        ACRA.init(this);
        try {
            MultiDex.install(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Becomes the process-wide default for threads that have no handler of their own,
        // including the extraction thread started below.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        EmojiManager.install(new GoogleEmojiProvider());

        // Extraction runs off the main thread so startup does not wait on it. Realm is configured
        // afterwards on the same thread, so the configuration is applied only once the file has
        // been written.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // On the first run the flag is set before unzipping. Later launches take the else
                // branch and extract again only when fileFound cannot see the file.
                if (!PreferenceUtils.getInstance(MyApplication.this).getBooleanValue("IsDatabaseUpdated",false)) {
                    PreferenceUtils.getInstance(MyApplication.this).setValue("IsDatabaseUpdated",true);
                    unzip(getResources().openRawResource(R.raw.emoji_db),EMOJI_DB_FILE_NAME);
                } else {
                    if (!fileFound(EMOJI_DB_FILE_NAME, getFilesDir())) {
                        unzip(getResources().openRawResource(R.raw.emoji_db),EMOJI_DB_FILE_NAME);
                    }
                }

                try {
                    Realm.init(MyApplication.this);
                    // The name matches the file unzip writes into the files directory, so Realm
                    // opens the extracted database.
                    Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                            .name(EMOJI_DB_FILE_NAME)
                            .schemaVersion(0)
                            .build());
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Copies the asset named dbName into the app's database path in 1024-byte chunks, creating
     * parent folders as needed.
     */
    public static void copyDataBase(Context c, String dbName) throws IOException, java.io.IOException {

        String outFileName = c.getDatabasePath(dbName).getAbsolutePath(); // generate the output file name

        File f = new File(outFileName); // creates a new File.

        // An existing database is never overwritten by this method.
        if(f.exists()) // if the database already exist, returns, and avoid the copy.
            return;

        // creates the subfolder location of the database in the package.
            f.getParentFile().mkdirs(); // all subfolders created.


        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // defines the input, which is the internal database to be copied
        InputStream myInput = c.getAssets().open(dbName);

        // copies the input file to the output.
        while ((length = myInput.read(buffer))>0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Chunk size for copying each zip entry.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final String EMOJI_DB_FILE_NAME = "emoji_db.realm";

    /**
     * Returns false only from the first catch; a java.io.IOException is printed and the method
     * still returns true.
     */
    public Boolean unzip(InputStream inputStream, String emojiDbFileName) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(
                    new BufferedInputStream(inputStream));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];
            // every file entry is written to the same target file
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(getFilesDir(), emojiDbFileName);
                // For a directory entry the target path itself is created as a directory;
                // otherwise its parent, the files directory, is created if missing.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory()) continue;
                // Opening the stream truncates any existing file, so re-extraction replaces the
                // database completely.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } catch (IOException ioe) {
            Log.d("", ioe.getMessage());
            return false;
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // The zip stream is closed in finally whether extraction succeeded or failed.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    /**
     * Returns true when a regular file directly inside parentFile matches the name, ignoring case;
     * a null listing, such as for a non-directory, gives false.
     */
    public boolean fileFound(String fileName, File parentFile) {
        File[] listFiles = parentFile.listFiles();
        if (listFiles != null)
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    fileFound(fileName, file);
                } else {
                    if (fileName.equalsIgnoreCase(file.getName())) {
                        return true;
                    }
                }
            }
        return false;
    }


    public void setOnUpdateKeyboardInfoListener(OnUpdateKeyboardInfoListener onUpdateKeyboardInfoListener) {
        this.onUpdateKeyboardInfoListener = onUpdateKeyboardInfoListener;
    }


    /**
     * Forwards a theme change as a request to refresh the candidate background.
     */
    public void onUpdateTheme() {
        if (onUpdateKeyboardInfoListener != null) {
            onUpdateKeyboardInfoListener.onUpdateCandidateBackground();
        }
    }

    /**
     * Called by MoreActivity after every sound, vibration or suggestion change.
     */
    public void onUpdateKeyboardSettings(){
        if (onUpdateKeyboardInfoListener != null) {
            onUpdateKeyboardInfoListener.onUpdateSoundVibrationDictionarySettings();

        }
    }

    public void addOnKeyboardStateListener(OnKeyboardStateListener onKeyboardStateListener) {
        this.onKeyboardStateListener = onKeyboardStateListener;
    }

    public void setChangeLanguageOnFontClickListener(ChangeLanguageOnFontClickListener changeLanguageOnFontClickListener) {
        this.changeLanguageOnFontClickListener = changeLanguageOnFontClickListener;
    }

    /**
     * Clears the state listener; after this getOnKeyboardStateListener returns null.
     */
    public void removeOnKeyboardStateListener() {
        onKeyboardStateListener = null;
    }

    public OnKeyboardStateListener getOnKeyboardStateListener() {
        return onKeyboardStateListener;
    }

    /**
     * The position is passed to the listener unchanged.
     */
    public void onUpdateKeyboardSize(int position) {
        if (onUpdateKeyboardInfoListener != null) {
            onUpdateKeyboardInfoListener.onChangeSize(position);
        }
    }

    public void onUpdateKeyboardFonts() {
        if (onUpdateKeyboardInfoListener != null) {
            onUpdateKeyboardInfoListener.onUpdateFonts();
        }
    }

    public void onFontClicked() {
        if (changeLanguageOnFontClickListener != null) {
            changeLanguageOnFontClickListener.onFontClicked();
        }
    }
}

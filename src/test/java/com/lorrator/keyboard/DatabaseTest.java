/*
 * Exercises the Realm database the application unpacks from shipped data: unpacking on first run
 * and again when the file is deleted, suggestion queries on the dictionary tables, emoji lookup,
 * and that written changes are read back after reopening. waitForDatabase polls until a default
 * instance can be opened, and suggest repeats the keyboard's query: a case-insensitive contains
 * match on the word, limited to three rows, sorted by descending frequency.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrator.keyboard.kbmodel.DictEng;
import com.lorrator.keyboard.kbmodel.DictOther;
import com.lorrator.keyboard.kbmodel.DictPersonal;
import com.lorrator.keyboard.kbmodel.EmojiRealm;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The file name here must match what the application unpacks to.
     */
    private final File db = new File(app.getFilesDir(), "emoji_db.realm");

    // MyApplication unpacks and sets up the database on a background thread
    private static Realm waitForDatabase() throws InterruptedException {
        // Up to 200 tries 25 ms apart, about 5 s, while getDefaultInstance keeps throwing
        // IllegalStateException.
        for (int i = 0; i < 200; i++) {
            try {
                return Realm.getDefaultInstance();
            } catch (IllegalStateException e) {
                Thread.sleep(25);
            }
        }
        // A last try outside the loop lets its exception, if any, fail the test.
        return Realm.getDefaultInstance();
    }

    // as SoftKeyboard.updateCandidates asks
    private static <E extends RealmObject> RealmResults<E> suggest(Realm realm, Class<E> table, String query) {
        // The query is lowercased and also matched case-insensitively, so "TH" finds "the" and
        // "with".
        return realm.where(table).contains("word", query.toLowerCase(), Case.INSENSITIVE).limit(3).sort("frequency", Sort.DESCENDING).findAll();
    }

    private static List<String> words(RealmResults<DictEng> rows) {
        List<String> words = new ArrayList<>();
        for (DictEng row : rows) {
            words.add(row.getWord());
        }
        return words;
    }

    @Test
    public void unpacksOnFirstRunAndWhenTheFileIsGone() throws Exception {
        waitForDatabase();
        // The application records a finished unpack under this key.
        assertTrue(PreferenceUtils.getInstance(app).getBooleanValue("IsDatabaseUpdated", false));
        // Bytes of the first unpack, kept to compare with the second.
        byte[] unpacked = Files.readAllBytes(db.toPath());

        assertTrue(db.delete());
        // Running startup again must notice the missing file and unpack it anew.
        app.onCreate();
        // Polls up to about 5 s until the file exists with the same bytes, since the copy runs on
        // a background thread and may be only part written.
        for (int i = 0; i < 200 && !(db.exists() && Arrays.equals(unpacked, Files.readAllBytes(db.toPath()))); i++) {
            Thread.sleep(25);
        }
        assertArrayEquals(unpacked, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void suggestionsComeFromTheShippedDataAndChangesAreKept() throws Exception {
        Realm realm = waitForDatabase();
        RealmResults<DictEng> eng = suggest(realm, DictEng.class, "TH");
        // The three most frequent English words containing "th", in descending frequency.
        assertEquals(Arrays.asList("the", "that", "with"), words(eng));
        RealmResults<DictOther> other = suggest(realm, DictOther.class, "монгол");
        assertEquals(2, other.size());
        assertEquals("Монгол", other.get(0).getWord());
        // The first emoji, in name order, whose name starts with "hea" regardless of case.
        assertEquals("❤️", realm.where(EmojiRealm.class).beginsWith("name", "hea", Case.INSENSITIVE).limit(1).sort("name", Sort.ASCENDING).findFirst().getEmoji());

        // what SoftKeyboard does when a word and then the typed text are picked
        final int rowid = eng.get(2).getRowid();
        // Read before the update so the increment can be checked after reopening.
        final long frequency = eng.get(2).getFrequency();
        // Each change runs inside its own write transaction, as Realm requires for writes.
        realm.executeTransaction(r -> {
            DictEng dictEng = r.where(DictEng.class).equalTo("rowid", rowid).findFirst();
            dictEng.setFrequency(dictEng.getFrequency() + 1);
        });
        realm.executeTransaction(r -> {
            DictPersonal dictPersonal = new DictPersonal();
            // The new rowid is one past the table's row count, so a first row in an empty table
            // gets 1.
            dictPersonal.setRowid(r.where(DictPersonal.class).findAll().size() + 1);
            dictPersonal.setWord("Lorrator");
            dictPersonal.setFrequency(1);
            r.insert(dictPersonal);
        });

        // A new default configuration naming the same file and schema version; the reads below go
        // through it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(db.getName()).schemaVersion(0).build());
        realm = Realm.getDefaultInstance();
        // The pick added exactly one to that row's frequency.
        assertEquals(frequency + 1, realm.where(DictEng.class).equalTo("rowid", rowid).findFirst().getFrequency());
        // The new word is found again by a lowercase partial query.
        assertEquals("Lorrator", suggest(realm, DictPersonal.class, "lorr").get(0).getWord());
    }
}

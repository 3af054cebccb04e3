// Stand-in for Realm Java (native only): a small object store kept as JSON in the files dir.
package io.realm;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    static File filesDir;
    // async transactions run one after another, in the order they were asked for, on one background thread
    private static final ExecutorService asyncThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    // the host runs one app after another in one process: a configuration of an earlier app is not this one's default
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null || !defaultConfiguration.file.getParentFile().equals(ActivityThread.currentApplication().getFilesDir())) {
            throw new IllegalStateException("Call Realm.init(Context) and set a default configuration first");
        }
        // Each call builds a new Realm that is never closed, whereas Realm hands out a
        // reference-counted instance per thread that callers close.
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (configuration) {
            return new RealmQuery<>(configuration.table(clazz));
        }
    }

    /**
     * No transaction check here; Realm throws IllegalStateException when data is changed outside a
     * transaction.
     */
    public void insert(RealmObject object) {
        configuration.table(object.getClass()).add(object);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (configuration) {
            inTransaction = true;
            try {
                transaction.execute(this);
                configuration.save();
            } catch (RuntimeException e) {
                configuration.load();
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        final Handler handler = new Handler(Looper.myLooper());
        asyncThread.execute(() -> {
            try {
                new Realm(configuration).executeTransaction(transaction);
                handler.post(onSuccess::onSuccess);
            } catch (Throwable e) {
                handler.post(() -> onError.onError(e));
            }
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}

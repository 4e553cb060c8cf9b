/*
 * Remembers push ids so that a second delivery of the same id can be suppressed. storedIds is
 * filled from the private file data_repeatId by loadAsync, and newIds collects ids added in this
 * process. toggleId checks both lists, then queues a background save that rewrites the file with
 * both. Until a load has run, ids from earlier runs are not known.
 */
package account;

import android.content.Context;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 重复id筛查
 */

public class RepeatIdManager {

    private static RepeatIdManager instance;
    /**
     * Every toggleId queues this one task on the app thread pool; each run writes the lists as
     * they stand at that moment.
     */
    Runnable saveTask = () -> runSave();
    private Vector<String> newIds;
    private Vector<String> storedIds;

    public RepeatIdManager() {
        newIds = new Vector<>();
        storedIds = new Vector<>();
    }

    public static RepeatIdManager getInstance() {
        if (instance == null) {
            instance = new RepeatIdManager();
        }
        return instance;
    }

    private void runLoad() {
        loadFromFile();
    }

    private void runSave() {
        saveNewIds();
    }

    private void loadFromFile() {
        LogUtils.logErrorTag("RepeatIdManager", "load.........");
        BufferedReader buffreader = null;
        try {
            FileInputStream fin = Applict.inst().openFileInput("data_repeatId");
            buffreader = new BufferedReader(new InputStreamReader(fin));
            String readString = null;
            // Cleared only after the file has opened; if the file is missing, openFileInput throws
            // and storedIds keeps its contents.
            storedIds.clear();
            while ((readString = buffreader.readLine()) != null) {
                storedIds.add(readString);
                LogUtils.logErrorTag("RepeatIdManager", "load:" + readString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                    LogUtils.logErrorTag("RepeatIdManager", "load:close");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on the same monitor as toggleId and saveNewIds, so the lists cannot change
     * while they are being written.
     */
    private synchronized void writeIds(List<String> ids) {
        BufferedWriter bw = null;
        try {
            // MODE_PRIVATE truncates the file, so each call replaces the whole list, written one
            // id per line.
            FileOutputStream fos = Applict.inst().openFileOutput("data_repeatId", Context.MODE_PRIVATE);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            if (ids.isEmpty()) {
                clearFile();
                LogUtils.logErrorTag("RepeatIdManager", "clear........");
                return;
            }
            for (String line : ids) {
                bw.write(line);
                bw.newLine();
                LogUtils.logErrorTag("RepeatIdManager", "write:" + line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored ids from the last load that have not been seen again are written together with
     * newIds, so they stay in the file on the next save.
     */
    private void saveNewIds() {
        synchronized (this) {
            // The copy is made under the lock, so a concurrent toggleId cannot change it
            // mid-write.
            List<String> all = new ArrayList<>(storedIds);
            all.addAll(newIds);
            writeIds(all);
        }
    }

    public void clearFile() {
        BufferedWriter bw = null;
        try {
            FileOutputStream fos = Applict.inst().openFileOutput("data_repeatId", Context.MODE_PRIVATE);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write("");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true and forgets the id when it was already held, or returns false and records it as
     * new. For example, calls with a, a, a return false, true, false.
     */
    public synchronized boolean toggleId(String id) {
        boolean repeat = false;
        boolean isNew = false;
        if (newIds.contains(id)) {
            repeat = true;
            isNew = true;
        } else if (storedIds.contains(id)) {
            repeat = true;
            isNew = false;
        }
        if (repeat) {
            if (isNew) {
                newIds.remove(id);
            } else {
                storedIds.remove(id);
            }
        } else {
            newIds.add(id);
        }
        Applict.inst().fixedThreadPool.execute(saveTask);
        return repeat;
    }

    /**
     * Runs the load off the calling thread; pushes handled before it finishes only see newIds.
     */
    public void loadAsync() {
        Applict.inst().fixedThreadPool.execute(() -> runLoad());
    }

}

/*
 * Keeps saved accounts as one serialized map keyed by account name. saveAccountToFile reads the
 * whole map, puts the account in and rewrites the file, and readAccounts undoes the file encoding.
 * Both are synchronized on the class, so a save's read and write cannot interleave with another
 * save or read. Any read failure yields an empty map, which a following save writes back holding
 * just the new account.
 */
package com.ralvinex.utils;

import android.util.Log;

import com.ralvinex.bean.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved accounts, kept in the app's files dir as the text SerializeUtils.serialize makes of
 * the account-name -> AccountInfo map.
 */
public final class AccountFileUtils {
    private static final String FILE_NAME = "xy_accounts";

    /** Reads the file on a worker thread and calls back on it, with an empty list if there is none. */
    public static void getAccounts(final AccountListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.callback(new ArrayList<AccountInfo>(readAccounts().values()));
            }
        }).start();
    }

    public static synchronized void saveAccountToFile(AccountInfo info) {
        Map<String, AccountInfo> map = readAccounts();
        // Keyed by account name, so saving an account again replaces its entry instead of adding a
        // duplicate.
        map.put(info.getAccount(), info);
        try {
            FileOutputStream out = new FileOutputStream(accountFile());
            try {
                out.write(SerializeUtils.serialize(map).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("xy", "save account failed", e);
        }
    }

    private static File accountFile() {
        return new File(BaseAnchorImpl.sAppContext.getFilesDir(), FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, AccountInfo> readAccounts() {
        File file = accountFile();
        if (!file.exists()) {
            return new LinkedHashMap<String, AccountInfo>();
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file length and filled in a loop, since one read may
            // return fewer bytes; end of stream stops the loop early.
            byte[] buf = new byte[(int) file.length()];
            try {
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } finally {
                in.close();
            }
            // Reverses the save encoding: the file text is URL-decoded, then getBytes with
            // ISO-8859-1 maps each char back to one byte, giving the object stream.
            byte[] bytes = URLDecoder.decode(new String(buf, "UTF-8"), "UTF-8").getBytes("ISO-8859-1");
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return (Map<String, AccountInfo>) ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            Log.e("xy", "read accounts failed", e);
            return new LinkedHashMap<String, AccountInfo>();
        }
    }
}

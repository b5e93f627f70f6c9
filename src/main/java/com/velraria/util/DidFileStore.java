/*
 * Saves and loads one identifier string in a text file named mgdid.txt inside a DIDPATH folder.
 * The folder sits under external storage, or "/sdcard/" when storage is not mounted. saveId makes
 * sure the folder exists before writing, and loadId reads the file back. Both paths build the
 * location the same way.
 */
package com.velraria.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DidFileStore {

    private static String getStorageRoot()
    {
        // Falls back to a fixed path when the storage state check fails, so both saving and
        // loading always use some root directory.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/sdcard/";
    }

    private static boolean isExternalStorageMounted()
    {
        return "mounted".endsWith(Environment.getExternalStorageState());
    }

    private static final String getDidPath()
    {
        return (new StringBuilder(String.valueOf(getStorageRoot()))).append(File.separator).append("DIDPATH").toString();
    }

    public static void saveId(String id)
    {
        File file = new File(getDidPath());
        // A plain file already named DIDPATH is deleted and replaced by a directory, so the id
        // file can be created inside it.
        if(!file.exists())
            file.mkdir();
        else
        if(!file.isDirectory())
        {
            file.delete();
            file.mkdir();
        }
        File idFile = getFile("mgdid.txt");
        writeFile(id, idFile);
    }
     

    public static String loadId()
    {
        // Builds the same path that getFile gives saveId, so loading finds what saving wrote.
        File file = new File(getDidPath(),"mgdid.txt");
        if(file != null)
            try
            {
                // A missing file gives an empty string, and any error while reading also gives "".
                return readFile(file);
            }
            catch(Throwable e)
            {
                return "";
            }
        else
            return "";
    }

    private static String readFile(File file)
    {
        StringBuilder stringbuilder = new StringBuilder();
        if(file.exists())
        {
            try (FileReader filereader = new FileReader(file);
                BufferedReader bufferedreader = new BufferedReader(filereader))
            {
                String s;
                // Lines are joined without separators, so a file holding "ab" and "cd" on two
                // lines loads as "abcd".
                while((s = bufferedreader.readLine()) != null) 
                    stringbuilder.append(s);
            }
            catch (IOException e)
            {
                return "";
            }
        }

        return stringbuilder.toString();
    }
    private static void writeFile(String did, File file)
    {
         // A null or empty id leaves any earlier saved id untouched.
         if ((did == null) || (TextUtils.isEmpty(did))) {
          return;
        }
        // The old file is removed first, so only the new id remains after a successful write.
        // Write errors are swallowed, and the caller gets no signal.
        if (file.exists()) {
          file.delete();
        }
        try (FileWriter writer = new FileWriter(file))
        {
          writer.write(did);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
    }

    private static File getFile(String filename)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(getDidPath());
        stringbuilder.append(File.separator);
        stringbuilder.append(filename);
        return new File(stringbuilder.toString());
    }

}

/*
 * Turns a map of AccountInfo into a URL-safe string. Java serialization writes the bytes, and
 * ISO-8859-1 maps each byte to exactly one char from 0 to 255, so no byte is lost. URLEncoder then
 * escapes the result, and any failure is rethrown unchecked.
 */
package com.ralvinex.utils;

import android.util.Log;

import com.ralvinex.bean.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Map;

public final class SerializeUtils {
    public static String serialize(Map<String, AccountInfo> map) {
        try {
            ByteArrayOutputStream bos = new  ByteArrayOutputStream();  
            ObjectOutputStream oos = new ObjectOutputStream(bos);  
            oos.writeObject(map);  
            String serStr = bos.toString("ISO-8859-1");  
            serStr = URLEncoder.encode(serStr, "UTF-8");
            oos.close();  
            bos.close();  
            Log.d("serial", "serialize str length =" + serStr.length());  
            return serStr;
        } catch (Throwable ex) {
			// T is inferred as RuntimeException here and the cast is erased at run time, so
			// checked exceptions pass through undeclared and unwrapped.
			throw sneakyThrow(ex);
		}
    }

    // Rethrows the throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

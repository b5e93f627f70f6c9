/*
 * Derives channel values from the name of a META-INF entry inside the installed APK. Both public
 * methods scan the archive for the first entry whose name starts with META-INF/mgchannel and split
 * that name on underscores; one returns the second piece and the other returns the third.
 */
package com.dalvolin.pay2;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelReader {

	public static String getChannelId(Context context) {
		return readChannelIndex(context, "mgchannel");
	}
	
	public static String getChannelName(Context context) {
		return readChannelField(context, "mgchannel");
	}

	private static String readChannelField(Context context, String channelKey) {
		String channel = "";
		String apkPath = context.getApplicationInfo().sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			String entryName = "META-INF/" + channelKey;
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				String name = ze.getName();
				// Stops at the first match in archive order, so when several entries match only
				// one is used.
				if (name.startsWith(entryName)) {
					channel = name;
					break;
				}
			}
		} catch (IOException e) {
			// An unreadable APK is only logged, and the name stays empty.
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// For an entry META-INF/mgchannel_abc_12, the split gives [META-INF/mgchannel, abc, 12],
		// so this method returns "abc" and readChannelIndex returns "12".
		String[] split = channel.split("_");
		String retStr = "";
		// Fewer than three pieces, including the case of no matching entry, gives "".
		if (split != null && split.length >= 3) {
			retStr = split[1];
		}
		return retStr;
	}
	
	private static String readChannelIndex(Context context, String channelKey) {
		String channel = "";
		String apkPath = context.getApplicationInfo().sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			String entryName = "META-INF/" + channelKey;
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				String name = ze.getName();
				if (name.startsWith(entryName)) {
					channel = name;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String[] split = channel.split("_");
		String retStr = "";
		if (split != null && split.length >= 3) {
			retStr = split[2];
		}
		return retStr;
	}
}

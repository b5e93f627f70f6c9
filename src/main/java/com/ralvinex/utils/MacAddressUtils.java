/*
 * Reads the device's Wi-Fi MAC address by a method picked from the SDK level. Below 23 it asks
 * WifiManager, at 23 it reads the wlan0 sysfs file, and from 24 up it scans network interfaces for
 * wlan0. Failures mostly give the default address string, but the WifiManager path can return null
 * and the interface path an empty string.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public final class MacAddressUtils {
	public static String getMacAddress(Context parentContext) {
		String address = "02:00:00:00:00:00";
		if (Build.VERSION.SDK_INT < 23) {
			return getWifiMacAddress(parentContext);
		} else if (Build.VERSION.SDK_INT >= 23 
		        && Build.VERSION.SDK_INT < 24) {
			return getMacAddressFromFile();
		} else if (Build.VERSION.SDK_INT >= 24) {
			return getMacAddressFromInterfaces();
		} else {
			return address;
		}
	}

	private static String getWifiMacAddress(Context parentContext) {
		String address = "02:00:00:00:00:00";
		if (parentContext == null) {
			return address;
		}
		WifiManager wifiManager = (WifiManager) parentContext
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return address;
		}
		WifiInfo connectionInfo;
		try {
			connectionInfo = wifiManager.getConnectionInfo();
		} catch (Exception e) {
			connectionInfo = null;
		}

		if (connectionInfo == null) {
			return null;
		}
		String wifiMacAddress = connectionInfo.getMacAddress();
		// A non-empty address is upper-cased with Locale.ENGLISH so the result does not depend on
		// the device language, while an empty or null one passes through unchanged.
		return !TextUtils.isEmpty(wifiMacAddress) ? wifiMacAddress.toUpperCase(Locale.ENGLISH) : wifiMacAddress;
	}

	private static String getMacAddressFromFile() {
		String strMac = "02:00:00:00:00:00";
		try (BufferedReader br = new BufferedReader(new FileReader(new File(
					"/sys/class/net/wlan0/address")))) {
			// Only the first line is returned, and an empty file makes readLine return null.
			return br.readLine();
		} catch (IOException iOException) {
			iOException.printStackTrace();
		}
		return strMac;
	}

	private static String getMacAddressFromInterfaces() {
		try {
			Iterator<NetworkInterface> iterator;
			for (iterator = Collections.list(
					NetworkInterface.getNetworkInterfaces()).iterator(); iterator
					.hasNext();) {
				NetworkInterface networkInterface = iterator.next();
				// The first interface named wlan0, in any letter case, decides the result, and all
				// others are skipped.
				if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
					byte[] address = networkInterface.getHardwareAddress();
					if (address == null) {
						return "";
					}
					StringBuilder buf = new StringBuilder();
					for (byte b : address) {
						// %02X writes each byte as two upper-case hex digits, treating negative
						// bytes as unsigned. So {0x1A, (byte) 0xFF} builds "1A:FF:", and dropping
						// the last colon below gives "1A:FF".
						buf.append(String.format("%02X:", b));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					return buf.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}

}

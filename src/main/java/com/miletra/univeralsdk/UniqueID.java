package com.miletra.univeralsdk;

import android.content.Context;

import com.velraria.util.DidFileStore;

import java.util.UUID;

/**
 * 设备唯一标识: 存于外部存储, 没有时生成一个并保存
 */
public class UniqueID {
	/**
	 * Returns the id stored by DidFileStore, creating and saving a random UUID when none is
	 * stored. The lock keeps concurrent first calls from creating two ids.
	 */
	public static synchronized String get(Context context) {
		String id = DidFileStore.loadId();
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			DidFileStore.saveId(id);
		}
		return id;
	}
}

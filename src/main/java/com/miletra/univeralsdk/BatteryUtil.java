/*
 * Watches battery broadcasts and forwards changes in charge level and charging status to Unity
 * through UniversalUtil.sendMessageToUnity. A lazily created singleton owns at most one receiver.
 * start registers that receiver on the given context for ACTION_BATTERY_CHANGED, replacing any
 * earlier one, and stop unregisters it from the same context. The receiver remembers the last
 * level and raw status it handled and sends a message only when one of them differs.
 */
package com.miletra.univeralsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 电池电量事件类
 * 
 *
 */
public class BatteryUtil {
	private static BatteryUtil s_Instance = null;
	private BatteryBroadCastReceiver m_BatteryBroadCastReceiver;
	
	public static BatteryUtil getInstance(){
		if(s_Instance == null)
			s_Instance = new BatteryUtil();
		return s_Instance;
	}
	
	private BatteryUtil(){}
	
	public void start(Context context){
		// Unregistering first means calling start twice still leaves a single registered receiver.
		stop(context);
		m_BatteryBroadCastReceiver = new BatteryBroadCastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
		// soon after registering, not only at the next change.
		context.registerReceiver(m_BatteryBroadCastReceiver, filter);
	}
	
	public void stop(Context context){
		if(m_BatteryBroadCastReceiver != null){
			try {
				context.unregisterReceiver(m_BatteryBroadCastReceiver);
				// The field is cleared only after a successful unregister. When the "Receiver not
				// registered" error is swallowed, the field keeps the old receiver until the next
				// start replaces it.
				m_BatteryBroadCastReceiver = null;
			} catch (IllegalArgumentException e) {
				// 未注册的接收者忽略,其他异常继续抛出
				if(e.getMessage().contains("Receiver not registered")){
				
				}else{
					throw e;
				}
			}
		}
	}
	
	/**
	 * 电池数据变化广播接收者
	 */
	private class BatteryBroadCastReceiver extends BroadcastReceiver
	{
		/**
		 * 临时用的用来记录以前电量的变量
		 */
		private int m_BatteryLevel = 0;
		/**
		 * 临时记录电源状态
		 */
		private int m_Status;
		
		public BatteryBroadCastReceiver(){}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				Map<String,Object> o2u = new HashMap<String, Object>();
				// The stored level starts at 0. The first broadcast reporting 57 sends code 1, and
				// later broadcasts that still report 57 are skipped. The level is recorded only if
				// the send did not throw, so a failed send is retried on the next broadcast.
				if(level != m_BatteryLevel){
					try {
						o2u.put("code", 1);
						o2u.put("level", level);
						UniversalUtil.sendMessageToUnity(o2u);
						m_BatteryLevel = level;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				//2发送当前的充电状态,电池状态变化的话发送消息
				int status = intent.getIntExtra("status", 0);
				// The raw status is compared, not the mapped value. A move from NOT_CHARGING to
				// DISCHARGING maps to 1 both times, yet it still sends a second code 2 message.
				if(status != m_Status){
					o2u.clear();
					//把电源状态直接解析成0,1,2,3四个状态
					int unityStatus = 0;
					//充电状态
					if(status == BatteryManager.BATTERY_STATUS_CHARGING){
						unityStatus = 2;
					}
					//放电或者未充电
					else if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING || status == BatteryManager.BATTERY_STATUS_DISCHARGING){
						unityStatus = 1;
					}
					//充满电
					else if(status == BatteryManager.BATTERY_STATUS_FULL){
						unityStatus = 3;
					}
					//未知状态,未记录
					o2u.put("code", 2);
					o2u.put("status", unityStatus);
					UniversalUtil.sendMessageToUnity(o2u);
					//记录最近一次的状态
					m_Status = status;
				}
			}
		}
	}
}

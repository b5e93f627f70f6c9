/*
 * Runs on the sender's looper thread. It passes the bodies from what 1 and what 2 to the callback
 * and shows what 3 errors as a toast; every message, handled or not, then lowers the loading
 * count.
 */
package com.dalvolin.net;

import android.os.Handler;
import android.os.Message;

import com.dalvolin.pay2.LoadingManager;
import com.dalvolin.pay2.PaySdk;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

final class ResponseHandler extends Handler{
	
	final  RequestSender owner;
	ResponseHandler(RequestSender owner){
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg){
		super.handleMessage(msg);
		String data = (String) msg.obj;
		switch (msg.what) {
		case 1://post
			this.owner.callback.onResult(this.owner.request, data);
			break;	
		case 2://get
			this.owner.callback.onResult(this.owner.request, data);
			break;	
		case 3:// error
			// An empty error text falls back to a fixed network-timeout message.
			ToastUtils.showShortToast(PaySdk.context,StringUtils.isEmpty(msg.obj.toString())?"网络连接超时...":msg.obj.toString());
			break;
		}
		
		LoadingManager.dismissLoading();
	}
}

/*
 * Shows a login-type chooser: fillViewHolder inflates the layout into a parent view and then calls
 * initUI, which looks up the views and wires their clicks. The quick entry registers an account
 * with an empty username and a random password through LoginManager. onSuccess then saves that
 * account with the stored randomPwd and finishes login. The phone, mg and back entries only post
 * EventBus events. randomPwd and lastClicked carry state between clicks and the registration
 * result.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.dalvolin.net.JsonParser;
import com.game.sdk.core.CrashReporter;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class XYSelectLoginTypeHolder extends XYLayoutHolder implements View.OnClickListener {

	private LinearLayout mQuickLayout;
	private LinearLayout mMobileLayout;
	private LinearLayout mMgLayout;
	private ImageView mImageBack;

	private String randomPwd;

	private long lastClicked;

	/**
	 * When true, the quick entry can be shown and the back arrow is hidden; when false, the
	 * reverse.
	 */
	private boolean hasQuickLogin;

	public XYSelectLoginTypeHolder(Context context, boolean hasQuickLogin) {
		super(context);
		this.hasQuickLogin = hasQuickLogin;
	}

	@Override
	public void updateViewHolder(Message msg) {

	}

	@Override
	protected void initUI() {
		// mMyView must already be inflated by fillViewHolder, or these lookups fail.
		mQuickLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "quick_login_ll"));
		mMobileLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "mobile_login_ll"));
		mMgLayout = (LinearLayout) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "mg_login_ll"));
		mImageBack = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back"));

		mImageBack.setOnClickListener(this);
		mQuickLayout.setOnClickListener(this);
		mMobileLayout.setOnClickListener(this);
		mMgLayout.setOnClickListener(this);

		// Clears LoginManager state each time the chooser is built, before any registration can
		// start.
		LoginManager.getInstance().reset();
		if (hasQuickLogin) {
			// The quick entry is visible only when the preference returns exactly 0; any other
			// value hides it.
			if (PreferenceUtils.isQuickLoginOpen(getContext()) == 0) {
				mQuickLayout.setVisibility(View.VISIBLE);
			} else {
				mQuickLayout.setVisibility(View.GONE);
			}
			mImageBack.setVisibility(View.GONE);

		} else {
			mQuickLayout.setVisibility(View.GONE);
			mImageBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void fillViewHolder(ViewGroup viewGroup) {
		mParentView = viewGroup;
		// Inflated with a null root, so the parameters built below set its size when it is added.
		mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_select_login_type"), null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, params);

		initUI();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getResId(getContext(), "id", "quick_login_ll")) {
			// 一键登陆的存储密码
			if (System.currentTimeMillis() - lastClicked < 5 * 1000) {
				// Refreshing the timestamp on a blocked tap extends the window. For taps at 0 s, 3
				// s and 7 s, only the first proceeds: 7 s is only 4 s after the 3 s tap.
				lastClicked = System.currentTimeMillis();
				return;
			}

			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			// Set only after the network check passes, so a tap while offline does not block the
			// next one.
			lastClicked = System.currentTimeMillis();
			randomPwd = getRandomPwd();

			// The password is kept in randomPwd so onSuccess can save it with the account that the
			// server returns.
			LoginManager.getInstance().register(this, "", randomPwd);

		} else if (id == ResourceUtils.getResId(getContext(), "id", "mobile_login_ll")) {
			Event event = Event.create(EventType.VIEW_PHONE_REGIN);
			event.data.put("state", "select_login");
			EventBus.getInstance().post(event);

		} else if (id == ResourceUtils.getResId(getContext(), "id", "mg_login_ll")) {
			EventBus.getInstance().post(Event.create(EventType.EVENT_MG_LOGIN));
		} else if (id == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
			EventBus.getInstance().post(Event.create(EventType.VIEW_LOGIN));
		}
	}

	// six-digit numeric password for the quick-login account
	private String getRandomPwd() {
		String randomPwd = "";
		Random r = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// Each step appends one digit from 0 to 9 as text, so leading zeros are kept and the
			// length is always 6, for example "049172".
			randomPwd = randomPwd + r.nextInt(10);
		}
		return randomPwd;

	}

	@Override
	public void onSuccess(NetAction action, ResponseBean responseBean) {

		switch (action) {
		case EVENT_PWD_REG:
			if (responseBean.getCode() == 0) {
				CrashReporter.logEvent("onekey");
				try {

					JSONObject jsonObject = new JSONObject(responseBean.getData().toString());
					String uid = jsonObject.get("uid").toString();
					// hand the new uid to the anchor handler
					Message msg = new Message();
					msg.what = 3;
					msg.obj = uid;
					// With no handler set, the uid is dropped and login still goes on.
					if (BaseAnchorImpl.mHandler != null)
						BaseAnchorImpl.mHandler.sendMessage(msg);
				} catch (Exception e) {
				}
				// Runs even if the uid parse above threw, because that exception is caught and
				// ignored.
				String username = JsonParser.getJsonString(responseBean.getData().toString(), "username");

				// Uses the password from the latest accepted tap.
				LoginManager.getInstance().saveAccount(responseBean, randomPwd, username);
				LoginManager.getInstance().finishLogin(getContext());
			} else {
				// A nonzero code shows the server's message and leaves the chooser open.
				ToastUtils.showLongToast(getContext(), responseBean.getMessage());
			}
			break;

		default:
			break;
		}
	}

}

/*
 * Phone binding screen that shows one of two layouts depending on whether the launching intent
 * carried a phone number. "Get code" and "bind" clicks are validated locally, then sent through
 * LoginManager with this activity as the NetCallback. onSuccess handles both replies. A successful
 * code request disables the button and starts a countdown. A successful bind saves the typed
 * number to preferences and closes the screen.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.AppManager;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

//绑定手机
public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener, NetCallback {

	private ImageView backImageView;
	private EditText phoneEdit, codeEdit;
	private TextView bindButton, accountView, phoneView;
	/**
	 * 获取验证码
	 */
	TextView getCodeView;
	/**
	 * Stays null until a code request succeeds, which is why onDestroy checks it before
	 * cancelling.
	 */
	CountDownTimer countDownTimer;
	private TextView goGameView;
	private View unbindLayout;
	private View bindLayout;

	private String phone; //绑定的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_bind_phone"));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		backImageView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_back"));
		goGameView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "go_game"));
		getCodeView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_getcode"));
		bindButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_btn"));
		accountView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_account"));
		phoneView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_phone"));
		phoneEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_et"));
		codeEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_code_et"));
		unbindLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_activity_unbind_phone"));
		bindLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone"));
		backImageView.setOnClickListener(this);
		goGameView.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		bindButton.setOnClickListener(this);

		phone = getIntent().getStringExtra("phone");
		// Null and "" both count as empty: the unbind layout is shown and setup stops before the
		// account and phone views are filled.
		if (TextUtils.isEmpty(phone)) {
			unbindLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
			return;
		} else {
			unbindLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			accountView.setText(PreferenceUtils.getUserName(this));
			if (!TextUtils.isEmpty(phone)) {
				// Masks the middle four of eleven consecutive digits, e.g. "13812345678" becomes
				// "138****5678". Text without such a run is shown unchanged.
				phoneView.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			}
		}

	}


	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ResourceUtils.getResId(this, "id", "iv_back")) {
			finish();
		} else if (viewId == ResourceUtils.getResId(this, "id", "go_game")) {
			// Clears AppManager's activity list, which includes AccountSecurityActivity, before
			// closing this screen.
			AppManager.getInstance().clear();
			finish();
		} else if (viewId == ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_getcode")) {
			// The network check runs before input checks, so an offline user gets the network
			// toast even with an empty field.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showShortToast(this, "请先连接网络");
				return;
			}
			// Only emptiness after trimming is checked here; the number's format is not validated.
			if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				ToastUtils.showShortToast(this, "请输入正确手机号");
				return;
			}
			String phone = phoneEdit.getText().toString().trim();
			// The reply arrives in onSuccess as EVENT_BOUND_MOBILE_GET_CODE.
			LoginManager.getInstance().sendPhoneCode(this, phone);
		} else if (viewId == ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_btn")) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showShortToast(this, "请先连接网络");
				return;
			}
			if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
				ToastUtils.showShortToast(this, "请输入手机号和验证码");
				return;
			}
			String phone = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			// The reply arrives in onSuccess as EVENT_BOUND_MOBILE.
			LoginManager.getInstance().bindPhone(this, phone, code);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the countdown from ticking after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onSuccess(NetAction action, Object object) {
		// Both handled actions are cast to ResponseBean before the switch.
		ResponseBean bean = (ResponseBean) object;

		switch (action) {
			case EVENT_BOUND_MOBILE:
				// Code 0 means success; any other code shows the server's message as a long toast.
				if (bean.getCode() == 0) {
					try {
						ToastUtils.showShortToast(BindPhoneActivity.this, "手机号绑定成功");
						// The saved number is read back from the input field when the reply
						// arrives.
						String phoneStr = phoneEdit.getText().toString().trim();
						PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, phoneStr);
						finish();
					} catch (Exception e) {

					}
				} else {
					ToastUtils.showLongToast(this, bean.getMessage());
				}
				break;
			case EVENT_BOUND_MOBILE_GET_CODE:
				if (bean.getCode() == 0) {
					ToastUtils.showShortToast(this, "验证码发送成功");
					// The button is disabled while the SMS countdown runs, so a second code cannot
					// be requested from it.
					getCodeView.setEnabled(false);
					countDownTimer = new SmsCountDownTimer(this);
					countDownTimer.start();
				} else {
					// Appending "" turns a null message into the text "null" instead of passing
					// null to the toast.
					ToastUtils.showShortToast(this, bean.getMessage() + "");
				}
				break;
		}
	}
}

/*
 * Shows the stored account name and turns each of four rows into an AccountDetailActivity screen
 * through openDetail, each row passing its own fragment type from 3 to 6. The back arrow only
 * finishes.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

//用户中心
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_user_center"));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		TextView accountView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "user_center_account_tv"));
		// Read once at creation, so the name is not refreshed if the account changes while this
		// screen stays open.
		accountView.setText(PreferenceUtils.getUserName(this));
		findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "user_center_modify_pwd_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "user_center_security_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "user_center_bind_phone_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "user_center_pay_history_ll")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getResId(this, "id", "iv_back")) {
			finish();
		} else if (id == ResourceUtils.getResId(this, "id", "user_center_modify_pwd_ll")) {
			openDetail(3);
		} else if (id == ResourceUtils.getResId(this, "id", "user_center_security_ll")) {
			openDetail(4);
		} else if (id == ResourceUtils.getResId(this, "id", "user_center_bind_phone_ll")) {
			openDetail(5);
		} else if (id == ResourceUtils.getResId(this, "id", "user_center_pay_history_ll")) {
			openDetail(6);
		}
	}

	/**
	 * Opens AccountDetailActivity on the fragment of this type; the hash code tells it that the
	 * user centre is still open below, so it does not bring the float ball back.
	 */
	private void openDetail(int type) {
		Intent intent = new Intent(this, AccountDetailActivity.class);
		intent.putExtra("account fragment type", type);
		intent.putExtra("hash_code", UserCenterActivity.class.hashCode());
		// Type 4 also gets the stored phone as data, type 5 gets the password part of the last
		// login, and types 3 and 6 get only the common extras.
		if (type == 4) {
			intent.putExtra("data", PreferenceUtils.getPhone(this));
		} else if (type == 5) {
			// The last login is "account&#&password&#&uid&#&token".
			String[] last = PreferenceUtils.getLastUserLogin(this).split("&#&");
			// Guards records without the separator: an empty last login splits into one element,
			// [""], so the pwd extra is left out.
			if (last.length > 1) {
				intent.putExtra("pwd", last[1]);
			}
		}
		startActivity(intent);
	}
}

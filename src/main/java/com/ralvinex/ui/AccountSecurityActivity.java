/*
 * Account security menu that keeps the "phone" extra it was started with and opens a screen for
 * each row. The rows are password change, phone binding and real-name. Each row click first posts
 * a "ball_N" event with tag "ball" through LoginManager, then starts the matching activity. The
 * activity also registers itself with AppManager, so it sits in the list that BindPhoneActivity's
 * go_game button clears.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralvinex.manager.LoginManager;
import com.ralvinex.utils.AppManager;
import com.ralvinex.utils.ResourceUtils;

//账号安全
public class AccountSecurityActivity extends BaseFragmentActivity implements View.OnClickListener {
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "layout", "mg_activity_account_security"));
		// The window fills the screen in both directions.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		AppManager.getInstance().add(this);
		phone = getIntent().getStringExtra("phone");
		findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "modify_pwd_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "bind_phone_ll")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "real_name_ll")).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResId(this, "id", "iv_back")) {
			finish();
		} else if (v.getId() == ResourceUtils.getResId(this, "id", "modify_pwd_ll")) {
			// The intent carries no fragment type, so AccountDetailActivity falls back to type 3,
			// the password-change fragment.
			LoginManager.getInstance().postEvent("ball_2", "ball");
			Intent intent = new Intent(this, AccountDetailActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);

		} else if (v.getId() == ResourceUtils.getResId(this, "id", "bind_phone_ll")) {
			LoginManager.getInstance().postEvent("ball_3", "ball");
			Intent intent = new Intent(this, BindPhoneActivity.class);
			// BindPhoneActivity picks its layout from this extra: empty or null shows the unbind
			// layout, and a number shows the masked bound phone.
			intent.putExtra("phone", phone);
			startActivity(intent);
		} else if (v.getId() == ResourceUtils.getResId(this, "id", "real_name_ll")) {
			LoginManager.getInstance().postEvent("ball_4", "ball");
			startActivity(new Intent(this, RealNameActivity.class));
		}
	}
}

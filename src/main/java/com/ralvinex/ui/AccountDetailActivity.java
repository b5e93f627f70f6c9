/*
 * Shows one of four account screens inside a single container, picked by the integer extra
 * "account fragment type", and sets the title to match. Both the back button and system back close
 * the activity. When the activity is destroyed, it shows the SDK float window again unless the
 * launching intent's "hash_code" extra equals UserCenterActivity.class.hashCode().
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.core.SdkManager;
import com.ralvinex.fragment.AccountSecurityFragment;
import com.ralvinex.fragment.BaseFragment;
import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.ChangePwdFragment;
import com.ralvinex.fragment.PayHistoryFragment;
import com.ralvinex.utils.ResourceUtils;

public class AccountDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button backButton;
	private int fragmentType;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_detail"));
		titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_account_detail_title_tv"));
		backButton = (Button) findViewById(ResourceUtils.getResId(this,"id","xy_activity_account_detail_back_btn"));
		backButton.setOnClickListener(this);
		// The default of 3 applies when the extra is absent. For example,
		// AccountSecurityActivity's password row sends no type, so this opens ChangePwdFragment.
		fragmentType = getIntent().getIntExtra("account fragment type", 3);
		BaseFragment fragment = null;
		switch (fragmentType) {
			case 3:
				fragment = new ChangePwdFragment();
				titleView.setText("修改密码");
				break;
			case 4:
				fragment = new AccountSecurityFragment();
				// Case 4 takes the caller's "data" extra and hands it to the fragment under the
				// key "phone".
				String phone = getIntent().getStringExtra("data");
				Bundle args = new Bundle();
				args.putString("phone", phone);
				fragment.setArguments(args);
				titleView.setText("账号安全");
				break;
			case 5:
				fragment = new BindPhoneFragment();
				Bundle bundle = new Bundle();
				// The caller's "pwd" extra is passed through unchanged; isHideTitleView is always
				// true from this screen.
				bundle.putString("pwd",getIntent().getStringExtra("pwd"));
				bundle.putBoolean("isHideTitleView",true);
				fragment.setArguments(bundle);
				titleView.setText("绑定手机");
				break;
			case 6:
				fragment = new PayHistoryFragment();
				titleView.setText("充值记录");
				break;
		}
		int id = ResourceUtils.getResId(AccountDetailActivity.this, "id", "xy_activity_account_detail_main_layout");
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace rather than add, so the container holds only the chosen fragment.
		transaction.replace(id, fragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtils.getResId(this, "id", "xy_activity_account_detail_back_btn")) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = getIntent();
		// A missing extra reads as -1, which never matches, so the float window is shown. A caller
		// that passes UserCenterActivity's class hash keeps it hidden, as
		// BaseFragmentActivity.onResume left it.
		if (intent.getIntExtra("hash_code", -1) != UserCenterActivity.class.hashCode()) {
			SdkManager.showFloatWindow(this);
		}
	}
}

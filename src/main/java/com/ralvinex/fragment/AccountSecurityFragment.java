/*
 * Shows the account security menu and opens a separate screen for each of its three rows: password
 * change, phone binding and real-name verification. The phone passed in the fragment's arguments
 * is kept and forwarded to the phone-binding screen, so the fragment must be created with an
 * arguments bundle.
 */
package com.ralvinex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.BindPhoneActivity;
import com.ralvinex.ui.RealNameActivity;
import com.ralvinex.utils.ResourceUtils;

//账号安全 (inside the user centre)
public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getResId(getActivity(), "layout", "mg_activity_account_security"), container, false);
		// The detail screen has its own header.
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "account_security_title_rl")).setVisibility(View.GONE);
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "modify_pwd_ll")).setOnClickListener(this);
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "bind_phone_ll")).setOnClickListener(this);
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "real_name_ll")).setOnClickListener(this);
		// getArguments() must be set before the view is created; a missing "phone" key leaves
		// phone null, and that null is then passed on as the extra.
		phone = getArguments().getString("phone");
		return v;
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime, so each branch compares against the same name that
		// was used when the listener was attached.
		if (v.getId() == ResourceUtils.getResId(getActivity(), "id", "modify_pwd_ll")) {
			startActivity(new Intent(getActivity(), AccountDetailActivity.class));
		} else if (v.getId() == ResourceUtils.getResId(getActivity(), "id", "bind_phone_ll")) {
			Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
		} else if (v.getId() == ResourceUtils.getResId(getActivity(), "id", "real_name_ll")) {
			startActivity(new Intent(getActivity(), RealNameActivity.class));
		}
	}
}

/*
 * Changes the logged-in account's password. The submit button checks both fields and sends the old
 * and new passwords through LoginManager; the reply in onSuccess either shows the server's message
 * or saves the new password locally and closes the host activity.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

//修改密码
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, NetCallback<ResponseBean> {
	private EditText oldPwdEdit, newPwdEdit;
	private String newPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getResId(getActivity(), "layout", "xy_fragment_change_pwd"), container, false);
		oldPwdEdit = (EditText) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "change_pwd_old_et"));
		newPwdEdit = (EditText) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "change_pwd_new_et"));
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "change_pwd_submit_btn")).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		String oldPwd = oldPwdEdit.getText().toString();
		String pwd = newPwdEdit.getText().toString();
		// Empty fields and any space character are rejected before a request is made; no other
		// character rule is applied here.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(pwd) || oldPwd.contains(" ") || pwd.contains(" ")) {
			ToastUtils.showShortToast(getActivity(), "密码不符合要求 请输入数字或字母");
			return;
		}
		// The new password is kept in a field because onSuccess runs later on the main thread and
		// needs it for saveAccount.
		newPwd = pwd;
		LoginManager.getInstance().changePassword(this, oldPwd, pwd);
	}

	@Override
	public void onSuccess(NetAction action, ResponseBean bean) {
		if (bean.getCode() == 0) {
			ToastUtils.showShortToast(getActivity(), "修改成功");
			// The saved account and the last login now hold the new password.
			LoginManager.getInstance().saveAccount(bean, newPwd, PreferenceUtils.getUserName(getActivity()));
			getActivity().finish();
		} else {
			ToastUtils.showShortToast(getActivity(), bean.getMessage());
		}
	}
}

/*
 * Collects a name and ID number, sends them through LoginManager.realName and reports the outcome
 * to the RealNameCallback that BaseAnchorImpl.reflectRealName stored. The back arrow and back key
 * lead to cancel, and a server reply leads to onSuccess. Both take the callback out of
 * BaseAnchorImpl before calling it, so a stored callback fires at most once and the next request
 * starts with none.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.game.sdk.callback.RealNameCallback;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.EmojiInputFilter;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

//实名认证
public class RealNameActivity extends BaseFragmentActivity implements View.OnClickListener, NetCallback<ResponseBean> {
	private EditText nameEdit, idCardEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_real_name"));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		nameEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "real_name_name_et"));
		// setFilters replaces any filters the layout gave the name field, such as a length limit,
		// with the emoji filter alone.
		nameEdit.setFilters(new InputFilter[]{new EmojiInputFilter()});
		idCardEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "real_name_idcard_et"));
		findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(this);
		findViewById(ResourceUtils.getResId(this, "id", "real_name_submit_btn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResId(this, "id", "iv_back")) {
			cancel();
		} else if (v.getId() == ResourceUtils.getResId(this, "id", "real_name_submit_btn")) {
			String name = nameEdit.getText().toString().trim();
			String idNo = idCardEdit.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNo)) {
				ToastUtils.showShortToast(this, "请输入姓名和身份证号");
				return;
			}
			// The activity is its own NetCallback, so the reply comes back to onSuccess on the
			// main thread.
			LoginManager.getInstance().realName(this, name, idNo);
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Verified: the idcard flag is set, so no later payment asks again, and the waiting payment
	 * goes on.
	 */
	@Override
	public void onSuccess(NetAction action, ResponseBean bean) {
		// A non-zero code is a rejection: the server message is shown and the screen stays open
		// for another try, with the callback still held.
		if (bean.getCode() != 0) {
			ToastUtils.showShortToast(this, bean.getMessage());
			return;
		}
		PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 1);
		RealNameCallback callback = BaseAnchorImpl.realNameCallback;
		BaseAnchorImpl.realNameCallback = null;
		if (callback != null) {
			callback.onSuccess();
		}
		finish();
	}

	private void cancel() {
		RealNameCallback callback = BaseAnchorImpl.realNameCallback;
		BaseAnchorImpl.realNameCallback = null;
		if (callback != null) {
			callback.onCancel();
		}
		finish();
	}
}

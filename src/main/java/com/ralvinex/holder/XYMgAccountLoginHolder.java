/*
 * Builds and runs the account-and-password login panel: fillViewHolder inflates the layout into
 * the parent, and initUI wires the views, fills in the last login and sets up the account
 * drop-down. Tapping the login button copies the typed account and password into fields and passes
 * this holder to LoginManager.login as its callback, so onSuccess can save the account or show the
 * server message. When the drop-down adapter starts empty, a callback from AccountFileUtils posts
 * EQUIP to uiHandler, which requests the accounts tied to the device. onSuccess merges the
 * returned usernames into sdAccountBean and LoginManager, and the first one fills the fields
 * through an UPDATE message. Other taps post EventBus events that switch views.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.adapter.AccountAdapter;
import com.ralvinex.adapter.DropDownListener;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYMgAccountLoginHolder extends XYLayoutHolder implements
		View.OnClickListener {

	AutoCompleteTextView mAccount;
	EditText mPwd;
	private ImageView mImageEye;
	private TextView mRegisterTv;
	private ImageView mQuickRegIv;
	/**
	 * Account and password copied at the moment of the login tap; onSuccess passes these copies to
	 * saveAccount, so edits made after the tap do not change what is saved.
	 */
	private String account;
	private String pwd;
	/**
	 * Password-visibility state for the eye icon; it starts false, so the first tap reveals the
	 * password.
	 */
	private boolean isVisible = false;
	private static final int UPDATE = 100;
	private static final int EQUIP = 200;
	private static final int SHOW_LIST_ITEM_POS = 1;
	
	AccountAdapter mArrayAdapteruser;
	/**
	 * Tracks whether the drop-down is open, so the same control toggles between show and dismiss
	 * and swaps the up and down image.
	 */
	boolean mIsShowDropDown = false;
	ImageView mImgDrop;
	/**
	 * Set to this holder in initUI and used as the callback for the device-account request, so
	 * that reply also arrives in onSuccess.
	 */
	NetCallback equipListener;
	/**
	 * Accounts gathered from device-account replies, kept across replies; a username is added only
	 * if it is not already in the list.
	 */
	List<AccountInfo> sdAccountBean = new ArrayList<AccountInfo>();
	/**
	 * Built without an explicit Looper, so messages run on the Looper of the thread that creates
	 * the holder; callbacks send UI work here as UPDATE or EQUIP.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// Any exception here, such as a failed cast of msg.obj, is swallowed and leaves
				// the fields as they were.
				try {
					AccountInfo info = (AccountInfo) msg.obj;
					mAccount.setText(info.getAccount());
					mPwd.setText(info.getPassword());
					mAccount.dismissDropDown();
				} catch (Exception e) {
				}
				break;
			case EQUIP:
				// Checks connectivity first; without a network only a toast is shown and no
				// request is made.
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					ToastUtils.showShortToast(getContext(), "请先连接网络");
				} else {
					LoginManager.getInstance().requestAccountsByEquip(equipListener);
				}
				break;
			}
			return false;
		}
	});
	
	public XYMgAccountLoginHolder(Context context) {
		super(context);
	}

	/**
	 * Must run before the other methods, because initUI and every later handler read views from
	 * the inflated mMyView; the panel wraps its width and fills the parent's height.
	 */
	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout",
						"xy_mg_account_login"), null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, layoutParams);
		initUI();
	}

	@Override
	protected void initUI() {
		equipListener = this;
		mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back"))
				.setOnClickListener(this);
		mRegisterTv = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "register_tv"));
		mQuickRegIv = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "mg_reg_icon_iv"));
		mRegisterTv.setOnClickListener(this);
		// A getAccountOpen value of 0 makes the link offer registration, and any other value
		// offers phone-number login; onClick checks the same value to choose the event it posts.
		if (PreferenceUtils.getAccountOpen(getContext()) == 0) {
			mRegisterTv.setText("立即注册");
			mQuickRegIv.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_quick_register"));
		} else {
			mRegisterTv.setText("手机号登录");
			mQuickRegIv.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_phone_reg"));
		}
		mMyView.findViewById(
				ResourceUtils.getResId(getContext(), "id", "find_pwd_tv"))
				.setOnClickListener(this);
		mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "hide_show_pwd_iv"));
		mAccount = (AutoCompleteTextView) mMyView
				.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_account_et"));
		mPwd = (EditText) mMyView
				.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_pwd_et"));
		mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv"))
				.setOnClickListener(this);
		mImageEye.setOnClickListener(this);

		mImgDrop = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv"));
		mImgDrop.setOnClickListener(this);

		// Runs before the adapter is attached, so the prefilled account comes from the saved
		// preference, not from the drop-down.
		showLastLoginHistory();
		
		mArrayAdapteruser = new AccountAdapter(getContext(),
				new DropDownListener() {

					@Override
					public void OnCbClearCurAccount(String account) {
						if (TextUtils.equals(
								mAccount.getText().toString().trim(), account)) {
							mAccount.setText("");
							mPwd.setText("");
						}
						delLastLoginHistory(account);
					}

					@Override
					public void updateDrop() {
						// Same toggle as the drop icon in onClick: closing reloads the adapter
						// from mUsrMgr's list before dismissing the drop-down.
						if (mIsShowDropDown) {
							mArrayAdapteruser.setData(
									mUsrMgr.getAccountList(),
									SHOW_LIST_ITEM_POS);
							mAccount.dismissDropDown();
							mImgDrop.setImageDrawable(getContext().getResources()
									.getDrawable(ResourceUtils.getResId(getContext(), "drawable","com_xy_xylogin_dropdown")));
							mIsShowDropDown = false;
						} else {
							mAccount.showDropDown();
							mImgDrop.setImageDrawable(getContext().getResources()
									.getDrawable(ResourceUtils.getResId(getContext(), "drawable","com_xy_xylogin_dropup")));
							mIsShowDropDown = true;
						}
					}
				});

		mArrayAdapteruser.setData(mUsrMgr.getAccountList(),
				SHOW_LIST_ITEM_POS);
		mAccount.setAdapter(mArrayAdapteruser);
		mAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<String> userlist = LoginManager.getInstance().getAccountList();
				Map<String, AccountInfo> map = LoginManager.getInstance().getAccountMap();
				// Uses the clicked position as an index into LoginManager's account list, so that
				// list must keep the same order as the adapter's data; the name then looks up the
				// password in the account map.
				AccountInfo info = map.get(userlist.get(position));
				String username = info.getAccount();
				mAccount.setText(username);
				mPwd.setText(map.get(userlist.get(position)).getPassword());
				// Puts the cursor after the username, for example at offset 5 for a five-character
				// name.
				mAccount.setSelection(username.length());
				mImgDrop.setImageDrawable(getContext().getResources()
						.getDrawable(ResourceUtils.getResId(getContext(), "drawable","com_xy_xylogin_dropdown")));
				mIsShowDropDown = false;
			}
		});

		// Looks further only when no accounts are known; the callback ignores the accounts it
		// receives and just posts EQUIP.
		if (mArrayAdapteruser.getCount() == 0) {
			AccountFileUtils.getAccounts(new AccountListCallback() {
				
				@Override
				public void callback(List<AccountInfo> accounts) {
					uiHandler.sendEmptyMessage(EQUIP);
				}
			});
		}
	}

	public void updateAccount(String account) {
		mAccount.setText(account);
		mPwd.setText("");
	}

	/**
	 * Splits the saved value on the separator: with two to four parts the first two are the
	 * account and password, and with one part only the account is set. For example,
	 * "user1<sep>pw1<sep>x" gives three parts and fills both fields, while an empty value gives
	 * one empty part and sets nothing.
	 */
	public void showLastLoginHistory() {
		try {
			String info = PreferenceUtils.getLastUserLogin(getContext());
			String account = "", pwd = "";
			String [] strs = info.split("&#&");
			if (strs.length == 4) {
				account = strs[0];
				pwd = strs[1];
			} else if (strs.length == 3) {
				account = strs[0];
				pwd = strs[1];
			} else if (strs.length == 2) {
				account = strs[0];
				pwd = strs[1];
			} else if (strs.length == 1) {
				account = strs[0];
			}
			if (!TextUtils.isEmpty(account)) {
				mAccount.setText(account);
			}
			// An empty password leaves the password field as it is instead of clearing it.
			if (TextUtils.isEmpty(pwd)) {
				return;
			}
			mPwd.setText(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the saved last login only when its first part, the account, equals the given
	 * username.
	 */
	final void delLastLoginHistory(String username) {
		String lastInfo = PreferenceUtils.getLastUserLogin(getContext());
		if (TextUtils.isEmpty(lastInfo)) {
			return ;
		}

		String[] usr_list = lastInfo.split("&#&");
		if (usr_list == null || usr_list.length <= 0) {
			return;
		}

		if (TextUtils.equals(username, usr_list[0])) {
			PreferenceUtils.setLastUserLogin(BaseAnchorImpl.sAppContext, "");
		}
	}

	@Override
	public void updateViewHolder(Message msg) {
	}

	@Override
	public void onSuccess(NetAction action, ResponseBean bean) {
		
		switch (action) {
		case EVENT_ACCOUNT_LOGIN:
			// Code 0 means success: the account is saved with the values copied at tap time and
			// the login is finished; any other code shows the server message.
			if (bean.getCode() == 0) {
				LoginManager.getInstance().saveAccount(bean, pwd, account);
				LoginManager.getInstance().finishLogin(getContext());
			} else {
				ToastUtils.showShortToast(getContext(), bean.getMessage() + "");
			}
			break;
		case EVENT_GET_UNAME_BY_EQUIP:
			if (bean.getCode() == 0) {
				try {
					// The data is read as a JSON array of objects with a username key; a parse
					// error stops the merge, but the block below still runs.
					JSONArray array = new JSONArray(bean.getData().toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = (JSONObject) array.get(i);
						boolean isSave = true;
						for (int j = 0; j < sdAccountBean.size(); j++) {
							AccountInfo info = sdAccountBean.get(j);

							if (info.getAccount().equals(o.getString("username"))) {
								isSave = false;
								break;
							}
						}
						if (isSave) {
							// New entries carry only the username; the other four constructor
							// arguments are empty.
							AccountInfo info = new AccountInfo("", "", "", "", o.getString("username"));
							sdAccountBean.add(info);
						}
					}
				} catch (JSONException e) {
				}
			}
			
			// Runs whatever the reply code: the first gathered account is sent as UPDATE to fill
			// the fields, every gathered account is added to LoginManager, and the adapter is
			// reloaded from LoginManager's list.
			try {
				for (int i = 0; i < sdAccountBean.size(); i++) {
					AccountInfo info = sdAccountBean.get(i);
					if (i == 0) {				
						Message msg = new Message();
						msg.what = UPDATE;
						msg.obj = info;
						uiHandler.sendMessage(msg);
						mIsShowDropDown = false;
					}
					LoginManager.getInstance().addAccount(info);
				}
				List<String> listusername = LoginManager.getInstance().getAccountList();
				mArrayAdapteruser.setData(listusername, SHOW_LIST_ITEM_POS);
			} catch (Exception e) {
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the view id with an id looked up by name at click time.
		int id = v.getId();
		// 注册按钮的点击事件
		if (id == ResourceUtils.getResId(getContext(), "id", "register_tv")) {
			if (PreferenceUtils.getAccountOpen(getContext()) == 0) {
				EventBus.getInstance().post(
						Event.create(EventType.EVENT_MG_REGISTER));
			} else {
				Event event = Event.create(EventType.VIEW_PHONE_REGIN);
				event.data.put("state", "accout_login");
				EventBus.getInstance().post(event);
			}
		} else if (id == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) { // 下一步
			// Checks run in order: network, then account, then password; each failure shows a
			// toast and returns before login.
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			account = mAccount.getText().toString().trim();
			pwd = mPwd.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtils.showShortToast(getContext(), "请输入账号");
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showShortToast(getContext(), "请输入密码");
				return;
			}
			// Passes this holder as the callback, so the login reply reaches onSuccess.
			LoginManager.getInstance().login(this, account, pwd, "", "");
		} else if (id == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
			EventBus.getInstance().post(
					Event.create(EventType.EVENT_OTHER_WAY));
		} else if (id == ResourceUtils.getResId(getContext(), "id", "find_pwd_tv")) {
			Event findPwd = Event.create(EventType.VIEW_FIND_PWD_GET_CODE);
			findPwd.data.put("state", "2");
			EventBus.getInstance().post(findPwd);
		} else if (id == ResourceUtils.getResId(getContext(), "id", "hide_show_pwd_iv")) {
			// 显示隐藏密码
			if (isVisible) {
				// Hiding switches the field to a password input type and showing switches it to a
				// visible-password type; the icon background changes with it.
				isVisible = false;
				mImageEye.setBackgroundResource(ResourceUtils.getResId(getContext(), "drawable", "mg_login_eye_close"));
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				isVisible = true;
				mImageEye.setBackgroundResource(ResourceUtils.getResId(getContext(), "drawable", "mg_login_eye_open"));
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		} else if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv")) {
			// Mirrors updateDrop in the adapter's listener, so both controls keep mIsShowDropDown
			// in step.
			if (mIsShowDropDown) {
				mArrayAdapteruser.setData(
						mUsrMgr.getAccountList(),
						SHOW_LIST_ITEM_POS);
				mAccount.dismissDropDown();
				mImgDrop.setImageDrawable(getContext().getResources()
						.getDrawable(ResourceUtils.getResId(getContext(), "drawable","com_xy_xylogin_dropdown")));
				mIsShowDropDown = false;
			} else {
				mAccount.showDropDown();
				mImgDrop.setImageDrawable(getContext().getResources()
						.getDrawable(ResourceUtils.getResId(getContext(), "drawable","com_xy_xylogin_dropup")));
				mIsShowDropDown = true;
			}

		}
	}
}

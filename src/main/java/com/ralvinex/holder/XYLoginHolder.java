/*
 * Runs a login screen: it inflates a layout into the given parent, fills the account field from a
 * stored last-login record, and offers a drop-down of known accounts. When the drop-down starts
 * empty, accounts read by AccountFileUtils are kept and an EQUIP message on uiHandler asks
 * LoginManager for accounts tied to the device, with this holder as the callback. onSuccess merges
 * the usernames returned with the file accounts, registers them with LoginManager and shows the
 * first one. Clicking login sends either the stored last-login credentials or the typed account
 * with the password of the list entry picked. A successful reply saves the account and finishes
 * login, and other clicks post navigation events on EventBus.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public class XYLoginHolder extends XYLayoutHolder implements View.OnClickListener{
	
	private Button mBtnOneKeyRegin;
	private View mBtnPhoneRegin;
	
	private TextView mBtnLogin;
	private TextView mTvForgetPwd;
	private TextView mTvphonereg;
	
	AutoCompleteTextView mEditAccount;
	ImageView mImgDrop;
	/**
	 * True while the account list is open; it picks the arrow icon and whether the next toggle
	 * shows or hides the list.
	 */
	boolean mIsShowDropDown = false;
	
	/**
	 * Message codes handled by uiHandler: UPDATE shows an account in the field, EQUIP starts the
	 * device account lookup.
	 */
	private static final int UPDATE = 100;
	private static final int EQUIP = 200;

	/**
	 * The same value is passed as the second argument every time the adapter is refilled.
	 */
	private static final int SHOW_LIST_ITEM_POS = 1;
	
	AccountAdapter mArrayAdapteruser;
	
	NetCallback equipListener; 
	/**
	 * Trimmed field text at the moment login was clicked; onSuccess compares it again to choose
	 * which password to save.
	 */
	String account;
	/**
	 * Set only when an entry is picked from the list or by an UPDATE message, never from typing.
	 */
	String mPwd;
	

	
	/**
	 * Filled by showLastLoginHistory; any part missing from the stored record stays "".
	 */
	private String lastAccount = "";
	private String lastPass = "";
	private String lastUid = "";
	private String lastToken = "";
	/**
	 * Accounts read from the file, extended in onSuccess with usernames returned by the device
	 * lookup.
	 */
	List<AccountInfo> sdAccountBean = new ArrayList<AccountInfo>(); 
	/**
	 * Built with the current thread's Looper, so the holder must be created on a thread that has
	 * one, normally the UI thread.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:

				try {
					// A null or wrongly typed obj is swallowed by the catch, and the field is left
					// unchanged.
					AccountInfo accountBean = (AccountInfo) msg.obj;
					mEditAccount.setText(accountBean.getAccount());
					mPwd = accountBean.getPassword();
					mEditAccount.dismissDropDown();
				} catch (Exception e) {
				}

				break;
			case EQUIP:
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					ToastUtils.showShortToast(getContext(), "请先连接网络");
					return false;
				}
				// The reply comes back through onSuccess as EVENT_GET_UNAME_BY_EQUIP.
				LoginManager.getInstance().requestAccountsByEquip(equipListener);
				break;
			default:
				break;
			}
			return false;
		}

	});
	
	public XYLoginHolder(Context context) {
		super(context);
	}
	
	@Override
	public void fillViewHolder(ViewGroup parent) {
	    mParentView = parent;
		// Must run before initUI, because every view lookup there goes through mMyView.
		mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(),"layout", "xy_holder_login"), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, params);
		initUI();
	}

	@Override
	protected void initUI() {
		// Each time the screen is built, the stored phone, role id and sid are cleared and
		// LoginManager is reset.
		PreferenceUtils.setPhone(getContext(), "");
		PreferenceUtils.setRole_id(BaseAnchorImpl.sAppContext, "");
		PreferenceUtils.setSid(BaseAnchorImpl.sAppContext, "");
		equipListener = this;
		LoginManager.getInstance().reset();
		mEditAccount = (AutoCompleteTextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holer_account_edit"));
		mBtnLogin = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_login_btn"));
		mImgDrop =  (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv"));
		mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "other_login_way_tv")).setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mImgDrop.setOnClickListener(this);
		// Runs before the adapter exists; it only needs mEditAccount.
		showLastLoginHistory();
		
		mArrayAdapteruser = new AccountAdapter(getContext(),new DropDownListener() {
			
			@Override
			public void updateDrop() {
				if(mIsShowDropDown){
					// Refills the list before closing it, so accounts removed through
					// OnCbClearCurAccount disappear.
					mArrayAdapteruser.setData(mUsrMgr.getAccountList(), SHOW_LIST_ITEM_POS);
					mEditAccount.dismissDropDown();
					mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
					mIsShowDropDown =false;
				}else {
					mEditAccount.showDropDown();
					mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropup")));
					mIsShowDropDown = true;
				}
			}
			
			@Override
			public void OnCbClearCurAccount(String account) {
				// When the removed account is the one shown, the field is emptied; the last-login
				// record is also dropped when it names that account.
				if (TextUtils.equals(mEditAccount.getText().toString().trim(), account)) {
					mEditAccount.setText("");
				}
				delLastLoginHistory(account);
			}
		});
		mArrayAdapteruser.setData(mUsrMgr.getAccountList(), SHOW_LIST_ITEM_POS);
		mEditAccount.setAdapter(mArrayAdapteruser);
		mEditAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int position, long arg3) {
				
 				// The clicked row position indexes LoginManager's key list, so the adapter must
 				// list accounts in that same order.
 				List<String> allKey = LoginManager.getInstance().getAccountList();
 				Map<String, AccountInfo> accountMap = LoginManager.getInstance().getAccountMap();
 				String account = accountMap.get(allKey.get(position)).getAccount();
 				
 				mEditAccount.setText(account);
 				mPwd = accountMap.get(allKey.get(position)).getPassword();
 				// Puts the cursor after the last character of the chosen account.
 				mEditAccount.setSelection(account.length());
 				mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
 				mIsShowDropDown = false;
	        }  
		});
		// The file is read only when no known accounts were loaded; an empty file result keeps
		// sdAccountBean as it was, and the device lookup is still requested.
		if (mArrayAdapteruser.getCount() == 0) {
			AccountFileUtils.getAccounts(new AccountListCallback() {
				
				@Override
				public void callback(List<AccountInfo> equipLists) {

					if (equipLists.size() > 0) {
						sdAccountBean = equipLists;
					}
					Message msgs = new Message();
					msgs.what = EQUIP;
					msgs.obj = null;
					uiHandler.sendMessage(msgs);
				}
			});
		} 
	}

	/**
	 * 删除登录记录中，指定用户名
	 */
	final void delLastLoginHistory(String account) {
		final String userAndPwd = PreferenceUtils.getLastUserLogin(getContext());
		if (!TextUtils.isEmpty(userAndPwd)) {
			// Only the first field, the account, is compared; on a match the whole record is
			// blanked.
			final String[] lastUserLogin = userAndPwd.split("&#&");
			if (null != lastUserLogin && 0 < lastUserLogin.length) {
				if (TextUtils.equals(account, lastUserLogin[0])) {
					PreferenceUtils.setLastUserLogin(BaseAnchorImpl.sAppContext, "");
				}
			}
		}
	}
	
	@Override
	public void updateViewHolder(final Message msg) {
	}
	
	public void showLastLoginHistory() {
		try {
			final String userAndPwd = PreferenceUtils.getLastUserLogin(getContext());
			// The record is account&#&password&#&uid&#&token; shorter records fill only the
			// leading fields. For example, "bob&#&pw" gives lastAccount "bob", lastPass "pw", and
			// leaves uid and token "". Any exception is printed and the field stays empty.
			final String[] lastUserLogin = userAndPwd.split("&#&");
			if (lastUserLogin.length == 4) {
				lastAccount = lastUserLogin[0];
				lastPass = lastUserLogin[1];
				lastUid = lastUserLogin[2];
				lastToken = lastUserLogin[3];
			} else if (lastUserLogin.length == 3) {
				lastAccount = lastUserLogin[0];
				lastPass = lastUserLogin[1];
				lastUid = lastUserLogin[2];
			} else if (lastUserLogin.length == 2) {
				lastAccount = lastUserLogin[0];
				lastPass = lastUserLogin[1];
			} else if (lastUserLogin.length == 1) {
				lastAccount = lastUserLogin[0];
			}
			// An empty account or the text "null" leaves the field untouched.
			if ("".equals(lastAccount) || "null".equals(lastAccount)) {
				return;
			}
			mEditAccount.setText(lastAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Each branch compares the clicked id with a resource id looked up by name.
		if (viewId == ResourceUtils.getResId(getContext(), "id", "login_holder_login_btn")) { // 登录
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			account = mEditAccount.getText().toString().trim();
			if (account.equals("")) {
				ToastUtils.showShortToast(getContext(), "账号不能为空");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}

			// If the field still holds the stored last account, its saved password, uid and token
			// are sent; otherwise the typed account goes with mPwd and empty uid and token.
			if (TextUtils.equals(account, lastAccount)) {
				LoginManager.getInstance().login(this,lastAccount, lastPass, lastUid, lastToken);
			} else {
				LoginManager.getInstance().login(this,account, mPwd, "", "");
			}
		} else if (viewId == ResourceUtils.getResId(getContext(), "id", "login_holder_one_key_lregin_btn")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			// A quick-login value of 0 opens one-key registration; any other value opens phone
			// registration.
			if (PreferenceUtils.isQuickLoginOpen(getContext()) == 0) {
				EventBus.getInstance().post(Event.create(EventType.VIEW_ONE_KEY_REGIN));
			}else {
				EventBus.getInstance().post(Event.create(EventType.VIEW_PHONE_REGIN));
			}
		} else if (viewId == ResourceUtils.getResId(getContext(), "id", "login_holder_phone_regin_btn")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			EventBus.getInstance().post(Event.create(EventType.VIEW_PHONE_REGIN));
		} else if (viewId == ResourceUtils.getResId(getContext(), "id", "login_holder_forget_pwd_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			EventBus.getInstance().post(Event.create(EventType.VIEW_FIND_PWD_GET_CODE));
		} else if (viewId == ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv")) {
			// Same toggle as updateDrop in the adapter listener: refill and close, or open, then
			// swap the arrow icon.
			if(mIsShowDropDown){
				mArrayAdapteruser.setData(mUsrMgr.getAccountList(), SHOW_LIST_ITEM_POS);
				mEditAccount.dismissDropDown();
				mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
				mIsShowDropDown =false;
			}else {
				mEditAccount.showDropDown();
				mImgDrop.setImageDrawable(getContext().getResources().getDrawable(ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropup")));
				mIsShowDropDown = true;
			}
		}else if (viewId == ResourceUtils.getResId(getContext(), "id", "other_login_way_tv")) {
			EventBus.getInstance().post(Event.create(EventType.EVENT_OTHER_WAY));
		}
	}

	@Override
	public void onSuccess(NetAction netaction, ResponseBean result) {
		switch (netaction) {
		case EVENT_GET_UNAME_BY_EQUIP:
			// Each username in the returned array is added as a new AccountInfo only when no entry
			// has that account yet. For example, with file accounts [a] and a reply of [a, b], the
			// list becomes [a, b]. A JSON error stops the merge but keeps what was gathered.
			if (result.getCode() == 0) {
				boolean flag;
				try {
					JSONArray jsonArr = new JSONArray(result.getData().toString());
					for (int i = 0; i < jsonArr.length(); i++) {
						flag = true;
						JSONObject jsonOb = (JSONObject) jsonArr.get(i);
						for (int k = 0; k < sdAccountBean.size(); k++) {
							if (sdAccountBean.get(k).getAccount().equals(jsonOb.getString("username"))) {
								flag = false;
								break;
							}
						}
						if (flag) {
							AccountInfo accountBean = new AccountInfo("", "", "", "", jsonOb.getString("username"));
							sdAccountBean.add(accountBean);
						}
					}
				} catch (JSONException e) {
				}
			}
			try {
				// The first entry goes to uiHandler as UPDATE, so the field shows it and mPwd
				// takes its password; every entry is added to LoginManager.
				for (int a = 0; a < sdAccountBean.size(); a++) {
					AccountInfo accountBean = sdAccountBean.get(a);
					// 设置HISTORY
					if (a == 0) {
						Message msgs = new Message();
						msgs.what = UPDATE;
						msgs.obj = accountBean;
						uiHandler.sendMessage(msgs);
						mIsShowDropDown = false;
					}
					LoginManager.getInstance().addAccount(accountBean);
				}
				// The drop-down is refilled from LoginManager's list, which now holds the merged
				// accounts.
				List<String> accountList = LoginManager.getInstance().getAccountList();
				mArrayAdapteruser.setData(accountList,SHOW_LIST_ITEM_POS);
			} catch (Exception e) {
			}
			break;
		case EVENT_ACCOUNT_LOGIN:
			if (result.getCode() == 0) {
				// The same test as in onClick, so the password saved is the one that was sent.
				if (TextUtils.equals(account, lastAccount)) {
					LoginManager.getInstance().saveAccount(result, lastPass, lastAccount);
				} else {
					LoginManager.getInstance().saveAccount(result, mPwd, account);
				}
				LoginManager.getInstance().finishLogin(getContext());
				// Refreshes the list after saveAccount, so it reflects the account just saved.
				mArrayAdapteruser.setData(mUsrMgr.getAccountList(), SHOW_LIST_ITEM_POS);
			}else {
				// On failure an EVENT_MG_LOGIN event carries the account to listeners, and the
				// server message is shown; appending "" turns a null message into "null".
				Event event = Event.create(EventType.EVENT_MG_LOGIN);
	            event.data.put("account", account);  
	            EventBus.getInstance().post(event);
				ToastUtils.showShortToast(getContext(), result.getMessage() + "");
			}
			break; 
		default:
			break;
		}
	}
}

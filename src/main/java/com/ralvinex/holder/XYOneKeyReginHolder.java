/*
 * Shows a one-key registration screen and handles its replies. On fill it inflates its layout into
 * the parent and, if the network is up, asks LoginManager for a random user name; the reply comes
 * back through onSuccess and is shown with a generated numeric password. Clicks are routed by view
 * id to one of four actions: return to login, open the protocol page, toggle the protocol check,
 * or validate the typed account and password before LoginManager registers them. A successful
 * registration reply stores the session in preferences, saves the account and posts a success
 * event carrying the fields.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.game.sdk.core.CrashReporter;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class XYOneKeyReginHolder extends XYLayoutHolder implements
		View.OnClickListener {
	
	private EditText mEditAccount;
	private EditText mEditPwd;
	private Button mBtnFinishRegin;
	private TextView mTvBackLogin;
	private TextView mTvXieyi;
	/**
	 * Whether the registration protocol is accepted. It starts true and only the check icon's
	 * click flips it; the register path refuses to proceed while it is false.
	 */
	private boolean check = true;
	private ImageView mCheckXieyi;
	
	private TextView mGameName;
	private TextView mGameAccount;
	private TextView mGamePwd;

	public XYOneKeyReginHolder(Context context) {
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		// The layout is looked up by resource name at runtime, so renaming the layout file breaks
		// this lookup without a compile error.
		mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_one_key_regin"), null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, lp);
		initUI();
	}

	@Override
	protected void initUI() {
		mGameName = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id","game_name_tv"));
		mGameAccount = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id","game_account_tv"));
		mGamePwd = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id","game_pwd_tv"));
		// Without a network the random-name request is skipped, so the account and password views
		// stay as the layout left them.
		if(!NetworkUtils.isNetworkAvailable(getContext())){
			ToastUtils.showShortToast(getContext(), "请先连接网络");
			return;
		}
		// Passing this holder as the callback is what routes the reply to onSuccess under
		// EVENT_GET_RANDOM_LOGIN.
		LoginManager.getInstance().requestRandomName(XYOneKeyReginHolder.this);
	}
	

	@Override
	public void updateViewHolder(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// Each branch resolves its id by name on every click, so the ids here must match those in
		// the inflated layout.
		if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_return_login_tv")) {
			EventBus.getInstance().post(Event.create(EventType.VIEW_LOGIN));
		} else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_finish_regin_btn")) {
			String account = mEditAccount.getText().toString().trim();
			// The password is not trimmed here, so a leading or trailing space still fails the
			// space check below.
			String pwd = mEditPwd.getText().toString();
			boolean hasSpace = false;
			// The checks run in a fixed order: spaces, then empty fields, then the protocol flag,
			// then the network. For example, account "x" with password "ab c" shows only the space
			// message, and account "x" with an empty password shows the empty-field message.
			if (pwd.contains(" ") || pwd.contains("  ")) {
				hasSpace = true;
			}
			if (hasSpace) {
				ToastUtils.showLongToast(getContext(), "密码不符合要求 请输入数字或字母");
			} else if (account.equals("") || pwd.equals("")) {
				ToastUtils.showLongToast(getContext(), "账号或密码为空");
			} else {
				if (!check) {
					ToastUtils.showLongToast(getContext(), "注册协议未选中");
					return;
				}
				//判断网络
				if(!NetworkUtils.isNetworkAvailable(getContext())){
					ToastUtils.showShortToast(getContext(), "请先连接网络");
					return;
				}
				// The server reply arrives in onSuccess under EVENT_PWD_REG.
				LoginManager.getInstance().register(XYOneKeyReginHolder.this, account, pwd);
			}
		} else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_xieyi_tv")) {
			//判断网络
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showShortToast(getContext(), "请先连接网络");
				return;
			}
			Intent intent = new Intent(getContext(), ProtocolActivity.class);
			getContext().startActivity(intent);
		} else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {
			if (check) {
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "protocol_unchecked"));
			} else {
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "protocol_checked"));
			}
		}
	}

	@Override
	public void onSuccess(NetAction type, ResponseBean response) {
		// Replies for any other action fall to default and are ignored.
		switch (type) {
		case EVENT_PWD_REG:
			
			String pwd = mEditPwd.getText().toString().trim();
			// A non-zero code, or a password field left empty, shows the server message and posts
			// no event.
			if (response.getCode() == 0 && !StringUtils.isEmpty(pwd)) {
				
				LoginManager loginManager = LoginManager.getInstance();
				// A JSONException partway through keeps any preference already written and skips the
				// account save; as for an empty field, only the server message is shown.
				try {
					JSONObject data = new JSONObject(response.getData().toString());
					String uid = data.get("uid").toString();
					// uid 可能带小数部分，只保留整数部分
					if (uid.contains(".")) {
						// For example, "12345.0" becomes "12345".
						uid = uid.substring(0, uid.indexOf("."));
					}
					CrashReporter.logMessage(uid);
					String token = data.getString("token");
					String userName = data.getString("username");
					PreferenceUtils.setUid(BaseAnchorImpl.sAppContext, uid);
					PreferenceUtils.setToken(BaseAnchorImpl.sAppContext, token);
					PreferenceUtils.setUserName(BaseAnchorImpl.sAppContext, userName);
					// A missing idcard key stores 0; a value that is present but not an integer
					// throws and lands in the catch below.
					if (data.has("idcard") && data.get("idcard") != null) {
						PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, data.getInt("idcard"));
					} else {
						PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 0);
					}
					// The second field is always empty for accounts created here.
					AccountInfo accountInfo = new AccountInfo(uid, "", pwd, token, userName);
					loginManager.setAccountInfo(accountInfo);
					AccountFileUtils.saveAccountToFile(accountInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showLongToast(getContext(), response.getMessage());
					break;
				}
				
				ToastUtils.showLongToast(getContext(), "注册成功");
				Event event = Event.create(EventType.VIEW_REGIN_SUCCESS);
				// The data holds the fields' Editable objects, not String copies.
				event.data.put("account", mEditAccount.getText());
				event.data.put("pwd", mEditPwd.getText());
				EventBus.getInstance().post(event);
			}else{
				ToastUtils.showLongToast(getContext(), response.getMessage());
			}
			break;
			
		case EVENT_GET_RANDOM_LOGIN:
			if (response.getCode() == 0) {
				String account = "";
				try {
					// If parsing fails, account stays "" and the account view is cleared, while
					// the password view still gets a new random value.
					JSONObject data = new JSONObject(response.getData().toString());
					account = data.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mGameAccount.setText(account);
				mGamePwd.setText(getRandomPwd());
			}else{
				ToastUtils.showLongToast(getContext(), response.getMessage());
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 生成最多六位的随机数字密码
	 * @return
	 */
	private String getRandomPwd(){
		SecureRandom random = new SecureRandom();
		// The value is 0 to 999999, written without leading zeros, so 42 becomes "42" and the
		// length ranges from one to six digits.
		return random.nextInt(1000000)+"";
	}

}

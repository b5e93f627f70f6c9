/*
 * Runs the last step of password recovery: it inflates its layout into a parent view, shows the
 * phone number given to setPhone and collects a new password. On submit it checks the network and
 * the password, then passes phone, verification code and password to LoginManager, with this
 * holder as the callback. onSuccess handles the reply, saving the account and finishing login when
 * the code is 0. The back arrow posts EventBus events instead of switching views directly.
 * setPhone needs initUI to have run first, because it writes into a view that initUI looks up.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolin.net.JsonParser;
import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class XYFindPwdResetHolder extends XYLayoutHolder implements View.OnClickListener
{
    private EditText mEditNewPwd;
    private Button mBtnRestPwd;

    private String mPhone = null;

    private TextView mFindPwdMobile;
    TextView mTvReget;

    private TextView mTvBackLogin;

    private EditText mEditSecurityCode;

    private ImageView mImageEye;
    private boolean isVisible = false;
    private String mCode;

    public XYFindPwdResetHolder(Context context)
    {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView)
    {
        this.mParentView = parentView;
        // The layout id is looked up by name at runtime. The view is inflated without a parent and
        // then added with MATCH_PARENT in both directions, so it fills the container.
        this.mMyView = this.mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_find_pwd_reset"), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mParentView.addView(this.mMyView, params);
        // Must come after mMyView is assigned, because initUI finds every child view through it.
        this.initUI();
    }

    @Override
    protected void initUI()
    {
        this.mEditNewPwd = (EditText)this.mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_account_et"));
        this.mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        this.mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back")).setOnClickListener(this);
        this.mFindPwdMobile = (TextView)this.mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "find_pwd_account_tv"));
        mImageEye = (ImageView)mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "mg_reset_pwd_eye"));
        // Tapping the eye icon switches the password field between masked and plain text in
        // onClick.
        mImageEye.setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg)
    {
    }

    /**
     * mFindPwdMobile is assigned in initUI, so call this only after fillViewHolder. The code is
     * kept so it can be sent along with the new password on submit.
     */
    public void setPhone(String phone, String code)
    {
        this.mPhone = phone;
        this.mCode = code;
        this.mFindPwdMobile.setText(phone);
    }

    /**
     * Greys out and disables the re-get label for 60 seconds, showing the seconds left each
     * second, then enables it again.
     */
    public void showTimer()
    {
        mTvReget.setEnabled(false);
        int color = getContext().getResources().getColor(ResourceUtils.getResId(getContext(), "color", "gray"));
        mTvReget.setTextColor(color);

        CountDownTimer timer = new CountDownTimer(60000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // The cast applies to the difference before the integer division. For example, a
                // first tick of 59999 ms gives 59899 / 1000 = 59, so the label reads "59s" and
                // never "60s".
                int sec = (int)(millisUntilFinished - 100) / 1000;
                StringBuffer sb = new StringBuffer();

                sb.append(sec);
                sb.append("s");
                mTvReget.setText(sb);
            }

            @Override
            public void onFinish()
            {
                // Restores the original label, turns the label back on and sets its colour to
                // yellow.
                mTvReget.setText("重新获取");
                mTvReget.setEnabled(true);
                int color = getContext().getResources().getColor(
                    ResourceUtils.getResId(getContext(), "color", "yellow"));
                mTvReget.setTextColor(color);
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v)
    {
        // Each branch looks up its id by name and compares it with the clicked view's id.
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv"))
        {
            if (!NetworkUtils.isNetworkAvailable(getContext()))
            {
                ToastUtils.showShortToast(getContext(), "请先连接网络");
                return;
            }
            String newPwd = this.mEditNewPwd.getText().toString();//新密码
            // Rejects an empty password or one that contains a space.
            if (TextUtils.isEmpty(newPwd) || newPwd.contains(" ") || newPwd.contains("  "))
            {
                ToastUtils.showLongToast(getContext(), "密码不符合要求 请输入数字或字母");
                return;
            }
            // This holder is the callback, and onSuccess handles the reply under
            // EVENT_FIND_PWD_RESET.
            LoginManager.getInstance().resetPassword(this, mPhone, mCode, newPwd);
        }
        else if (v.getId() == ResourceUtils
            .getResId(getContext(), "id", "findpwdreset_holder_reget_btn"))
        {
            // A new code is requested only once setPhone has supplied a number; otherwise the
            // error is just logged.
            if (this.mPhone != null)
            {
                if (!NetworkUtils.isNetworkAvailable(getContext()))
                {
                    ToastUtils.showShortToast(getContext(), "请先连接网络");
                    return;
                }
                LoginManager.getInstance().requestFindPwdCode(this, this.mPhone);
            }
            else
            {
                Log.e("xy", "get the phone error");
            }
        }
        else if (v.getId() == ResourceUtils
            .getResId(getContext(), "id", "finpwdreset_holder_backlogin_btn"))
        {
            EventBus.getInstance().post(Event.create(EventType.VIEW_LOGIN));
        }
        else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back"))
        {
            Event event = Event.create(EventType.VIEW_FIND_PWD_GET_CODE);
            // The event carries state "2" in its data map for whichever screen receives it.
            event.data.put("state", "2");
            EventBus.getInstance().post(event);
        }
        else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "mg_reset_pwd_eye"))
        {
            // The flag, the eye icon and the field's input type change together, so each tap moves
            // between masked and visible.
            if (isVisible)
            {
                isVisible = false;
                mImageEye.setBackgroundResource(ResourceUtils
                    .getResId(getContext(), "drawable", "mg_login_eye_close"));
                mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else
            {
                isVisible = true;
                mImageEye.setBackgroundResource(ResourceUtils
                    .getResId(getContext(), "drawable", "mg_login_eye_open"));
                mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean data)
    {
        // Replies for other actions are ignored.
        switch (action)
        {
            case EVENT_FIND_PWD_GET_CODE:
                ToastUtils.showLongToast(getContext(), data.getMessage());
                break;
            case EVENT_FIND_PWD_RESET:
                if (data.getCode() == 0)
                {
                    // The password is read again from the field. Spaces were rejected on submit,
                    // so trimming normally leaves it unchanged.
                    String pwd = this.mEditNewPwd.getText().toString().trim();
                    String userName = JsonParser.getJsonString(data.getData().toString(), "username");
                    // The account is saved twice: first under the username parsed from the
                    // response data, then under the phone number.
                    LoginManager.getInstance().saveAccount(data, pwd, userName);
                    LoginManager.getInstance().saveAccount(data, pwd, this.mPhone);
                    // Login finishes only after both saves.
                    LoginManager.getInstance().finishLogin(getContext());
                }
                else
                {
                    // A non-zero code shows the message from the response.
                    ToastUtils.showLongToast(getContext(), data.getMessage());
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Base for screens that build themselves into a parent ViewGroup and receive network replies
 * through NetCallback. Subclasses inflate their view in fillViewHolder and wire it up in initUI.
 * The constructor registers the instance with EventBus, and removeViewHolder clears the parent and
 * unregisters it, so a holder stays registered until it is removed.
 */
package com.ralvinex.holder;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetCallback;

public abstract class XYLayoutHolder implements NetCallback<ResponseBean>
{

    private Context mContext;
    protected ViewGroup mParentView;
    protected View mMyView;
    protected LayoutInflater mInflater;
    protected LoginManager mUsrMgr;

    protected boolean isFirstOpen = true;
    
    protected boolean isFocusInSon = false;
    
    /**
     * 是否需要重新获得焦点
     * */
    protected boolean isRefocus = false;
    
    /**进度条*/
    protected Dialog mLoadingDialog;

    public XYLayoutHolder(Context context)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mUsrMgr = LoginManager.getInstance();
        // Registration happens in the constructor, so every instance is on the bus from creation
        // until removeViewHolder.
        EventBus.getInstance().register(this);
    }

    protected Context getContext()
    {
        return this.mContext;
    }

    public abstract void fillViewHolder(ViewGroup parentView);

    protected abstract void initUI();

    public abstract void updateViewHolder(Message msg);

    public void removeViewHolder()
    {
        if (this.mParentView != null)
        {
            // This removes every child of the parent, not only this holder's view.
            this.mParentView.removeAllViews();
        }
        EventBus.getInstance().unregister(this);
    }

    /**
     * Does nothing by default; subclasses override it to react to bus events.
     */
    public void onEvent(Event event)
    {
        
    }
   
}

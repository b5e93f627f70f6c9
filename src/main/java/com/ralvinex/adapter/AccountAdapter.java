/*
 * Fills the account drop-down from the list given to setData and lets each row delete its own
 * account. getView inflates a row or reuses one, finds its views by resource name, and wires the
 * delete icon to LoginManager and the DropDownListener. The filter passes the list through
 * unchanged and only tells the view to refresh.
 */
package com.ralvinex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvinex.manager.LoginManager;
import com.ralvinex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down rows of the account field: the account name and a delete icon. The filter always keeps
 * the whole list, so a row position is the index into LoginManager.getAccountList().
 */
public class AccountAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private final DropDownListener mListener;
    /**
     * Holds the caller's list itself, not a copy. It starts empty, so getCount returns 0 until
     * setData is called.
     */
    private List<String> mData = new ArrayList<String>();
    private int mMode;

    public AccountAdapter(Context context, DropDownListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void setData(List<String> data, int mode) {
        this.mData = data;
        this.mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused convertView keeps its old text and listener, so the lines below must set
            // both again on every call.
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getResId(mContext, "layout", "xy_item_account"), parent, false);
        }
        final String name = mData.get(position);
        ((TextView) convertView.findViewById(ResourceUtils.getResId(mContext, "id", "item_account_tv"))).setText(name);
        convertView.findViewById(ResourceUtils.getResId(mContext, "id", "item_account_delete_iv"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account is removed from LoginManager's map by name. mData is not
                        // changed here, so the row stays until the list is replaced through
                        // setData.
                        LoginManager.getInstance().getAccountMap().remove(name);
                        mListener.OnCbClearCurAccount(name);
                        mListener.updateDrop();
                    }
                });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = mData;
                results.count = mData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only refreshes the view; mData stays the same list.
                notifyDataSetChanged();
            }
        };
    }
}

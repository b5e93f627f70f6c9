/*
 * Lists the logged-in account's recharge orders. Creating the view starts the request, so each new
 * view fetches the list again. onSuccess turns the reply's data array into JSON objects and either
 * shows an empty-state text or binds them to a two-line list: order id, amount and status on the
 * first line, the formatted time on the second.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.DateUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

//充值记录
public class PayHistoryFragment extends BaseFragment implements NetCallback<ResponseBean> {
	private ListView listView;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getResId(getActivity(), "layout", "xy_fragment_pay_history"), container, false);
		listView = (ListView) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "pay_history_lv"));
		emptyView = (TextView) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "pay_history_empty_tv"));
		LoginManager.getInstance().getPayHistory(this);
		return v;
	}

	/**
	 * The reply's data is a list of {order_id, money, time (epoch seconds), status}.
	 */
	@Override
	public void onSuccess(NetAction action, ResponseBean bean) {
		if (bean.getCode() != 0) {
			ToastUtils.showShortToast(getActivity(), bean.getMessage());
			return;
		}
		final List<JSONObject> orders = new ArrayList<>();
		try {
			// Parsing goes through the data's string form; an element that is not an object stops
			// the loop, and the objects read before it are still shown.
			JSONArray array = new JSONArray(bean.getData().toString());
			for (int i = 0; i < array.length(); i++) {
				orders.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			// Not a list: shown as no records.
		}
		// Both an empty array and unparseable data reach this branch.
		if (orders.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("暂无充值记录");
			return;
		}
		emptyView.setVisibility(View.GONE);
		listView.setAdapter(new ArrayAdapter<JSONObject>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, orders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base getView fills text1 with the object's toString(); the lines below
				// overwrite it.
				View row = super.getView(position, convertView, parent);
				// optString yields an empty string for a missing key, so an order lacking a field
				// still renders.
				JSONObject order = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(order.optString("order_id") + "  ￥"
						+ order.optString("money") + "  " + order.optString("status"));
				((TextView) row.findViewById(android.R.id.text1)).setTextColor(0xFF212121);
				((TextView) row.findViewById(android.R.id.text2)).setText(
						DateUtils.formatTimestamp(order.optString("time"), "yyyy-MM-dd HH:mm"));
				return row;
			}
		});
	}
}

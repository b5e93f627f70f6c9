package com.dalvolin.net;

/**
 * One request of the billing server. Its path is appended to the base URL; a GET path ends in
 * '?' because RequestSender.getRequest appends "&k=v" pairs.
 */
public enum ApiEvent {
	EVENT_PAY_INIT("/pay/init"),
	EVENT_PAY_REPORT("/pay/report"),
	EVENT_ORDER_QUERY("/pay/query?"),
	EVENT_ALIPAY("/pay/alipay"),
	EVENT_ALIPAY_SUZ("/pay/alipay_suz"),
	EVENT_ALIPAY_QUICK("/pay/alipay_quick"),
	EVENT_HFB_ALIPAY("/pay/hfb_alipay"),
	EVENT_WEIXING_PAY("/pay/weixin"),
	EVENT_WEIXINHFB_PAY("/pay/weixin_hfb"),
	EVENT_WEIXINOFFICIAL_PAY("/pay/weixin_official"),
	EVENT_WEIXINCURRENT_PAY("/pay/weixin_current");

	public final String path;

	ApiEvent(String path) {
		this.path = path;
	}
}

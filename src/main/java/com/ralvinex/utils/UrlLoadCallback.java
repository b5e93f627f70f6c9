/*
 * Network callback that pulls the "url" field from the response data with JsonParser and hands it
 * to the MessageCallback given at construction.
 */
package com.ralvinex.utils;

import com.dalvolin.net.JsonParser;
import com.game.sdk.callback.MessageCallback;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;

final class UrlLoadCallback implements NetCallback {
    final BaseAnchorImpl anchor;

    private final MessageCallback callback;

    UrlLoadCallback(BaseAnchorImpl baseAnchorImpl, MessageCallback messageCallback) {
        this.anchor = baseAnchorImpl;

        this.callback = messageCallback;
    }

    @Override
    public final void onSuccess(NetAction netAction, Object obj) {
        // obj must be a ResponseBean with non-null data, because any other type fails the cast and
        // null data fails at toString.
        ResponseBean responseBean = (ResponseBean)obj;
        // "url" is read whatever the response code. The callback may be null.
        String url = JsonParser.getJsonString(responseBean.getData().toString(), "url");
        if (this.callback != null)
            this.callback.onMessage(url);
    }
}

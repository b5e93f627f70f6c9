// Stand-in for the ipaynow (现在支付) plugin. It never pays: the payment is not started.
package com.ipaynow.plugin.api;

import android.content.Context;

public class IpaynowPlugin {

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public void pay(String preSign) {
    }
}

/*
 * Asks TOKEN_CHECK_API about the current login, adding appclient=30 to args; the reply body is not
 * parsed here.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class CheckLoginHandler extends BaseHandler {

    public void request(Context context, Bundle args, final IRequestCallBack callBack) {
        // args must be non-null, because it is written to before the base class could replace a
        // null Bundle.
        args.putString("appclient", "30");
        super.request(context, TOKEN_CHECK_API, args, callBack);
    }

    public void handleMessage(JSONObject jsonOB) {

    }

}

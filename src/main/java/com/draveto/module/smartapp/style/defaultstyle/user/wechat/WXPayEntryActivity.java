/*
 * Activity the WeChat SDK opens with a result intent. It registers with the app id held in Global,
 * hands the intent to the SDK, and receives the answer in onResp. A pay answer triggers a
 * broadcast with no extras, whatever its error code. Any answer closes the screen.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Screen that the WeChat SDK opens to deliver a pay answer. Every pay answer goes out as a local
 * broadcast (the server decides whether the order was paid), and the screen closes after it.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        // Uses whatever id was last stored in Global, so that value must be set before the SDK
        // opens this screen.
        wxApi.registerApp(Global.gWechatAppId);
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this activity instance is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (AppConfig.getAppConfig().isDebugEnable()) {
                Log.d(TAG, "WeChatPay onResp, errCode: " + resp.errCode + ", errStr: " + resp.errStr);
            }
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent(Constant.ACTION_WECHAT_PAY_STATUS_CHANGED));
        }
        finish();
    }
}

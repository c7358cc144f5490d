/*
 * Receives callbacks from the WeChat SDK and forwards a successful login code to the rest of the
 * app. onCreate and onNewIntent hand the launching intent to the SDK's handleIntent, which calls
 * back into onReq or onResp on this activity. For a login response with a success code, the auth
 * code is sent as a local broadcast under Constant.ACTION_WECHAT_LOGIN_STATUS_CHANGED. Cancel and
 * denial results are only logged when debug is enabled. The activity finishes after every
 * response, so it is never left open on screen.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    // Response type of a SendAuth (login) request
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The app must be registered with the id in Global.gWechatAppId before handleIntent is
        // called, so these two steps come first.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.registerApp(Global.gWechatAppId);
        try{
            // An exception thrown while parsing the intent is printed and swallowed, so onCreate
            // still completes.
            wxApi.handleIntent(getIntent(), this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResp reads the token extra through
        // getIntent(); without it, a reused activity would read the old intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req){
        if(req instanceof SendAuth.Req){
            SendAuth.Req authReq = (SendAuth.Req) req;
            if(AppConfig.getAppConfig().isDebugEnable()){
                Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(authReq));
            }
        }
    }

    @Override
    public void onResp(final BaseResp resp){
        // Type 1 marks a SendAuth response, which is what makes the cast below valid.
        if(resp.getType() == RETURN_MSG_TYPE_LOGIN){
            SendAuth.Resp authResp = ((SendAuth.Resp) resp);
            Log.d("test", "resp.errCode:" + resp.errCode);
            switch(resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    String authCode = authResp.code;
                    if(TextUtils.isEmpty(authCode)){
                        // If the response carries no code, the raw token extra on the delivering
                        // intent is used instead.
                        authCode = getIntent().getStringExtra("_wxapi_sendauth_resp_token");
                    }
                    // When both sources are empty, no broadcast is sent and listeners receive
                    // nothing for this login.
                    if(!TextUtils.isEmpty(authCode)){
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent(Constant.ACTION_WECHAT_LOGIN_STATUS_CHANGED)
                                        .putExtra(Constant.EXTRA_WECHAT_LOGIN_CODE, authCode));
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if(AppConfig.getAppConfig().isDebugEnable()){
                        Log.d(TAG, "WeChatPay onResp,  user canceled");
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if(AppConfig.getAppConfig().isDebugEnable()){
                        Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(authResp));
                    }
                    break;
            }
        }
        // Runs for every response type, including non-login ones, which are otherwise ignored.
        finish();
    }
}

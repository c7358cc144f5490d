/*
 * Runs the VIP purchase page: it lists the VIP plans, shows the login account and VIP expiry, and
 * pays for the chosen plan with Alipay or WeChat. A plan tap or the pay button goes to
 * paySelectedItem, which sends a logged-out user to login and otherwise opens a confirm dialog for
 * the selected plan. The chosen channel asks the server for pay data and hands it to the payment
 * SDK. It then polls user info until the stored expiry time moves past the value saved before
 * paying. WeChat results come back through a local broadcast that starts the same polling, which
 * shares the oldExpireTime and tryCount fields. onUserInfoUpdated then either returns a result to
 * the caller or refreshes the views.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.alipay.AliPayResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.GetWeChatPayDataResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.LoginContact;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.Global;
import com.draveto.module.smartpref.SmartPref;
import com.draveto.module.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The host activity's intent must carry a non-null extras bundle, because onUserInfoUpdated,
 * logPaySuccessEvent and paySelectedItem call getExtras() without checking it.
 */
public class VipCenterFragment extends BaseFragment {
    public static final String TAG = "VipCenterFragment";

    /**
     * These are the extra keys read from the host activity's intent. EXTRA_MODE picks MODE_DEFAULT
     * or MODE_BACK_RESULT, EXTRA_IS_VIP goes on the result intent, and EXTRA_POSITION falls back
     * to "settings" when absent.
     */
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_IS_VIP = "extra_is_vip";
    public static final String EXTRA_POSITION = "extra_position";

    public static final int MODE_DEFAULT = 1;
    /**
     * In this mode the page finishes with RESULT_OK as soon as a user-info refresh finds the user
     * is VIP.
     */
    public static final int MODE_BACK_RESULT = 2;

    private final VipConfig vipConfig = new VipConfig();
    private final PayConfig payConfig = new PayConfig();
    private VipListAdapter vipListAdapter;
    private ImageView ivAvatar;
    private TextView tvContactUs;
    private TextView tvLoginAccount;
    private TextView tvVipDate;

    /**
     * Holds the expiry read just before a payment starts. A poll counts as done only when the
     * fresh expiry is strictly greater than this value.
     */
    private long oldExpireTime = 0L;
    /**
     * Counts the polls left in the current round and is reset to 4 before each round. For example,
     * four stale answers take it 3, 2, 1, 0, and at 0 the loading dialog is dismissed without a
     * view update.
     */
    private long tryCount = 4L;

    /**
     * Set only when WeChat pay is supported, so onDestroyView unregisters it only in that case.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * fragment is created. The entry position is the login input, and a successful login retries
     * payment with the same selection.
     */
    private final ActivityResultLauncher<String> loginLauncher =
            registerForActivityResult(new LoginContact(), isLogin -> {
                if (isLogin) {
                    paySelectedItem();
                }
            });

    public VipCenterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_vip_center);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(requireContext());
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the page starts and the user is logged in. The dialog is dismissed and
        // the views refresh from the stored UserInfo whether or not the query succeeds.
        if (UserInfo.isLogin(requireContext())) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            UserHelper.queryUserInfo(requireActivity(), (isSuccess, result) -> {
                loadingDialog.dismiss();
                onUserInfoUpdated();
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver exists only if initData created it, hence the null check.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Shows the pay dialog for one plan: which == 1 is Alipay and which == 0 is WeChat. On the
     * Alipay path one loading dialog stays up across the server request, the SDK, the sync notify
     * and the polling, and each failure dismisses it.
     */
    private void showPayConfirmDialog(final VipItem vipItem) {
        PayConfirmDialog payDialog = new PayConfirmDialog(vipItem, payConfig.isSupportWechatPay());
        payDialog.setListener(which -> {
            // Saves the baseline before either channel starts so the later polls can tell when the
            // purchase has reached the server.
            oldExpireTime = UserInfo.getExpireTime(requireContext());
            // 1: Alipay
            if (which == 1) {
                LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                UserHelper.getAliPayData(requireActivity(), vipItem, (isSuccess, result) -> {
                    if (!isSuccess) {
                        loadingDialog.dismiss();
                        return;
                    }
                    payWithAlipay(result.getPayUrl(), (isPaySuccess, resultStatus) -> {
                        if (!isPaySuccess) {
                            loadingDialog.dismiss();
                            // 提示支付失败
                            new AlertDialog.Builder(requireActivity())
                                    .setMessage(resultStatus)
                                    .setPositiveButton(android.R.string.ok, (dialog, which1) -> {
                                    })
                                    .create()
                                    .show();
                            return;
                        }

                        // A successful SDK result string is reported to the server first, and
                        // polling starts only if that report succeeds.
                        UserHelper.alipaySyncNotify(requireActivity(), resultStatus, (isAliSyncSuccess, alipaySyncNotifyResult) -> {
                            if (!isAliSyncSuccess) {
                                loadingDialog.dismiss();
                                return;
                            }
                            tryCount = 4L;
                            fetchNewUserInfo(loadingDialog);
                        });
                    });
                });
                return;
            }

            // 0: WeChat pay
            if (which == 0) {
                LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                UserHelper.getWeChatPayData(requireActivity(), vipItem, (isSuccess, result) -> {
                    if (!isSuccess) {
                        loadingDialog.dismiss();
                        return;
                    }
                    // Success here only means the request reached the WeChat app, so the dialog is
                    // dismissed at once. The real outcome arrives later through the broadcast
                    // registered in initData.
                    payWithWechat(result, (isPaySuccess, resultStatus) -> {
                        loadingDialog.dismiss();
                        if (!isPaySuccess) {
                            // 提示支付失败
                            new AlertDialog.Builder(requireActivity())
                                    .setMessage(resultStatus)
                                    .setPositiveButton(android.R.string.ok, (dialog, which12) -> {
                                    })
                                    .create()
                                    .show();
                        }
                    });
                });
            }
        });
        payDialog.show(getChildFragmentManager(), "payConfirmDialog");
    }

    /**
     * payV2 blocks, so it runs on a new thread, and the result goes back to the UI thread for the
     * listener. Status "9000" counts as success and passes the whole result string; any other
     * status passes the memo as the message shown to the user.
     */
    private void payWithAlipay(String payUrl, @Nullable Listener listener) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(requireActivity());
            Map<String, String> result = alipay.payV2(payUrl, true);
            AliPayResult payResult = new AliPayResult(result);
            String resultStatus = payResult.getResultStatus();
            requireActivity().runOnUiThread(() -> {
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (listener != null) {
                        listener.onTaskDone(true, payResult.toString());
                    }
                } else {
                    if (listener != null) {
                        listener.onTaskDone(false, payResult.getMemo());
                    }
                }
            });
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWithWechat(GetWeChatPayDataResult wxPayResult, @Nullable Listener listener) {
        // Stores the app id globally before the request is sent.
        Global.gWechatAppId = wxPayResult.appid;
        // Copies the server's order fields into a PayReq. The numeric timestamp becomes a string
        // because PayReq.timeStamp is a String.
        PayReq req = new PayReq();
        req.appId = wxPayResult.appid;
        req.nonceStr = wxPayResult.nonceStr;
        req.packageValue = wxPayResult.packageValue;
        req.partnerId = wxPayResult.partnerId;
        req.prepayId = wxPayResult.prepayId;
        req.timeStamp = String.valueOf(wxPayResult.timestamp);
        req.sign = wxPayResult.sign;

        // If return false, please check req params
        if (!req.checkArgs()) {
            Log.e(TAG, "payWithWechat checkArgs failed, PayReq: " + req);
            if (listener != null) {
                listener.onTaskDone(false, "checkArgs failed");
            }
            return;
        }
        // The API is created with no app id and then registered with the id from the server
        // response.
        IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), null);
        api.registerApp(wxPayResult.appid);
        if (api.sendReq(req)) {
            if (listener != null) {
                listener.onTaskDone(true, "success");
            }
            return;
        }
        if (listener != null) {
            listener.onTaskDone(false, "sendReq failed");
        }
    }

    /**
     * Runs one poll of a round. A failed query or an unchanged expiry schedules the next poll one
     * second later until tryCount reaches 0. A newer expiry dismisses the dialog and refreshes the
     * page.
     */
    private void fetchNewUserInfo(LoadingDialog loadingDialog) {
        // A page left during the polls takes no more of them: neither the queued poll nor a late
        // answer runs.
        if (!isAdded()) {
            return;
        }
        UserHelper.queryUserInfo(requireActivity(), (isSuccess, result) -> {
            if (!isAdded()) {
                return;
            }
            // Every answer, successful or not, uses up one try.
            tryCount -= 1;
            if (!isSuccess ||
                    UserInfo.getExpireTime(requireContext()) <= oldExpireTime) {
                if (tryCount > 0) {
                    // The Handler is bound to the looper of the thread running this callback, and
                    // the next poll goes through fetchNewUserInfo so it checks isAdded again.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> fetchNewUserInfo(loadingDialog), 1000);
                } else {
                    loadingDialog.dismiss();
                }
                return;
            }
            loadingDialog.dismiss();
            onUserInfoUpdated();
        });
    }

    /**
     * In MODE_BACK_RESULT a VIP user is returned to the caller with EXTRA_IS_VIP = true and the
     * page finishes. Any other case redraws the views. Both paths then try the first-pay log.
     */
    private void onUserInfoUpdated() {
        int mode = this.requireActivity().getIntent().getExtras().getInt(EXTRA_MODE, MODE_DEFAULT);
        if (mode == MODE_BACK_RESULT && UserInfo.isVip(requireContext())) {
            this.requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_IS_VIP, true));
            this.requireActivity().finish();
        } else {
            updateView();
        }
        logPaySuccessEvent();
    }

    private void logPaySuccessEvent() {
        // 上报首次支付成功事件
        if (!SmartPref.hasPref(requireContext(), SmartPref.KEY_FIRST_PAY_TIMESTAMP)) {
            // The timestamp is written before the event is built, so the event is sent only while
            // this key is absent.
            SmartPref.setLong(requireContext(), SmartPref.KEY_FIRST_PAY_TIMESTAMP, System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();

            // 首次打开，距离现在，过去了多少分钟
            long sinceFirstOpen = (System.currentTimeMillis() - SmartPref.getLong(requireContext(), SmartPref.KEY_FIRST_OPEN_TIMESTAMP, 0)) / 1000 / 60;
            params.put("minute_since_first_open", sinceFirstOpen);
            // 时间段，一小时以内，优先显示 “xx_minutes”，否则显示 “xx_hours”
            if (sinceFirstOpen < 60) {
                params.put("time_since_first_open", String.format("%d_minutes", sinceFirstOpen));
            } else {
                params.put("time_since_first_open", String.format("%d_hours", sinceFirstOpen / 60));
            }
            // 用户从哪个功能位进行支付
            params.put("from_position", requireActivity().getIntent().getExtras().getString(EXTRA_POSITION, "settings"));
            logEvent(Constant.EVENT_USER_CENTER_FIRST_PAID, params);
        }
    }

    /**
     * Loads the plan and pay configurations. Both must be ready before initView, because initView
     * submits vipConfig.vipList and the pay dialog reads payConfig.
     */
    private void initData(@NonNull Context context) {
        vipConfig.init(context);
        payConfig.init(context);
        if (payConfig.isSupportWechatPay()) {
            // Any broadcast with this action starts a fresh polling round; the intent's contents
            // are not read.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                    tryCount = 4L;
                    fetchNewUserInfo(loadingDialog);
                }
            };

            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mBroadcastReceiver,
                    new IntentFilter(Constant.ACTION_WECHAT_PAY_STATUS_CHANGED));
        }
    }

    private void initView(@NonNull View rootView) {
        // A plan tap marks that plan as the only selected one, redraws the list and starts payment
        // at once. The pay button pays whatever is already selected.
        vipListAdapter = new VipListAdapter(item -> {
            doSelect(item);
            vipListAdapter.notifyDataSetChanged();
            paySelectedItem();
        });
        RecyclerView rvVipList = rootView.findViewById(R.id.vip_list);
        rvVipList.setAdapter(vipListAdapter);
        rvVipList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts a 15 dp gap below each plan card.
                outRect.bottom = Utils.dpToPx(15);
            }
        });

        ivAvatar = rootView.findViewById(R.id.avatar);
        tvLoginAccount = rootView.findViewById(R.id.login_account);
        tvVipDate = rootView.findViewById(R.id.vip_date);
        tvContactUs = rootView.findViewById(R.id.contact_us);

        tvContactUs.setOnClickListener(v -> DefaultStylePageUtils.gotoAboutPage(requireActivity()));
        // The avatar opens the user-center start page inside a SmartFragmentActivity, in its
        // finish-self mode.
        rootView.findViewById(R.id.avatar).setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
            intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, UserCenterStartFragment.class.getName());
            intent.putExtra(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_FINISH_SELF);
            startActivity(intent);
        });
        rootView.findViewById(R.id.vip_contract).setOnClickListener(v -> DefaultStylePageUtils.gotoVipContractPage(requireActivity()));
        rootView.findViewById(R.id.btn_pay).setOnClickListener(v -> paySelectedItem());

        // doSelect changes the selected flags on these vipConfig.vipList items, and the adapter is
        // then told to redraw.
        vipListAdapter.submitData(vipConfig.vipList);
    }

    private void updateView() {
        if (UserInfo.isLogin(requireContext())) {
            // headImgUrl
            String headImgUrl = UserInfo.getHeadImgUrl(requireContext());
            // An empty URL leaves the avatar view showing whatever image it already has.
            if (!TextUtils.isEmpty(headImgUrl)) {
                Glide.with(requireContext())
                        .load(headImgUrl)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.drawable.smartapp_defaultstyle_ic_avatar)
                        .into(ivAvatar);
            }
            // A phone login shows the phone number and a WeChat login the nickname. Any other type
            // leaves the account text unchanged.
            switch (UserInfo.getLoginType(requireContext())) {
                case UserInfo.LOGIN_TYPE_PHONE:
                    tvLoginAccount.setText(getString(R.string.smartapp_default_style_vip_center_phone_number, UserInfo.getPhoneNumber(requireContext())));
                    break;
                case UserInfo.LOGIN_TYPE_WECHAT:
                    tvLoginAccount.setText(getString(R.string.smartapp_default_style_vip_center_wechat_nickname, UserInfo.getWechatNickname(requireContext())));
                    break;
                default:
                    break;
            }
        } else {
            tvLoginAccount.setText(R.string.smartapp_default_style_vip_center_phone_number_empty);
        }

        // A VIP user sees the expiry date and the contact link. For anyone else both are hidden.
        if (UserInfo.isVip(requireContext())) {
            tvVipDate.setVisibility(View.VISIBLE);
            tvVipDate.setText(getString(R.string.smartapp_default_style_vip_center_vip_date, UserInfo.getExpireDate(requireContext())));
            tvContactUs.setVisibility(View.VISIBLE);
        } else {
            tvVipDate.setVisibility(View.GONE);
            tvContactUs.setVisibility(View.GONE);
        }
    }

    /**
     * Matches by reference, so the given item ends up the only selected one. An item that is not
     * in the list clears every flag.
     */
    private void doSelect(VipItem selectItem) {
        for (VipItem item : vipConfig.vipList) {
            if (item == selectItem) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
    }

    /**
     * A logged-out user is sent to login, and the login callback calls this method again. A
     * logged-in user pays for the first selected plan, and nothing happens when no plan is
     * selected.
     */
    private void paySelectedItem() {
        if (!UserInfo.isLogin(requireContext())) {
            loginLauncher.launch(requireActivity().getIntent().getExtras().getString(EXTRA_POSITION, "settings"));
            return;
        }

        for (VipItem item : vipConfig.vipList) {
            if (item.selected) {
                showPayConfirmDialog(item);
                break;
            }
        }
    }

    /**
     * The shared callback for both pay helpers. resultStatus carries the Alipay result or memo
     * text, or a fixed message from the WeChat path.
     */
    interface Listener {
        void onTaskDone(boolean isSuccess, String resultStatus);
    }
}

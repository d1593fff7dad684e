/*
 * Singleton that wraps account calls to a cloud server: register, login, phone-code request,
 * silent re-login, and device-binding check and request. Requests run asynchronously through
 * HttpManager. Register and login report through toasts and EventBus events. Binding results go to
 * a Handler, which calls the registered onSynServerFinishListener with a status code. Credentials
 * and the token are stored in ProgramConfigWrapper, and a server status of 40004 triggers a
 * re-login with them.
 */
package com.garnovex.customs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garnovex.glue.SynUserStatuEvent;
import com.garnovex.net.HttpManager;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.task.UserCloudRegisterCheckCodeManager;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRegisterManager {
    /**
     * Application context, captured only when the first instance is created.
     */
    private static Context mContext = null;
    private static volatile LoginRegisterManager mRegisterManager = null;
    /**
     * Handler message codes, also passed unchanged to the listener.
     * ACCOUNT_GET_ACCESS_FAILE_PERMISSION has the same number as server status 30001, which it
     * reports.
     */
    public final static int ACCOUNT_IN_ACCESS = 0;
    public final static int ACCOUNT_OUT_ACCESS = 1;
    public final static int ACCOUNT_GET_ACCESS_SUCCESS = 2;
    public final static int ACCOUNT_GET_ACCESS_FAILE = 3;
    public final static int ACCOUNT_GET_ACCESS_FAILE_PERMISSION = 30001;
    // region 绑定帐号
    private String mstrMobile = "";
    /**
     * Sent as the device name in both binding calls. It stays null until SetDeviceName runs.
     */
    private String mstrDeviceName = null;
    private onSynServerFinishListener mFinishListener = null;


    /**
     * The no-Looper Handler constructor binds to the thread that creates the manager, so that
     * thread needs a Looper. handleMessage calls mFinishListener without a null check, so set a
     * listener before any binding call.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code passes straight through. For example, ACCOUNT_OUT_ACCESS (1) becomes
            // onCallBackSynServerStatue(1).
            switch (msg.what) {
                case ACCOUNT_IN_ACCESS:
                    mFinishListener.onCallBackSynServerStatue(0);
                    break;
                case ACCOUNT_OUT_ACCESS:
                    mFinishListener.onCallBackSynServerStatue(1);
                    break;
                case ACCOUNT_GET_ACCESS_SUCCESS:
                    mFinishListener.onCallBackSynServerStatue(2);
                    break;
                case ACCOUNT_GET_ACCESS_FAILE:
                    mFinishListener.onCallBackSynServerStatue(3);
                    break;
                case ACCOUNT_GET_ACCESS_FAILE_PERMISSION:
                    mFinishListener.onCallBackSynServerStatue(ACCOUNT_GET_ACCESS_FAILE_PERMISSION);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Double-checked locking on a volatile field. The context is used only on the first successful
     * creation and must be non-null then, since getApplicationContext is called on it. Later
     * arguments are ignored.
     */
    public static LoginRegisterManager GetInstance(Context context) {
        if (null == mRegisterManager || null == mContext) {
            synchronized (LoginRegisterManager.class) {
                if (null == mRegisterManager) {
                    mRegisterManager = new LoginRegisterManager();
                    mContext = context.getApplicationContext();
                }
            }
        }
        return mRegisterManager;
    }


    public void setSynServerFinishListener(onSynServerFinishListener listener) {
        mFinishListener = listener;
    }

    public interface onSynServerFinishListener {
        void onCallBackSynServerStatue(int result);
    }


    /**
     * 未注册用户注册
     */
    public void getHttpClientRegister(final String strUser, final String strPsw, final String strMobile, final String strCode) {
        // When offline this shows a toast and returns without posting any UserRegisterStatue
        // event.
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.setting_item_check_update_content_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().userRegister(strUser, strPsw, strMobile, strCode), new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Non-200 responses post nothing. Status 0 is success. Every other status, 40002
                // included, shows the server's info text and posts failure.
                if (response != null && response.code() == 200) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int iResult = jsonObject.get("status").getAsInt();
                    String strInfo = jsonObject.get("info").getAsString();
                    if (iResult == 0) {
                        Toast.makeText(mContext, R.string.RegisterSuccess, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SynUserStatuEvent.UserRegisterStatue(true));
                    } else if (iResult == 40002) {
                        Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SynUserStatuEvent.UserRegisterStatue(false));
                    } else {
                        Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SynUserStatuEvent.UserRegisterStatue(false));
                    }
                    Log.i("Show", strInfo);
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A transport failure posts a failed registration event.
                Log.i("Show", String.valueOf(t.getMessage()));
                EventBus.getDefault().post(new SynUserStatuEvent.UserRegisterStatue(false));

            }
        });
    }

    /**
     * 用户登陆
     */
    public void getHttpClientLogin(final String strUser, final String strPsw) {
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.setting_item_check_update_content_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().ClientLogin(strUser, strPsw,
                ControlDataSourceGlobalUtil.app_name), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.code() == 200) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int iResult = jsonObject.get("status").getAsInt();
                    // On success the user, password and token are stored, so the no-argument
                    // getHttpClientLogin and the binding calls can reuse them.
                    if (iResult == 0) {
                        String strToken = jsonObject.get("token").getAsString();
                        ProgramConfigWrapper.GetInstance(mContext).setLoginUserPsw(strUser, strPsw, strToken);
                        Toast.makeText(mContext, R.string.LoginSuccess, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SynUserStatuEvent.UserLoginStatue(true));
                    } else {
                        // info is read only on failure. A success body is expected to carry token
                        // instead.
                        String strInfo = jsonObject.get("info").getAsString();
                        Toast.makeText(mContext, strInfo, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SynUserStatuEvent.UserLoginStatue(false));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                EventBus.getDefault().post(new SynUserStatuEvent.UserLoginStatue(false));
            }
        });
    }

    public void getMobileCode(final String strMobile) {
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.setting_item_check_update_content_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().getUserPhoneCode(strMobile), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.code() == 200) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int iResult = jsonObject.get("status").getAsInt();
                    if (iResult == 0) {
                        // The number is remembered only after the server accepts it, and the code
                        // countdown then starts. Status 30002 shows an invalid-number toast; any
                        // other status is silent.
                        mstrMobile = strMobile;
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.getMobileSuccess), Toast.LENGTH_SHORT).show();
                        UserCloudRegisterCheckCodeManager.getInstance().startTiming();
                    } else if (jsonObject.get("status").getAsInt() == 30002) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.erroMobile), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.i("Show", String.valueOf(t.getMessage()));
            }
        });
    }

    public boolean isNetworkConnected() {
        // A connection that is still connecting counts as online. No active network means offline.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetWorkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetWorkInfo != null) {
            return mNetWorkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Silent re-login with the stored credentials. Only a non-empty token on status 0 is saved. No
     * events are posted, and the only toast is the offline one.
     */
    public void getHttpClientLogin() {
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.setting_item_check_update_content_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().ClientLogin(
                ProgramConfigWrapper.GetInstance(null).getLoginUser(), ProgramConfigWrapper.GetInstance(null).getLoginPsw(),
                ControlDataSourceGlobalUtil.app_name), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.code() == 200) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int iResult = jsonObject.get("status").getAsInt();
                    if (iResult == 0) {
                        String strToken = jsonObject.get("token").getAsString();
                        if (strToken.isEmpty()) {
                            return;
                        }
                        ProgramConfigWrapper.GetInstance(null).setLoginToken(strToken);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    public void getUserAccountsRight() {
        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().checkAuthMachine(
                ProgramConfigWrapper.GetInstance(null).getLoginUser(), ProgramConfigWrapper.GetInstance(null).getToken(), mstrDeviceName), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Status 0 with auth_status 1 sends ACCOUNT_IN_ACCESS; any other auth_status sends
                // ACCOUNT_OUT_ACCESS. Status 40004 starts a re-login and sends the listener
                // nothing. Other statuses, failures and non-200 replies are silent.
                if (response != null && response.code() == 200 && response.body() != null) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int nVerifyCode = jsonObject.get("status").getAsInt();
                    if (nVerifyCode == 0) {
                        int iCheckStatus = jsonObject.get("auth_status").getAsInt();
                        if (iCheckStatus == 1) {
                            mHandler.sendEmptyMessage(ACCOUNT_IN_ACCESS);
                        } else {
                            mHandler.sendEmptyMessage(ACCOUNT_OUT_ACCESS);
                        }
                    } else if (nVerifyCode == 40004) {
                        getHttpClientLogin();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    public void AccountBindingDevice() {
        //绑定仪器
        HttpManager.getInstance(mContext).doHttpRequest(HttpManager.getInstance(mContext).getServerAPI().accessAuthMachine(ProgramConfigWrapper.GetInstance(null).getLoginUser(),
                ProgramConfigWrapper.GetInstance(null).getToken(), mstrDeviceName), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.code() == 200) {
                    JsonObject jsonObject = (JsonObject) response.body();
                    int nretult = jsonObject.get("status").getAsInt();
                    // Statuses 30001 and 30005 both report a permission failure. For 40004 the
                    // re-login is asynchronous, so ACCOUNT_GET_ACCESS_FAILE is sent before the new
                    // token arrives.
                    if (nretult == 0) {
                        mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_SUCCESS);
                    } else if (nretult == 30001) {
                        mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_FAILE_PERMISSION);
                    } else if (nretult == 30005) {
                        mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_FAILE_PERMISSION);
                    } else if (nretult == 40004) {
                        getHttpClientLogin();
                        mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_FAILE);
                    } else {
                        mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_FAILE);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Transport failure reports ACCOUNT_GET_ACCESS_FAILE. A non-200 reply sends
                // nothing.
                mHandler.sendEmptyMessage(ACCOUNT_GET_ACCESS_FAILE);
            }
        });
    }

    public void SetDeviceName(String strDeviceName) {
        // Call this before getUserAccountsRight or AccountBindingDevice; otherwise they send a
        // null device name.
        mstrDeviceName = strDeviceName;
    }

}

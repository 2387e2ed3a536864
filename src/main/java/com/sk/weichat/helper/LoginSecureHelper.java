/*
 * Builds login form parameters and posts them to URLs taken from the CoreManager config. Both
 * entry points first copy the caller's params into a new map. The caller's map is left unchanged,
 * and the fixed keys override any caller key of the same name. post routes the library's response
 * and error callbacks to the two Callback arguments.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.secure.HashUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends the login requests; the password only ever leaves as its hash. Both callbacks run on the
 * main thread.
 */
public class LoginSecureHelper {

    public interface Callback<T> {
        void apply(T t);
    }

    public static void secureLogin(Context context, CoreManager coreManager, String areaCode, String phone, String password,
                                   String thirdToken, String thirdTokenType, boolean testLogin, Map<String, String> params,
                                   Callback<Throwable> onError, Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        // Copying means the keys added here never reach the caller's map.
        Map<String, String> all = new HashMap<>(params);
        all.put("areaCode", areaCode);
        all.put("telephone", phone);
        // An empty or null password sends no password key at all, rather than the hash of an empty
        // string.
        if (!TextUtils.isEmpty(password)) {
            all.put("password", HashUtil.hash(password));
        }
        // The token type and the testLogin flag are sent only with a token; testLogin goes as "1"
        // or "0".
        if (!TextUtils.isEmpty(thirdToken)) {
            all.put("thirdToken", thirdToken);
            all.put("thirdTokenType", thirdTokenType);
            all.put("testLogin", testLogin ? "1" : "0");
        }
        post(coreManager.getConfig().loginUrl, all, onError, onSuccess);
    }

    public static void secureSmsLogin(Context context, CoreManager coreManager, String smsCode, String areaCode, String phone,
                                      Map<String, String> params, Callback<Throwable> onError,
                                      Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        Map<String, String> all = new HashMap<>(params);
        all.put("areaCode", areaCode);
        all.put("telephone", phone);
        // On this path the SMS code is sent as given and no password key is added.
        all.put("smsCode", smsCode);
        post(coreManager.getConfig().smsLoginUrl, all, onError, onSuccess);
    }

    private static void post(String url, Map<String, String> params, Callback<Throwable> onError,
                             Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        // The callback's class argument tells the library to parse the answer into
        // LoginRegisterResult.
        OkHttpRequest.post().url(url).params(params).build().execute(new ObjectResultCallback<LoginRegisterResult>(LoginRegisterResult.class) {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                onSuccess.apply(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                onError.apply(e);
            }
        });
    }
}

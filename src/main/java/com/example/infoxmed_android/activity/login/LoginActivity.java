/*
 * Sends the trimmed phone number and turns the JSON answer into either a stored token or a short
 * toast. Every failure path (non-zero code, malformed JSON, network error) shows a toast and
 * leaves the screen open so the user can try again. Only a success closes the screen.
 */
package com.example.infoxmed_android.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.util.TitleBuilder;
import com.yf.module_base.util.sp.SpzUtils;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen. It stands in for the maker's sign-in service, which is not rebuilt: the phone
 * number is posted to the backend's user/login, the token it answers is stored under "token",
 * EventMessageBean(1001) tells the app the user signed in, and the screen closes.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEtPhone;

    @Override
    public int intiLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText("登录")
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mEtPhone = findViewById(R.id.et_login_phone);
        TextView tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed but not validated here; an empty string is sent as is.
                login(mEtPhone.getText().toString().trim());
            }
        });
    }

    @Override
    public void initData() {
    }

    private void login(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "user/login", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code reads as -1, so an answer without one counts as a failure; a
                    // missing msg falls back to the generic 登录失败 text.
                    if (json.optInt("code", -1) != 0) {
                        ToastUtils.showShort(json.optString("msg", "登录失败"));
                        return;
                    }
                    // getJSONObject and getString throw when data or token is absent, which lands
                    // in the catch below without storing anything. The token is stored before the
                    // event is posted, so a subscriber that reads it finds it already set.
                    SpzUtils.putString("token", json.getJSONObject("data").getString("token"));
                    EventBus.getDefault().post(new EventMessageBean(1001));
                    finish();
                } catch (JSONException e) {
                    ToastUtils.showShort("登录失败");
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort("登录失败");
            }
        });
    }
}

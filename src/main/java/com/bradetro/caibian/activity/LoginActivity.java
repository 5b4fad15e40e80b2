/*
 * Signs a user in to the app's backend and then to the NetEase IM SDK, and opens the main screen
 * only after both steps succeed. The login button first checks that a server address is
 * configured. It then sends the user name and an MD5 digest of the password as query parameters,
 * parses the reply into a User, saves it through UserManager and passes its account id and token
 * to NimUIKit.login. A site chosen on PathSelectActivity comes back through onActivityResult into
 * path and is attached to the user at the next login. The screen also prefills the name from the
 * saved user and shows two clickable policy links.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.caibian.MainActivity;
import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.PathResult;
import com.bradetro.caibian.bean.User;
import com.bradetro.caibian.im.DemoCache;
import com.bradetro.caibian.manager.MD5Utils;
import com.bradetro.caibian.manager.SPUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {

    public EditText name;
    public EditText pass;
    /**
     * Trimmed inputs from the latest button press; passStr is read again inside the network
     * callback to store the plain password on the returned user.
     */
    public String nameStr;
    public String passStr;
    public SharedPreferences userSp;
    public SharedPreferences.Editor editor;
    public TextView channelText;
    public RelativeLayout nameP;
    public RelativeLayout passP;
    public TextView privacy;
    /**
     * Site picked in PathSelectActivity, or null until one is chosen; while it is null, login
     * leaves the returned user's path as the server sent it.
     */
    public PathResult.InfoBean path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        privacy = findViewById(R.id.privacy);

        // The offsets 9-19 and 22-32 below index into the login_info string, so they must be
        // updated whenever that text changes; an end beyond its length makes setSpan throw.
        SpannableString spStr = new SpannableString(getString(R.string.login_info));
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity,PolicyActivity.class);
                intent.putExtra("data", "file:///android_asset/cmzhiku_vip.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the link colour and underline, and the next line removes
                // only the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        },9,19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity,PolicyActivity.class);
                intent.putExtra("data", "file:///android_asset/cmzhiku_privacy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        },22,32, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        privacy.setText(spStr);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        channelText = findViewById(R.id.path);
        name = findViewById(R.id.name);
        pass = findViewById(R.id.pass);
        nameP = findViewById(R.id.name_p);
        passP = findViewById(R.id.pass_p);
        // Each container's enabled state follows its field's focus, so the container reflects
        // which field is active.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameP.setEnabled(hasFocus);
            }
        });
        pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passP.setEnabled(hasFocus);
            }
        });
        userSp = SPUtils.getSP();
        // Gson returns null for the empty default, and the null check below handles the case where
        // no user was ever saved.
        String userStr = userSp.getString("user", "");
        User cUser = new Gson().fromJson(userStr, User.class);
        if (cUser != null&&!TextUtils.isEmpty(cUser.getUserName())) {
            name.setText(cUser.getUserName());
        }
        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ConfigActivity.class));
            }
        });
        // With no server address configured, the settings screen is opened on top at once;
        // btn_login and btn_select repeat this check because the user may come back without
        // setting one.
        if (TextUtils.isEmpty(UrlManager.BASE_IP)){
            startActivity(new Intent(this,ConfigActivity.class));
        }
    }

    public void btn_login(View view) {
        if (TextUtils.isEmpty(UrlManager.BASE_IP)){
            startActivity(new Intent(this,ConfigActivity.class));
            return;
        }
        nameStr = name.getText().toString().trim();
        passStr = pass.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            UIUtils.showToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(passStr)) {
            UIUtils.showToast("请输入密码");
            return;
        }
        GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().login);
        builder.addParams("userName", nameStr);
        // The password goes out as an MD5 digest, while the plain trimmed text is what gets stored
        // on the user below.
        builder.addParams("password", MD5Utils.getMD5(passStr));
        builder.build().execute(new Callback<User>() {
            @Override
            public User parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                // the body carries the user's tokens, so only its size is logged
                Log.w("6666","login response length " + json.length());
                // An empty body returns null, which onResponse reports as a failed login.
                if (TextUtils.isEmpty(json))return null;
                NetResult<User> netResult = new Gson().fromJson(json, new TypeToken<NetResult<User>>() {
                }.getType());
                // Only result 200 with a non-empty info list counts as success, and only its first
                // user is used. Any other code toasts the server message and falls through to
                // null, so the failure toast in onResponse follows it.
                if (netResult.getResult()==200){
                    List<User> result = netResult.getInfo();
                    if (result!=null&&result.size()>0){
                        User cUser = result.get(0);
                        cUser.setPass(passStr);
                        if (path != null) cUser.setPath(path);
                        // onResponse receives the value that UserManager.saveUser returns, not
                        // cUser itself.
                        return UserManager.saveUser(cUser);
                    }
                }else {
                    UIUtils.showToast(netResult.getMessage());
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.w("6666",""+e.getMessage());
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(User response) {
                // The user is made current before the IM login, so it stays set even if the IM
                // step then fails and the screen stays open.
                if (response!=null){
                    UserManager.setcUser(response);
                    loginIM(response.getAccId(),response.getToken(),response);
                }else {
                    UIUtils.showToast("登录失败");
                }
            }
        });

    }

    /**
     * Second login stage, run only after the backend has accepted the credentials; accId and token
     * come from the backend's User.
     */
    private void loginIM(String accId, String token, final User user) {
        NimUIKit.login(new LoginInfo(accId,token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                DemoCache.setAccount(param.getAccount());
                NimUIKit.loginSuccess(param.getAccount());
                // The IM account, app key and token are written to the private "user" preferences
                // file; apply() commits them asynchronously.
                LoginActivity.this.getSharedPreferences("user",MODE_PRIVATE).edit()
                        .putString("imAccount",param.getAccount())
                        .putString("imKey",param.getAppKey())
                        .putString("imToken",param.getToken())
                        .apply();
                UIUtils.showToast("登录成功");
                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                // Finishing removes the login screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
            @Override
            public void onFailed(int code) {
                // Codes 302 and 404 are shown as an unknown account or wrong password; any other
                // code is shown as a number.
                if (code == 302 || code == 404) {
                    Toast.makeText(LoginActivity.this, "账户不存在或者密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onException(Throwable exception) {
                Toast.makeText(LoginActivity.this, "登录异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the site picker for the typed user name. The name must be entered first because the
     * picker receives it as the "name" extra.
     */
    public void btn_select(View view) {
        if (TextUtils.isEmpty(UrlManager.BASE_IP)){
            startActivity(new Intent(this,ConfigActivity.class));
            return;
        }
        nameStr = name.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            UIUtils.showToast("请先输入用户名");
            return;
        }
        Intent intent = new Intent(this, PathSelectActivity.class);
        intent.putExtra("name", nameStr);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of data are checked, so any intent returned for
        // request 200 replaces path, and the label shows its site name.
        if (requestCode == 200 && data != null) {
            path = (PathResult.InfoBean) data.getSerializableExtra("data");
            channelText.setText(path.getSiteName());
        }
    }

}

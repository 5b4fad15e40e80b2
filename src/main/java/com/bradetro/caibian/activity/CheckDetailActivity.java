/*
 * Collects a review comment for a news item and submits it with a status code chosen by the
 * caller. onCreate reads the status flag and the News from the intent. btn_sure checks that a
 * comment was entered, and handle then posts the form and closes the screen once the server
 * answers with 200.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class CheckDetailActivity extends BaseActivity {

    public News data;
    public int flag;
    EditText suggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail);
        setTitle("审核意见");
        // The caller's flag is later sent unchanged as the status parameter; it is 0 if the extra
        // is absent.
        flag = getIntent().getIntExtra("flag", 0);
        data = (News) getIntent().getSerializableExtra("data");
        suggest = findViewById(R.id.suggestion);
    }


    public void btn_sure(View view) {
        String sugStr=suggest.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and nothing is
        // sent.
        if(TextUtils.isEmpty(sugStr)){
            UIUtils.showToast("请输入审核意见");
            return;
        }
        handle(sugStr,flag);
    }

    /**
     * 服务器交互
     */
    private void handle(final String suggestion, int flag) {
        // The flag parameter shadows the field with the same value and is posted as status,
        // together with the item's id, its current flow step, the user id and the site id.
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().checkContent);
        builder.addParams("contentId", data.getContentId() + "");
        builder.addParams("suggestion", suggestion);
        builder.addParams("userId", UserManager.getcUser().getUserId() + "");
        builder.addParams("status", flag + "");
        builder.addParams("step", data.getCurrentFlowStep() + "");
        builder.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String resp = response.body().string();
                NetResult result = new Gson().fromJson(resp, NetResult.class);
                // Success closes the screen directly from the parse callback without setting a
                // result; any other code shows the server message and leaves the screen open.
                if (result.getResult() == 200) {
                    finish();
                } else
                    UIUtils.showToast(result.getMessage());
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(Object response) {

            }
        });
    }
}

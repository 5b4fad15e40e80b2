/*
 * Lets the user revise and resubmit a video item they sent before. onCreate binds the views,
 * points the header "更新" action at send(), then initDraft copies the text of mData, the item held
 * by BaseActivity, into the form. The channel and the video come back from child screens opened by
 * btn_channel, btn_video and btn_video_edit, and onActivityResult stores them in cChannel, path
 * and editPath. send() checks the title and channel, builds a multipart form from those fields
 * plus the user and site data in UserManager, and posts it to the sendAgain URL. A successful
 * reply closes the screen.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.ChannelResult;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 重新编辑--视频
 */
public class SendVideoRetryActivity extends BaseActivity<News> {
    public View edit;
    public TextView opinion;
    HorizontalScrollView scroll;
    ImageView pre;
    EditText author;
    EditText title;
    EditText key;
    TextView videoEdit;
    TextView videoPath;
    TextView mChannel;
    /**
     * Absolute path of the video picked in the file selector. It stays null until a selection
     * comes back, and it is also the input handed to the video editor.
     */
    private String path;
    /**
     * Stays null until the channel chooser returns a result, so send() refuses to post until the
     * user has picked a channel on this screen.
     */
    private ChannelResult.Channel cChannel;
    /**
     * Output path from VideoEditActivity. It is cleared whenever a new source video is picked, so
     * an edit made to an earlier video is not uploaded with the new one.
     */
    private String editPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video_retry);
        setTitle("修改稿件");
        opinion = findViewById(R.id.opinion);
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        key = findViewById(R.id.send_key);
        videoPath = findViewById(R.id.videoPath);
        mChannel = findViewById(R.id.channel);
        pre = findViewById(R.id.send_pre);
        edit = findViewById(R.id.edit);
        videoEdit = findViewById(R.id.videoEdit);
        TextView right = findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText("更新");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Runs after every findViewById above, because initDraft writes into those views.
        initDraft();
    }

    private void initDraft() {
        // With no item passed in, the fields keep their layout defaults and the user fills in a
        // blank form.
        if (mData != null){
            author.setText(mData.getAuthor());
            title.setText(mData.getTitle());
            key.setText(mData.getKeyword());
            opinion.setText(mData.getOpinion());
        }
    }

    private void send() {
        String titleText = title.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            UIUtils.showToast("请输入标题");
            return;
        }

        String authorText = author.getText().toString().trim();
        // The channel is never filled in from mData, so every resubmission needs a channel chosen
        // through btn_channel first.
        if (cChannel == null) {
            UIUtils.showToast("请点击设置按钮，前往设置发布路径");
            return;
        }

        String keyWord = key.getText().toString().trim();
        // Full-width commas typed on a Chinese keyboard become ASCII commas, so "a，b" is sent as
        // "a,b".
        if (!TextUtils.isEmpty(keyWord)) {
            keyWord = keyWord.replaceAll("，", ",");
        }
        // Declared final so that both network callbacks can dismiss it, whichever one ends the
        // request.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传中...");
        dialog.show();

        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().sendAgain);
        builder.addParams("title", titleText);
        builder.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        builder.addParams("keyWord", keyWord);
        builder.addParams("author", "" + authorText);
        builder.addParams("source", "移动端");
        builder.addParams("userName", UserManager.getcUser().getUserName());
        builder.addParams("editor", UserManager.getcUser().getRealName());
        builder.addParams("channelId", cChannel.getId() + "");
        // The same fixed type value is sent by SendVideoUpdateActivity for its video items.
        builder.addParams("type", "5");
        // Ties the resubmission to the item being edited; a blank form has none to send.
        builder.addParams("contentId", mData == null ? "" : mData.getContentId());
        // With no picked file, or a path that no longer exists, the form goes out without a "file"
        // part.
        // The edited video is uploaded when there is one.
        String upload = TextUtils.isEmpty(editPath) ? path : editPath;
        if (!TextUtils.isEmpty(upload)) {
            File file = new File(upload);
            if (file.exists()) {
                builder.addFile("file", file.getName(), file);
            }
        }
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                // Runs before onResponse. It shows the server's message when the result is a
                // failure, and the returned NetResult becomes the argument of onResponse.
                String json = response.body().string();
                NetResult result = new Gson().fromJson(json, NetResult.class);
                if (!result.isSuccess()) {
                    UIUtils.showToast(result.getMessage());
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                dialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                // On a failed result the screen stays open with its inputs intact, so the user can
                // correct them and tap again. The dialog is dismissed either way.
                if (((NetResult) response).isSuccess()) {
                    UIUtils.showToast("发布成功，等待审核");
                    SendVideoRetryActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
    }

    public void btn_channel(View view) {
        Intent intent = new Intent(mActivity, ChannelSelectActivity.class);
        // Request code 200 is matched in onActivityResult, which also expects result code 200 and
        // a Serializable "data" extra.
        startActivityForResult(intent, 200);
    }

    public void btn_video(View view) {
        // The pick comes back under FileSelectActivity.REQEST_FILE_SINGLE.
        FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.VIDEO, true);
    }

    public void btn_video_edit(View view) {
        Intent intent = new Intent(mActivity, VideoEditActivity.class);
        // Hands the editor the currently picked video; this is null if nothing has been picked
        // yet.
        intent.putExtra("data", path);
        startActivityForResult(intent, 7001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires result code 200; any other code, such as a cancelled child screen,
        // changes nothing.
        if (requestCode == 200 && resultCode == 200) {
            cChannel = (ChannelResult.Channel) data.getSerializableExtra("data");
            UIUtils.showToast("选择发布到<" + cChannel.getName() + ">栏目");
            mChannel.setVisibility(View.VISIBLE);
            mChannel.setText(cChannel.getName());
        } else if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            path = data.getStringExtra("data");
            String preview = data.getStringExtra("preview");
            // path is stored even if the file is missing, but the name label and edit row only
            // appear for a file that exists.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    videoPath.setText(file.getName());
                    edit.setVisibility(View.VISIBLE);
                    videoEdit.setText("未编辑");
                    editPath = "";
                }
            }
        } else if (requestCode == 7001 && resultCode == 200) {
            // editPath is taken as returned. The "已编辑" label depends on the picked source file
            // still existing.
            editPath = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    videoEdit.setText("已编辑");
                }
            }
        }
    }

    public void btn_save(View view) {

    }
}

/*
 * Publishes a new video item, or shows an existing one read-only, depending on the "needModify"
 * intent extra. In edit mode the user picks a channel and a video through child screens, and
 * onActivityResult keeps them in cChannel, path and editPath. send() validates the form, builds a
 * multipart post to the send URL and closes the screen on success. In read-only mode the fields
 * are locked and the item's content plays in a VideoView, which onPause and onResume pause and
 * restart.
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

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
 * 上传视频稿件
 */
public class SendVideoUpdateActivity extends BaseActivity<News> {
    public View edit;
    public View videoCon;
    public TextView right;
    /**
     * Read once from the launching intent and defaulting to false. False gives the read-only
     * viewer; true gives the editable publish form.
     */
    public boolean needModify;
    public View channelCon;
    public View videoPathCon;
    public VideoView video;
    ImageView pre;
    EditText author;
    EditText title;
    EditText key;
    TextView videoEdit;
    TextView videoPath;
    TextView mChannel;
    HorizontalScrollView scroll;
    private String path;
    private ChannelResult.Channel cChannel;
    private String editPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video);
        setTitle("修改稿件");
        // Must be read before initDraft, which branches on it to lay out the screen.
        needModify = getIntent().getBooleanExtra("needModify", false);
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        key = findViewById(R.id.send_key);
        videoPathCon = findViewById(R.id.videoPath_con);
        videoPath = findViewById(R.id.videoPath);
        channelCon = findViewById(R.id.channel_con);
        mChannel = findViewById(R.id.channel);
        pre = findViewById(R.id.send_pre);
        edit = findViewById(R.id.edit);
        videoEdit = findViewById(R.id.videoEdit);
        right = findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText("发布");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        video = findViewById(R.id.video);
        videoCon = findViewById(R.id.video_container);
        // Called last, since it uses right, channelCon, videoPathCon, video and videoCon, all of
        // which must already be bound.
        initDraft();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden, and onResume starts it again if it is not
        // playing.
        if (video != null)
            video.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (video != null && !video.isPlaying()) {
            video.start();
        }
    }

    private void initDraft() {
        // Edit mode shows the publish button and the channel and path rows and hides the player.
        // Read-only mode does the reverse and also disables the three text fields.
        if (needModify) {
            right.setVisibility(View.VISIBLE);
            channelCon.setVisibility(View.VISIBLE);
            videoPathCon.setVisibility(View.VISIBLE);
            videoCon.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.GONE);
            channelCon.setVisibility(View.GONE);
            videoPathCon.setVisibility(View.GONE);
            key.setEnabled(false);
            author.setEnabled(false);
            title.setEnabled(false);
            videoCon.setVisibility(View.VISIBLE);
        }
        if (mData != null) {
            author.setText(mData.getAuthor());
            title.setText(mData.getTitle());
            key.setText(mData.getKeyword());
            // The item's content field is used as the video's path or URI, and playback begins at
            // once.
            video.setVideoPath(mData.getContent());
            video.start();
            // Attaching a MediaController gives the user on-screen play, pause and seek controls
            // for the VideoView.
            MediaController mediaController = new MediaController(this);
            video.setMediaController(mediaController);
            mediaController.setMediaPlayer(video);
            // Only a read-only item hides the publish button; a draft to modify keeps it.
            if (!needModify) right.setVisibility(View.GONE);
        }
    }

    private void send() {
        String titleText = title.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            UIUtils.showToast("请输入标题");
            return;
        }

        String authorText = author.getText().toString().trim();
        if (cChannel == null) {
            UIUtils.showToast("请点击设置按钮，前往设置发布路径");
            return;
        }

        String keyWord = key.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            keyWord = keyWord.replaceAll("，", ",");
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传中...");
        dialog.show();

        // Unlike the resubmission screen, this form targets the send URL and carries no contentId.
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().send);
        builder.addParams("title", titleText);
        builder.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        builder.addParams("keyWord", keyWord);
        builder.addParams("author", "" + authorText);
        builder.addParams("source", "移动端");
        builder.addParams("userName", UserManager.getcUser().getUserName());
        builder.addParams("editor", UserManager.getcUser().getRealName());
        builder.addParams("channelId", cChannel.getId() + "");
        builder.addParams("type", "5");
        // The file part is added only when a picked path exists on disk.
        // The edited video is uploaded when there is one.
        String upload = TextUtils.isEmpty(editPath) ? path : editPath;
        // The file part is added only when the chosen path exists on disk, so the post can go out
        // with only text fields.
        if (!TextUtils.isEmpty(upload)) {
            File file = new File(upload);
            if (file.exists()) {
                builder.addFile("file", file.getName(), file);
            }
        }
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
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
                // Only a successful result finishes the screen; a failure keeps the form so the
                // user can post again.
                if (((NetResult) response).isSuccess()) {
                    UIUtils.showToast("发布成功，等待审核");
                    SendVideoUpdateActivity.this.finish();
                }
                dialog.dismiss();
            }
        });
    }

    public void btn_channel(View view) {
        Intent intent = new Intent(mActivity, ChannelSelectActivity.class);
        startActivityForResult(intent, 200);
    }

    public void btn_video(View view) {
        FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.VIDEO, true);
    }

    public void btn_video_edit(View view) {
        Intent intent = new Intent(mActivity, VideoEditActivity.class);
        // Passes the picked path; the editor's output returns under request code 7001 in the
        // "path" extra.
        intent.putExtra("data", path);
        startActivityForResult(intent, 7001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Channel results must carry result code 200 and a Serializable Channel in "data"; the
        // chosen name is then shown in mChannel.
        if (requestCode == 200 && resultCode == 200) {
            cChannel = (ChannelResult.Channel) data.getSerializableExtra("data");
            UIUtils.showToast("选择发布到<" + cChannel.getName() + ">栏目");
            mChannel.setVisibility(View.VISIBLE);
            mChannel.setText(cChannel.getName());
        } else if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            path = data.getStringExtra("data");
            String preview = data.getStringExtra("preview");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    videoPath.setText(file.getName());
                    edit.setVisibility(View.VISIBLE);
                    // A new pick resets the edit state, both the label and editPath.
                    videoEdit.setText("未编辑");
                    editPath = "";
                }
            }
        } else if (requestCode == 7001 && resultCode == 200) {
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

    /**
     * Click handler bound from the layout; it runs the same send() as the header button.
     */
    public void btn_login(View view) {
        send();
    }
}

/*
 * Submits a contribution video (type 5) with a title, optional author and keywords, routed to a
 * department person picked in ManuscriptDepartActivity. Three screens report back through
 * onActivityResult. The department picker (request 200, result 100) sets manuscriptPerson, the
 * file selector sets path, and VideoEditActivity (request 7001) sets editPath. send() requires a
 * title and a chosen person, uploads editPath in place of path when it is set, and closes the
 * activity only on a success result.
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
import com.bradetro.caibian.bean.DepartPersonResult;
import com.bradetro.caibian.bean.NetResult;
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

public class SendVideoActivity extends BaseActivity {

    EditText title;
    EditText author;
    EditText key;
    TextView videoPath, videoEdit;
    TextView mChannel;
    ImageView pre;
    HorizontalScrollView scroll;
    /**
     * Made visible only after a picked video is found on disk.
     */
    public View edit;
    /**
     * The originally picked video. It is also what the editor is given.
     */
    private String path;
    /**
     * The edited video. It is reset to "" whenever a new original is picked, so an edit of an
     * older video is not uploaded with the new one.
     */
    private String editPath;
    /**
     * Null until the department picker returns; send() refuses to run while it is null.
     */
    private DepartPersonResult.DepartPerson manuscriptPerson;//草稿人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video);
        setTitle("发布投稿");
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);

        key = findViewById(R.id.send_key);
        videoPath = findViewById(R.id.videoPath);
        mChannel = findViewById(R.id.channel);
        pre = findViewById(R.id.send_pre);
        edit = findViewById(R.id.edit);
        videoEdit = findViewById(R.id.videoEdit);
    }

    /**
     * The title and a chosen person are required; author and keywords may be empty.
     */
    private void send() {
        String titleText = title.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            UIUtils.showToast("请输入标题");
            return;
        }
        String auth = author.getText().toString().trim();

        if (manuscriptPerson == null) {
            UIUtils.showToast("请点击设置按钮，前往设置发布路径");
            return;
        }

        String keyWord = key.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            // Full-width commas become ASCII commas, e.g. "a，b" is sent as "a,b".
            keyWord = keyWord.replaceAll("，", ",");
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传中...");
        dialog.show();
        PostFormBuilder builder = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().send);
        builder.addParams("title", titleText);
        builder.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");// siteId
        builder.addParams("keyWord", keyWord);
        builder.addParams("author", auth + "");// 作者
        builder.addParams("source", "移动端");// 来源（涉及后台管理显示）
        builder.addParams("userName", UserManager.getcUser().getUserName());
        builder.addParams("editor", UserManager.getcUser().getRealName());// 编辑
        // These ids come from the chosen person, not from the logged-in user.
        builder.addParams("userId", manuscriptPerson.getUserId() + "");// 草稿人Id
        builder.addParams("deptId", manuscriptPerson.getDeptId() + "");// 部门Id
        builder.addParams("type", "5");// 视频类型(爆料为1投稿为5)
        // The video is attached only if the chosen file still exists; otherwise the form goes out
        // without a file.
        // The edited video is uploaded when there is one.
        String upload = TextUtils.isEmpty(editPath) ? path : editPath;
        if (!TextUtils.isEmpty(upload)) {
            File file = new File(upload);
            if (file.exists()) {
                builder.addFile("file", file.getName(), file);
            }
        }

        // parseNetworkResponse shows the server message on failure. onResponse finishes the
        // activity only on success and dismisses the dialog either way.
        builder.build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                NetResult result = new Gson().fromJson(response.body().string(),
                        NetResult.class);
                if (!result.isSuccess()) {
                    UIUtils.showToast(result.getMessage());
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                // Dismisses only a dialog that is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(Object response) {
                if (((NetResult) response).isSuccess()) {
                    UIUtils.showToast("发布成功，等待审核");
                    finish();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Request code 200 is matched in onActivityResult together with result code 100.
     */
    public void btn_channel(View view) {
        Intent intent = new Intent(this, ManuscriptDepartActivity.class);
        startActivityForResult(intent, 200);
    }

    /**
     * The selection comes back under REQEST_FILE_SINGLE with result code 200.
     */
    public void btn_video(View view) {
        FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.VIDEO, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for this request and result pair.
        if (requestCode == 200 && resultCode == 100) {// 部门返回
            manuscriptPerson = (DepartPersonResult.DepartPerson) data.getSerializableExtra("manuscriptPerson");
            UIUtils.showToast("选择发布到<" + manuscriptPerson.getNickname() + ">栏目");
            mChannel.setVisibility(View.VISIBLE);
            mChannel.setText(manuscriptPerson.getNickname());
        } else if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            // path is stored even when the file is missing; only the label updates below depend on
            // the file existing.
            path = data.getStringExtra("data");
            data.getStringExtra("preview");// 预览图
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    videoPath.setText(f.getName());
                    edit.setVisibility(View.VISIBLE);
                    videoEdit.setText("未编辑");
                    editPath = "";
                }
            }
        } else if (requestCode == 7001 && resultCode == 200) {// 视频编辑返回
            // editPath is stored as returned. The "edited" label depends on the original path's
            // file existing, and send() uses editPath once it is non-empty.
            editPath = data.getStringExtra("path");

            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    videoEdit.setText("已编辑");
                }
            }

        }
    }

    /**
     * The editor always gets the original path, not an earlier edit; its result comes back under
     * request code 7001.
     */
    public void btn_video_edit(View view) {
        // 跳转视频编辑
        Intent intent = new Intent(mActivity, VideoEditActivity.class);
        intent.putExtra("data", path);
        startActivityForResult(intent, 7001);
    }

    public void btn_save(View view) {
    }

    /**
     * Starts send().
     */
    public void btn_login(View view) {
        send();
    }
}

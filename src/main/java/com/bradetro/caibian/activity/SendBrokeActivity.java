/*
 * Collects a tip-off report (title, content, optional author and keywords, and photos) and posts
 * it as one multipart form. Photos arrive one at a time from FileSelectActivity. onActivityResult
 * compresses each photo into a timestamped JPEG in the upload cache folder. It inserts that file
 * into imgDatas just before the last entry, so the trailing empty-path entry always stays last and
 * works as the add-image slot. send() checks the text, fills the form with fixed channel and type
 * values, and attaches each image file that still exists. The progress dialog is dismissed in both
 * callbacks, and the activity closes only when the server reports success.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.toolsfinal.BitmapUtils;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.ImagePicView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SendBrokeActivity extends BaseActivity {

    EditText author;
    EditText edit;
    public EditText key;
    ImagePicView picker;
    /**
     * Picked images followed by one trailing entry with an empty path. This class only inserts
     * before that entry, so the list is never empty and its last index is the add-image slot.
     */
    public List<ImagePicView.ImgData> imgDatas;
    public ImagePicView.ImgAdapter adapter;
    public EditText title;
    HorizontalScrollView scroll;
    private static final int REQUEST_CODE_CAMERA = 800;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 900;
    /**
     * Compressed copies of picked photos are written here; the original files are only read.
     */
    String saveDir = FileUtils.CACHEPATH + File.separator + "uploadimages";
    /**
     * Gives file names a timestamp down to the second. The count suffix keeps two picks in the
     * same second apart.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private PopupWindow mPopupWindow;
    private GalleryFinal.OnHanlderResultCallback callback;
    /**
     * Appended to each compressed file name and only ever incremented.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_broke);
        initView();
    }

    private void initView() {
        setTitle("我要爆料");
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        edit = findViewById(R.id.send_edit);
        key = findViewById(R.id.send_key);
        scroll = findViewById(R.id.send_scroll);
        picker = findViewById(R.id.pic_img);
        imgDatas = new ArrayList<ImagePicView.ImgData>();
        // The placeholder's empty path makes send() skip it when attaching files.
        imgDatas.add(new ImagePicView.ImgData("", imgDatas.size() + 1));
        picker.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is cast to int and compared with the last index of imgDatas. Only a tap
                // on the trailing placeholder opens the picker; taps on real images do nothing
                // here.
                int tag = (int) v.getTag();
                if (tag == imgDatas.size() - 1) {// 表示添加图片
                    FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.IMAGE, true);
                }

            }

        });
        // The adapter gets the same list object, so later inserts show up once it is notified.
        adapter = picker.new ImgAdapter(imgDatas);
        picker.setAdapter(adapter);
    }

    /**
     * Title and content are required and each failure stops with a toast. Author and keywords may
     * be empty.
     */
    private void send() {
        String t = title.getText().toString().trim();
        if (TextUtils.isEmpty(t)) {
            UIUtils.showToast("请输入标题");
            return;
        }
        String con = edit.getText().toString().trim();
        if (TextUtils.isEmpty(con)) {
            UIUtils.showToast("请输入内容");
            return;
        }
        String auth = author.getText().toString().trim();

        String k = key.getText().toString().trim();
        if (!TextUtils.isEmpty(k)) {
            // Full-width commas become ASCII commas, e.g. "a，b" is sent as "a,b".
            k = k.replaceAll("，", ",");
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传中...");
        dialog.show();
        // The request is tagged with this activity.
        PostFormBuilder post = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().send);
        post.addParams("title", t);
        post.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");// siteId
        post.addParams("content", con);
        post.addParams("keyWord", k);
        post.addParams("author", auth + "");// 作者
        post.addParams("source", "移动端");// 来源（涉及后台管理显示）
        post.addParams("userName", UserManager.getcUser().getUserName());
        post.addParams("editor", UserManager.getcUser().getRealName());// 编辑
        post.addParams("channelId", "111");// 所在栏目ID(爆料为111)
        post.addParams("type", "1");// 视频类型(爆料为1投稿为5)
        post.addParams("contentType", "1");//contentType(发布为1)
        // Each attached file is named after its list index, e.g. the image at index 0 is sent as
        // "file0". The placeholder and any file that no longer exists are skipped, so the
        // numbering can have gaps.
        for (int i = 0; i < imgDatas.size(); i++) {
            String path = imgDatas.get(i).getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    post.addFile("file" + i, file.getName(), file);
                }
            }
        }
        // parseNetworkResponse shows the server message on failure and returns the parsed
        // NetResult. onResponse casts it back and acts only on success.
        post.build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                NetResult fromJson = new Gson().fromJson(string,
                        NetResult.class);
                if (!fromJson.isSuccess()) {
                    UIUtils.showToast(fromJson.getMessage());
                }
                return fromJson;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                // On a network error the activity stays open with everything entered kept, so the
                // user can send again.
                dialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                if (((NetResult) response).isSuccess()) {
                    UIUtils.showToast("发布成功，等待审核");
                    finish();
                }
                // The dialog is dismissed whether or not the result was a success.
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with result code 200 is handled, and only then is data read.
        if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {// 单张选择
            String path = data.getStringExtra("data");// 图片
            if (!TextUtils.isEmpty(path)) {
                File targetFile = new File(saveDir, sdf.format(new Date()) + count + ".jpg");
                targetFile.getParentFile().mkdirs();
                // The source file's size picks the second argument to compressBitmapSmall: over 8
                // MB gives 8, over 4 MB gives 4, over 1 MB gives 3, over 512 KB gives 2, anything
                // else gives 1. A 5 MB photo therefore uses 4 and a 600 KB photo uses 2.
                File sourceFile = new File(path);
                // 按原图大小选择压缩比例
                BitmapUtils.saveBitmap(sourceFile.length() > 8 * 1024 * 1024 ? BitmapUtils.compressBitmapSmall(path, 8)
                        : sourceFile.length() > 4 * 1024 * 1024 ? BitmapUtils.compressBitmapSmall(path, 4)
                        : sourceFile.length() > 1 * 1024 * 1024 ? BitmapUtils.compressBitmapSmall(path, 3)
                        : sourceFile.length() > 1 * 512 * 1024 ? BitmapUtils.compressBitmapSmall(path, 2)
                        : BitmapUtils.compressBitmapSmall(path, 1), targetFile);
                count++;
                // Both arguments are evaluated before the insert, so both use the old size minus
                // one. With only the placeholder present (size 1), the new image goes to index 0
                // with number 0, and the placeholder moves to index 1.
                imgDatas.add(imgDatas.size() - 1, new ImagePicView.ImgData(targetFile.getPath(), imgDatas.size() - 1));
                adapter.notifyDataChanged();
                // The 100 ms delay lets the new thumbnail be laid out before the strip scrolls to
                // its right end.
                scroll.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }
        }

    }

    public void btn_send(View v) {
        send();
    }
}

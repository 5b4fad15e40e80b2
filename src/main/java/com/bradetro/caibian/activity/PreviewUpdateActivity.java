/*
 * Edits a piece passed in as the "draft" extra and either resubmits it to the server or saves it
 * as a local draft. initDraft fills the form from the draft. imgDatas holds its pictures followed
 * by one trailing entry with an empty path that serves as the add tile; every insertion goes just
 * before that entry, so it stays last. The title-bar action checks title and content, then posts
 * the form to sendAgain, with server-side pictures as a semicolon-joined path list and local
 * pictures as multipart files. save writes the form into a per-user JSON list of drafts in the
 * "cache" preferences.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.BitmapUtils;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.ChannelResult;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.ImagePicView;
import com.bradetro.caibian.myview.ImagePicView.ImgAdapter;
import com.bradetro.caibian.myview.ImagePicView.ImgData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class PreviewUpdateActivity extends BaseActivity {
    public News draft;
    EditText author;
    public EditText title;
    EditText edit;
    public EditText key;
    HorizontalScrollView scroll;
    ImagePicView picker;
    public List<ImgData> imgDatas;

    /**
     * Folder that compressed gallery and camera pictures are written into before upload.
     */
    String saveDir = FileUtils.CACHEPATH + File.separator+"uploadimages";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Suffix added to saved picture names, so several pictures saved within the same second get
     * distinct files.
     */
    private int count = 0;
    private ChannelResult.Channel cChannel;
    public TextView optionText;
    public ProgressDialog dialog;
    public ImgAdapter adapter;
    public View again;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_update);
        // The title-bar button submits the edited piece; a toast stops it when the title or the
        // content is empty.
        setTitle("修改稿件", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pAuthor = author.getText().toString().trim();
                String title = PreviewUpdateActivity.this.title.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    UIUtils.showToast("请输入标题");
                    return;
                }
                String data = PreviewUpdateActivity.this.edit.getText().toString().trim();
                if (TextUtils.isEmpty(data)) {
                    UIUtils.showToast("请输入内容");
                    return;
                }

                String key = PreviewUpdateActivity.this.key.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    // Full-width commas typed in the keyword field become ASCII commas, so the
                    // list reaches the server with one kind of separator.
                    key = key.replaceAll("，", ",");
                }

                dialog = new ProgressDialog(mActivity);
                dialog.setTitle("上传中...");
                dialog.show();
                PostFormBuilder post = OkHttpUtils
                        .post()
                        .tag(this)
                        .url(UrlManager.getInstance().sendAgain);
                post.addParams("title", title)
                        .addParams("siteId", UserManager.getPathInfo().getSiteId() + "")
                        .addParams("content", data)
                        .addParams("keyWord", key)
                        .addParams("author", pAuthor + "" )
                        .addParams("source", "移动端")
                        .addParams("userName", UserManager.getcUser().getUserName())
                        .addParams("editor", UserManager.getcUser().getRealName())
                        .addParams("contentId", draft.getContentId())
                        .addParams("num", imgDatas.size() - 1 + "");
                StringBuilder b = new StringBuilder();
                // The empty-path add entry is skipped. Multipart field names use the list index,
                // so for [server picture, local picture, add entry] the first path goes into
                // picPaths and the local file is sent as file1.
                for (int i = 0; i < imgDatas.size(); i++) {
                    String path = imgDatas.get(i).getPath();
                    if(!TextUtils.isEmpty(path)) {
                        // images already on the server are sent by path, local ones are uploaded
                        if(path.contains("viscms")){
                            b.append(path+";");
                            continue;
                        }
                        File f = new File(path);
                        // Local paths whose file no longer exists on disk are left out of the
                        // request.
                        if (f.exists()) {
                            post.addFile("file" + i, f.getName(), f);
                        }
                    }
                }
                // Drops the trailing separator, turning "a;b;" into "a;b".
                if (b.length() > 0) {
                    b.deleteCharAt(b.length() - 1);
                }
                post.addParams("picPaths", b.toString().trim());
                post.build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        String r = response.body().string();
                        Log.w("6666", r);
                        // The server result is handled here: success shows a toast and closes the
                        // screen, and failure shows the server message. onResponse then only
                        // dismisses the dialog.
                        NetResult result = new Gson().fromJson(r, NetResult.class);
                        if (result.isSuccess()) {
                            UIUtils.showToast("发布成功，等待审核");
                            finish();
                        } else {
                            UIUtils.showToast(result.getMessage());
                        }
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request keeps the screen open with the form intact, so the user
                        // can try again.
                        UIUtils.showNetError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Object response) {
                        dialog.dismiss();
                    }
                });
            }
        });

        optionText = findViewById(R.id.option);

        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        edit = findViewById(R.id.send_edit);
        key = findViewById(R.id.send_key);
        scroll = findViewById(R.id.send_scroll);
        picker = findViewById(R.id.pic_img);
        // Seeds the list with the add entry, which must remain the last element; clicks and
        // insertions below depend on that.
        imgDatas = new ArrayList<>();
        imgDatas.add(new ImgData("", imgDatas.size() + 1));
        picker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on the tile whose tag equals the last index, the add tile, opens the
                // single-image file picker; taps on picture tiles do nothing here.
                if (((Integer) v.getTag()) == imgDatas.size() - 1) {
                    FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.IMAGE, true);
                }
            }
        });
        // The adapter is built over the same list, so later changes to imgDatas appear once
        // notifyDataChanged is called.
        adapter = picker.new ImgAdapter(imgDatas);
        picker.setAdapter(adapter);

        initDraft();
    }

    private void initDraft() {
        // Without the extra, draft is null and the form stays blank.
        draft = (News) getIntent().getSerializableExtra("draft");
        if(draft != null) {
            optionText.setText(draft.getOpinion());
            author.setText(draft.getAuthor());
            title.setText(draft.getTitle());
            key.setText(draft.getKeyword());
            String data = draft.getContent();
            if (!TextUtils.isEmpty(data)) {
                // Content that contains a closing tag is rendered as HTML, so "<p>hi</p>" shows as
                // hi, while text without one is set as it is.
                if (data.contains("</")) {
                    edit.setText(Html.fromHtml(data));
                } else {
                    edit.setText(data);
                }
            }

            String pic = draft.getPic();
            if(!TextUtils.isEmpty(pic)){
                // The picture field is a semicolon-separated list. Empty pieces from doubled or
                // trailing semicolons are skipped.
                String[] split = pic.split(";");
                for (int i = 0; i < split.length; i++) {
                        String path = split[i];
                        if(!TextUtils.isEmpty(path)){
                            // Both arguments are evaluated before the insert, so the new entry's
                            // number equals its position: with only the add entry present (size
                            // 1), the picture goes in at 0 and gets 0, and the add entry moves to
                            // 1.
                            imgDatas.add(imgDatas.size() - 1,new ImgData(path, imgDatas.size() - 1));
                        }
                }
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Popup offering camera or gallery, and the callback that receives camera results; both are
     * built anew on each getImage call.
     */
    private PopupWindow mPopupWindow;
    private GalleryFinal.OnHanlderResultCallback callback;

    private void getImage() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_getpicture, null);
        // Full-width popup anchored under the picture strip, closing on a tap outside.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList == null || resultList.size() == 0) {
                    return;
                }
                for (PhotoInfo p : resultList) {
                    // Names combine a yyyyMMddHHmmss stamp with count; count grows after each
                    // save, so pictures from one batch do not overwrite each other.
                    File f = new File(saveDir, sdf.format(new Date()) + "" + count + ".jpg");
                    // Creates the upload folder before the first write into it.
                    f.getParentFile().mkdirs();
                    // The camera picture is recompressed into the upload folder, and that copy is
                    // what gets added and later uploaded.
                    BitmapUtils.saveBitmap(BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 4), f);
                    imgDatas.add(imgDatas.size() - 1, new ImgData(f.getPath(), imgDatas.size() - 1));
                    count++;
                }
                adapter.notifyDataChanged();
                // The scroll is delayed 100 ms so the strip can lay out the new tiles before
                // jumping to its right end, keeping the newest picture in view.
                PreviewUpdateActivity.this.scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewUpdateActivity.this.scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                UIUtils.showToast("未成功获取图片");
            }
        };
        view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, callback);
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAsDropDown(picker);
    }

    /**
     * Request codes handed to GalleryFinal for camera and multi-pick calls.
     */
    private final static int REQUEST_CODE_CAMERA = 800;
    private final static int SELECT_PIC_BY_PICK_PHOTO = 900;

    private void pickPhoto() {
        // The selection limit shrinks with the list size, add entry included: two pictures plus
        // the add entry give size 3, so at most 4 more can be chosen.
        int max = 7;
        if (imgDatas != null && imgDatas.size() > 0) {
            max -= imgDatas.size();
        }
        GalleryFinal.openGalleryMuti(SELECT_PIC_BY_PICK_PHOTO, new FunctionConfig.Builder().setMutiSelectMaxSize(max).build(), new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList == null || resultList.size() == 0) {
                    return;
                }
                for (PhotoInfo p : resultList) {
                    File f = new File(saveDir, sdf.format(new Date()) + "" + count + ".jpg");
                    f.getParentFile().mkdirs();
                    File file = new File(p.getPhotoPath());
                    Bitmap b = null;
                    // The compression argument is chosen by the original file size: a 5 MB file
                    // falls in the second branch and gets 4, and a 300 KB file reaches the last
                    // branch and gets 1.
                    if(file.length() > 8 * 1024 * 1024){
                        b = BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 8);
                    } else if(file.length() > 4 * 1024 * 1024){
                        b = BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 4);
                    } else if(file.length() > 1024 * 1024){
                        b = BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 3);
                    }else if(file.length() > 512 * 1024){
                        b = BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 2);
                    }else{
                        b = BitmapUtils.compressBitmapSmall(p.getPhotoPath(), 1);
                    }
                    BitmapUtils.saveBitmap(b, f);
                    count++;
                    // The compressed copy, not the original, is inserted before the add entry.
                    imgDatas.add(imgDatas.size() - 1, new ImgData(f.getPath(), imgDatas.size() - 1));
                }
                adapter.notifyDataChanged();
                PreviewUpdateActivity.this.scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewUpdateActivity.this.scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                UIUtils.showToast("获取相册图片失败");
            }
        });
    }

    private String handleString(String str) {
        // Turns each newline into an HTML line break; "a\nb" becomes "a<br>b".
        return str.replaceAll("\n", "<br>");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code 200 carry a chosen channel in the "data" extra; it is stored in
        // cChannel and announced in a toast.
        if (requestCode == 200 && resultCode == 200) {
            cChannel = (ChannelResult.Channel) data.getSerializableExtra("data");
            UIUtils.showToast("选择发布到<" + cChannel.getName() + ">栏目");
        }else if(requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200){
            // A file picked through FileSelectActivity is added by its own path, with no copy or
            // compression into the upload folder.
            String path = data.getStringExtra("data");
            if(!TextUtils.isEmpty(path)){
                File f = new File(path);
                ++count;
                imgDatas.add(imgDatas.size() - 1, new ImgData(f.getPath(), imgDatas.size() - 1));
                adapter.notifyDataChanged();
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewUpdateActivity.this.scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public void btn_save(View view) {
        save();
    }

    public void save() {
        String t = title.getText().toString().trim();
        String a = author.getText().toString().trim();
        String c = edit.getText().toString().trim();
        String k = key.getText().toString().trim();

        // Saving needs a title or content; only when both are empty is nothing stored.
        if(TextUtils.isEmpty(t) && TextUtils.isEmpty(c)){
            UIUtils.showToast("请输入相关内容");
        }else {
            News news = new News();
            news.setTitle(t);
            news.setAuthor(a);
            news.setContent(c);
            news.setKeyword(k);
            // The draft keeps the live image list, including the trailing add entry.
            news.setImgDatas(imgDatas);

            // The save time to the second also identifies the draft in the stored list; the
            // removal below matches entries on it.
            news.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            SharedPreferences sp = getSharedPreferences("cache", MODE_PRIVATE);
            // Drafts are stored per user under "draft" plus the user id. A missing key yields an
            // empty string, which Gson parses to null, so the next check starts a new list.
            String s = sp.getString("draft" + UserManager.getcUser().getUserId(), "");
            List<News> drafts = new Gson().fromJson(s, new TypeToken<ArrayList<News>>() {
            }.getType());
            if (drafts == null) {
                drafts = new ArrayList<News>();
            }
            // When editing a stored draft, entries with its date are removed before the new one is
            // appended.
            if (draft != null) {
                for (int i = 0; i < drafts.size(); i++) {
                    News stored = drafts.get(i);
                    if (draft.getDate().equals(stored.getDate())) {
                        drafts.remove(i);
                    }
                }
                // The draft takes the new date, so a second save in this screen replaces the entry
                // just written instead of adding another copy.
                draft.setDate(news.getDate());
            }
            drafts.add(news);
            String json = new Gson().toJson(drafts);
            // apply writes the preferences in the background, so the toast can appear before the
            // data reaches disk.
            sp.edit().putString("draft" + UserManager.getcUser().getUserId(), json).apply();
            UIUtils.showToast("保存成功");
        }
    }
}

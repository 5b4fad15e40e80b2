/*
 * Lets the user write a submission with a title, body, keywords, author and images, pick where it
 * goes, and then either post it to the server or keep it as a draft. The image list always ends
 * with a placeholder entry whose path is empty; it serves as the "add" tile, and new images are
 * inserted in front of it. onActivityResult records the chosen route by setting either the
 * manuscript-library person or the newspaper person, together with mPlatFormType, and send() reads
 * these to pick the extra form fields. A draft can arrive as the "draft" intent extra. save()
 * stores it through DraftManager under a stable content ID, and a successful send removes it.
 */
package com.bradetro.caibian.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.BitmapUtils;

import com.bradetro.caibian.MyApp;
import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.DepartPersonResult;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.bean.NewsPaperDepartPersonResult;
import com.bradetro.caibian.bean.PlatFormType;
import com.bradetro.caibian.manager.DraftManager;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.ImagePicView;
import com.bradetro.caibian.myview.ImagePicView.ImgAdapter;
import com.bradetro.caibian.myview.ImagePicView.ImgData;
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

public class SendActivity extends BaseActivity {

    /**
     * Request codes handed to GalleryFinal for a camera capture and for a multi-select from the
     * gallery.
     */
    private static final int REQUEST_CODE_CAMERA = 800;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 900;
    /**
     * Folder that receives the compressed copies of picked photos; these copies, not the
     * originals, are what get uploaded.
     */
    String saveDir = FileUtils.CACHEPATH + File.separator + "uploadimages";
    /**
     * Timestamp prefix for the file names of compressed copies; count is appended so that several
     * photos saved in the same second still get different names.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    TextView author;
    public EditText title;
    EditText edit;
    public EditText key;
    ImagePicView picker;

    TextView mChannel;
    private PopupWindow mPopupWindow;
    HorizontalScrollView scroll;
    private LinearLayout mPlatForm;//平台
    private TextView mPlatFormName;//平台名字
    private GalleryFinal.OnHanlderResultCallback callback;
    private DepartPersonResult.DepartPerson mDepartPerson;
    private String mDepartId;
    private NewsPaperDepartPersonResult.NewsPaperDepartPerson person;
    private String mediaId;
    private PlatFormType mPlatFormType;
    public News draft;//草稿对象
    /**
     * Grows by one for each image added and is used only as a suffix in the names of saved images.
     */
    private int count = 0;
    /**
     * Shared with the picker adapter and the draft. The last element is always the empty-path
     * "add" placeholder, so real images sit at indices 0 to size-2.
     */
    public List<ImgData> imgDatas;
    public ImgAdapter adapter;
    /**
     * Sent as "zthg" ("1" or "0") only when the newspaper route is chosen; it is set from the
     * route picker's result.
     */
    boolean isDirectMail = false;//是否直邮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        setTitle("发布投稿");


        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        edit = findViewById(R.id.send_edit);
        key = findViewById(R.id.send_key);
        mChannel = findViewById(R.id.channel);
        mPlatForm = findViewById(R.id.ll_platform);
        mPlatFormName = findViewById(R.id.tv_platform_namme);

        scroll = findViewById(R.id.send_scroll);
        picker = findViewById(R.id.pic_img);

        imgDatas = new ArrayList<>();
        author.setText(UserManager.getcUser().getRealName());
        // Seeds the list with the placeholder, an empty path with position 1, so the picker shows
        // an add tile before any image exists.
        imgDatas.add(new ImgData("", imgDatas.size()+1));
        picker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked tile's tag is its index. Only the last index, the placeholder, opens
                // the file chooser; for example, with two images the list size is 3 and tag 2
                // triggers it.
                Integer tag = (Integer) v.getTag();
                if (tag == imgDatas.size() - 1) {
                    FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.IMAGE,true);
                }
            }
        });
        adapter = picker.new ImgAdapter(imgDatas);
        picker.setAdapter(adapter);
        // Runs after the adapter is created because loading a draft calls
        // adapter.notifyDataChanged().
        initDraft();
    }

    private void initDraft() {
        // A draft is present only when this screen was opened from the draft list; otherwise the
        // fields keep their defaults.
        draft = (News) getIntent().getSerializableExtra("draft");
        if (draft != null) {
            author.setText(""+draft.getAuthor());
            title.setText(""+draft.getTitle());
            edit.setText(draft.getContent());
            key.setText(draft.getKeyword());

            List<ImgData> list = draft.getImgDatas();

            // The saved list came from save(), which stores imgDatas as it stands, placeholder
            // included, so it replaces the current list whole.
            if (list != null) {
                imgDatas.clear();
                imgDatas.addAll(list);
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Builds a popup offering camera or gallery. The camera result is compressed at a fixed factor
     * of 4, and gallery picks go through pickPhoto().
     */
    private void getImage() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_getpicture, null);
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList != null && resultList.size() != 0) {
                    for (PhotoInfo info : resultList) {
                        File dir = new File(saveDir, sdf.format(new Date()) + count + ".jpg");
                        dir.mkdirs();
                        BitmapUtils.saveBitmap(BitmapUtils.compressBitmapSmall(info.getPhotoPath(),4), dir);
                        // Inserts before the placeholder at index size-1 and uses that index as
                        // the position. Example: with only the placeholder (size 1), the image
                        // goes in at 0 and the list becomes [image, placeholder].
                        imgDatas.add(imgDatas.size()-1,new ImgData(dir.getPath(), imgDatas.size() - 1));
                        count++;
                    }
                    adapter.notifyDataChanged();
                    // Waits 100 ms so the scroll view has measured the new tiles before it jumps
                    // to the right end, where the newest image is.
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(ScrollView.FOCUS_RIGHT);
                        }
                    }, 100);
                }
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
     * 选择图片
     */
    private void pickPhoto() {
        // Caps the gallery selection so the total stays bounded. imgDatas.size() counts the
        // placeholder, so with two images (size 3) the cap is 7 - 3 = 4, allowing at most six
        // images.
        int max = 7;
        if (imgDatas != null && imgDatas.size() > 0) {
            max = 7 - imgDatas.size();
        }
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(max)
                .build();
        GalleryFinal.openGalleryMuti(SELECT_PIC_BY_PICK_PHOTO, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                if (resultList != null && resultList.size() != 0) {
                    for (PhotoInfo info : resultList) {
                        File dir = new File(saveDir, sdf.format(new Date()) + count + ".jpg");
                        dir.mkdirs();

                        // 按原图大小选择压缩倍数
                        int sizeI=4;
                        File file = new File(info.getPhotoPath());
                        if (file.length() > 1024 * 1024 * 8) {
                            sizeI = 8;
                        } else if (file.length() > 1024 * 1024 * 4) {
                            sizeI = 4;
                        } else if (file.length() > 1024 * 1024 * 1) {
                            sizeI = 3;
                        } else if (file.length() > 1024*512) {
                            sizeI = 2;
                        } else {
                            sizeI = 1;
                        }

                        BitmapUtils.saveBitmap(BitmapUtils.compressBitmapSmall(info.getPhotoPath(), sizeI), dir);
                        count++;
                        imgDatas.add(imgDatas.size()-1,new ImgData(dir.getPath(), imgDatas.size() - 1));
                    }
                    adapter.notifyDataChanged();
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(ScrollView.FOCUS_RIGHT);
                        }
                    }, 100);
                }
            }
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                UIUtils.showToast("获取相册图片失败");
            }
        });

    }

    /**
     * Validates the form, shows a progress dialog, and posts one multipart request with the text
     * fields, route fields and image files. The dialog is dismissed in either the success or the
     * error callback.
     */
    private void send() {
        String tit = title.getText().toString().trim();
        if (TextUtils.isEmpty(tit)) {
            UIUtils.showToast("请输入标题");
            return;
        }
        String txt = edit.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            UIUtils.showToast("请输入内容");
            return;
        }
        String aut = author.getText().toString().trim();
        // A route must be chosen first. Only onActivityResult sets person or mDepartPerson, and it
        // sets mPlatFormType in the same step, which the branch below relies on.
        if (person == null && mDepartPerson == null) {
            UIUtils.showToast("请点击设置按钮，前往设置发布路径");
            return;
        }
        String k = key.getText().toString().trim();
        // Full-width commas are changed to ASCII commas so keywords typed with either kind of
        // comma arrive with the same separator.
        if (!TextUtils.isEmpty(k)) {
            k = k.replaceAll("，", ",");
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("上传中...");
        dialog.show();
        PostFormBuilder post = OkHttpUtils.post();
        // Tags the request with this activity so it can be matched to the screen later.
        post.tag(this);
        post.url(UrlManager.getInstance().send);
        post.addParams("title",tit);
        post.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");
        post.addParams("content",txt);
        post.addParams("keyWord",k);
        post.addParams("author", aut+"");
        post.addParams("source", "移动端");
        post.addParams("userName", UserManager.getcUser().getUserName());
        post.addParams("editor", UserManager.getcUser().getRealName());//编辑名称，用于标识是谁的稿件
        // The manuscript-library route sends the chosen user's ID. The newspaper route instead
        // sends the employee, the media ID and the direct-mail flag. Both send deptId.
        if (mPlatFormType.equals(PlatFormType.MANUSCRIPT_LIBRARY)) {//如果选择的是稿库频道
            post.addParams("userId", mDepartPerson.getUserId());
            post.addParams("deptId", mDepartId);
        } else {//报纸频道
            post.addParams("deptId", mDepartId);
            post.addParams("employId", person.getEmployId());
            post.addParams("mediaId", mediaId);
            post.addParams("zthg", isDirectMail ? "1" : "0");//是否直邮
        }
        post.addParams("wayId", mPlatFormType.getValue());
        post.addParams("type", "1");
        // Each part is named "file" plus its list index. The placeholder's empty path and any
        // missing file are skipped, so indices can have gaps; for example, if the file at index 1
        // is gone, the parts are file0 and file2.
        for (int i = 0; i < imgDatas.size(); i++) {
            String path = imgDatas.get(i).getPath();
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    post.addFile("file" + i, f.getName(), f);
                }
            }
        }
        post.build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                Log.e("SendLog", "string: " + string);
                Gson gson = new Gson();
                NetResult originBean = gson.fromJson(string, NetResult.class);
                if (originBean.isSuccess()) {
                    //发送成功的话将草稿本删除
                    if (draft != null) {
                        DraftManager.removeDraft(draft);
                    }
                    MyApp.show("发布成功，等待审核");
                    finish();
                } else {
                    MyApp.show(originBean.getMessage());
                }
                return originBean;
            }
            @Override
            public void onError(Call call, Exception e) {
                Log.e("SendLog", "onError: " + e.getMessage());
                UIUtils.showNetError();
                dialog.dismiss();
            }
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
            }
        });
    }

    /** 处理换行 **/
    private String handleString(String contentText) {
        return contentText.replaceAll("\n", "<br>");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 with result 200 comes from the platform picker started by btn_channel and
        // chooses the manuscript-library route.
        if (requestCode == 200 && resultCode == 200) {
            mDepartPerson = (DepartPersonResult.DepartPerson) data.getSerializableExtra("manuscriptPerson");
            mChannel.setVisibility(View.VISIBLE);
            mChannel.setText(mDepartPerson.getNickname());
            mPlatForm.setVisibility(View.VISIBLE);
            mPlatFormName.setText("稿库平台：" + mDepartPerson.nickname);
            mPlatFormType = PlatFormType.MANUSCRIPT_LIBRARY;//标记当前为稿库频道
            mDepartId = data.getStringExtra("departId");
        } else if (resultCode == 300 && data != null) {
            mChannel.setVisibility(View.VISIBLE);
            person = (NewsPaperDepartPersonResult.NewsPaperDepartPerson) data.getSerializableExtra("person");
            mChannel.setText(person.getEmployName());
            mPlatForm.setVisibility(View.VISIBLE);
            mPlatFormName.setText("华光平台：" + person.getEmployName());
            mPlatFormType = PlatFormType.NEWS_PAPER;//标记为报纸平台
            mDepartId = data.getStringExtra("departId");
            mediaId = data.getStringExtra("mediaId");
            isDirectMail = data.getBooleanExtra("isDirectMail", false);//是否直邮
        } else if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            String filePath = data.getStringExtra("data");
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                count++;
                imgDatas.add(imgDatas.size() - 1,new ImgData(f.getPath(), imgDatas.size() - 1));
                adapter.notifyDataChanged();
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_RIGHT);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing to save, Back behaves normally; otherwise the user is asked whether to keep
        // a draft.
        if (!checkNeedSave()) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("将要退出当前编辑页面，是否存入草稿？");
        // "取消" leaves without saving, and "确认" saves and then closes.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns true when there is text that differs from the last saved draft. Only the four text
     * fields are compared, so the image list has no effect on the result.
     */
    private boolean checkNeedSave() {
        String title1 = title.getText().toString().trim();
        String edit1 = edit.getText().toString().trim();
        String author1 = author.getText().toString().trim();
        String key1 = key.getText().toString().trim();

        // Joining the four trimmed fields yields an empty string only when every one of them is
        // empty.
        if (TextUtils.isEmpty(title1 + edit1 + author1 + key1)) {
            //所有都为空
            return false;
        }

        // With no draft saved yet, any non-empty field counts as unsaved.
        if (draft == null) {
            return true;
        }

        if (!draft.getAuthor().equals(author1) ||
                !draft.getTitle().equals(title1) ||
                !draft.getContent().equals(edit1) ||
                !draft.getKeyword().equals(key1)) {
            return true;
        }
        return false;
    }

    /**
     * Click handler for the save button; a toast appears when there is nothing new to save.
     */
    public void btn_save(View view) {
        if (checkNeedSave()) {
            save();
        } else {
            UIUtils.showToast("请输入修改信息！");
        }
    }

    /** 保存草稿 **/
    public void save() {
        String title1 = title.getText().toString().trim();
        String author1 = author.getText().toString().trim();
        String edit1 = edit.getText().toString().trim();
        String key1 = key.getText().toString().trim();
        // A draft needs at least a title or a body; the author or keywords alone are not enough.
        if (TextUtils.isEmpty(title1) && TextUtils.isEmpty(edit1)) {
            UIUtils.showToast("请输入相关内容");
            return;
        }
        News n = new News();
        // A new draft takes the current time in milliseconds as its ID. Re-saving a loaded draft
        // keeps that draft's ID, so both saves carry the same content ID.
        if (draft == null) {
            n.setContentId(""+System.currentTimeMillis());//以时间为ID
        } else {
            n.setContentId(draft.getContentId());
        }
        n.setTitle(title1);
        n.setAuthor(author1);
        n.setContent(edit1);
        n.setKeyword(key1);
        n.setImgDatas(imgDatas);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        n.setDate(sdf.format(System.currentTimeMillis()));
        if (DraftManager.addDraft(n)) {//保存草稿
            // Remembering the saved copy makes later checkNeedSave calls compare against it, so
            // saving twice without edits reports nothing to save.
            draft = n;
            UIUtils.showToast("保存成功");
        } else {
            UIUtils.showToast("保存失败");
        }
    }

    public void btn_channel(View view) {
        // Request code 200 matches the manuscript-library branch in onActivityResult. A newspaper
        // choice returns result code 300 instead.
        startActivityForResult(new Intent(SendActivity.this, PlatFormActivity.class), 200);
    }

    /**
     * Click handler for the submit button; it runs the whole validation and upload in send().
     */
    public void btn_login(View view) {
        send();
    }
}

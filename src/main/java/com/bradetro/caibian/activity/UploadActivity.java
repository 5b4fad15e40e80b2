/*
 * Collects a resource name, description, tag and attached files, then posts them as a multipart
 * form to the uploadImg endpoint. imgDatas backs the ImagePicView and starts with a single
 * placeholder entry whose click opens a chooser popup. New files are inserted just before that
 * placeholder, which keeps it last. The tag choice and picked files return through
 * onActivityResult, which fills cTag and imgDatas. After a successful upload, updateTag reports
 * the tag to a second endpoint and closes the screen when that call also succeeds.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.bradetro.caibian.MyApp;
import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.bean.UploadTag;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.BasePopUpWindow;
import com.bradetro.caibian.myview.ImagePicView;
import com.bradetro.caibian.myview.ImagePicView.ImgAdapter;
import com.bradetro.caibian.myview.ImagePicView.ImgData;
import com.google.gson.Gson;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UploadActivity extends BaseActivity {
    private static final int REQUEST_CODE_CAMERA = 800;
    /**
     * Request code for the multi-select gallery opened in pickPhoto.
     */
    private static final int SELECT_PIC_BY_PICK_PHOTO = 900;
    /**
     * Request code passed to LFilePicker in selectFile.
     */
    private static final int FILE_SELECT_CODE = 0;
    /**
     * pickPhoto writes compressed copies of the chosen photos into this cache folder.
     */
    String saveDir = FileUtils.CACHEPATH + File.separator + "uploadimages";
    /**
     * A timestamp to the second, followed by count, forms each saved photo's file name.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Incremented for each saved photo, so several photos saved within the same second still get
     * distinct file names.
     */
    private int count = 0;

    public EditText title, key;
    ImagePicView picker;
    TextView tag;
    EditText name, author, edit;
    HorizontalScrollView scroll;
    /**
     * The chosen upload tag, set in onActivityResult; upload refuses to send while it is null.
     */
    private UploadTag cTag;
    public News draft;
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("上传资源");

        name = findViewById(R.id.send_name);
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        edit = findViewById(R.id.send_edit);
        key = findViewById(R.id.send_key);
        tag = findViewById(R.id.tag);
        scroll = findViewById(R.id.send_scroll);
        picker = findViewById(R.id.pic_img);
        imgDatas = new ArrayList<>();
        // The placeholder has an empty path and acts as the add slot; upload skips it because its
        // path is empty.
        imgDatas.add(new ImagePicView.ImgData("", imgDatas.size() + 1));
        picker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view's tag holds its index. Only the last index, the placeholder, opens the
                // chooser, so a click on a picked item does nothing here.
                Integer tag = (Integer) v.getTag();
                if (tag == imgDatas.size() - 1) {
                    popUp();
                }
            }
        });
        // ImgAdapter is an inner class of ImagePicView, so it is created through the picker
        // instance.
        adapter = picker.new ImgAdapter(imgDatas);
        picker.setAdapter(adapter);
    }

    public BasePopUpWindow wi;
    private GalleryFinal.OnHanlderResultCallback callback;

    /**
     * A new popup is built each time it opens. Each option starts FileSelectActivity and dismisses
     * the popup: images and documents allow up to 5 picks, video allows one. Results come back in
     * onActivityResult.
     */
    private void popUp() {
        wi = new BasePopUpWindow(mActivity, true);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.upload_pop, null);
        view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSelectActivity.startMuti(mActivity, FileSelectActivity.Type.IMAGE, 5, true);
                wi.dismiss();
            }
        });
        view.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.VIDEO, true);
                wi.dismiss();
            }
        });
        view.findViewById(R.id.doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSelectActivity.startMuti(mActivity, FileSelectActivity.Type.TEXT, 5, true);
                wi.dismiss();
            }
        });
        wi.setContentView(view);
        wi.showAtLocation((ViewGroup) title.getParent(), Gravity.BOTTOM, 0, 0);
    }

    public String fileName;
    public ImgAdapter adapter;
    public List<ImgData> imgDatas;

    /**
     * Public with a single View parameter, the form Android needs for a handler named in a
     * layout's onClick attribute. It opens the tag picker with request code 200, which
     * onActivityResult matches.
     */
    public void btn_tag(View view) {
        startActivityForResult(new Intent(this, TaglSelectActivity.class), 200);
    }

    public void btn_send(View view) {
        upload();
    }

    public ProgressDialog dialog;

    /**
     * Checks run in order: name, then description, then tag. The first missing value shows a toast
     * and nothing is sent. The progress dialog cannot be cancelled, so the screen stays blocked
     * until onError or onResponse dismisses it.
     */
    private void upload() {
        fileName = name.getText().toString().trim();
        if (TextUtils.isEmpty(fileName)) {
            UIUtils.showToast("请输入资源名称");
            return;
        }
        String description = title.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            UIUtils.showToast("请输入文件描述");
            return;
        }

        if (cTag == null) {
            UIUtils.showToast("请选择标签");
            return;
        }

        dialog = new ProgressDialog(this);
        dialog.setTitle("文件较大，请耐心等待上传!");
        dialog.setMessage("上传中...");
        dialog.setCancelable(false);
        dialog.show();
        PostFormBuilder post = OkHttpUtils.post();
        post.tag(this).url(UrlManager.getInstance().uploadImg);
        post.addParams("sourceName", fileName);
        post.addParams("description", description);
        post.addParams("tag", cTag.getTagId() + "");
        post.addParams("userName", UserManager.getcUser().getUserName());
        // Each non-empty path that still exists on disk is attached under "file" plus its list
        // index, such as file0 and file1. The placeholder and any deleted files are skipped, so
        // gaps in the indexes can appear.
        for (int i = 0; i < imgDatas.size(); i++) {
            String path = imgDatas.get(i).getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists())
                    post.addFile("file" + i, file.getName(), file);
            }
        }
        post.build().execute(new Callback<NetResult>() {
            @Override
            public NetResult parseNetworkResponse(Response response) throws Exception {
                // A result of 200 starts updateTag and passes the result on. Any other result
                // shows the server message and returns null, which onResponse treats as failure.
                String s = response.body().string();
                NetResult netResult = new Gson().fromJson(s, NetResult.class);
                if (netResult.getResult() == 200) {
                    updateTag();
                    return netResult;
                } else {
                    MyApp.show("" + netResult.getMessage());
                    return null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
                dialog.dismiss();
            }

            @Override
            public void onResponse(NetResult response) {
                dialog.dismiss();
                // A null response means the server's message was already shown, so only a real
                // result gets the pending-review toast.
                if (response != null) MyApp.show("发布成功，等待审核");
            }
        });

        return;
    }

    /**
     * ********************** 本地文档选择 *************************
     */
    private void selectFile() {
        // Opens LFilePicker in multi-select mode with request code FILE_SELECT_CODE and fixed
        // title and colour settings.
        new LFilePicker().withActivity(this).withRequestCode(FILE_SELECT_CODE).withTitle("选择文件")//标题文字
                .withTitleColor("#ffffff")//文字颜色
                .withBackgroundColor("#215fac")//标题栏背景色
                .withIconStyle(1)//设置图标样式  0--带背景，1--不带背景
                .withMutilyMode(true)//多选模式
                .withBackIcon(0)//back图标样式 0--箭头，1--叉号
                .start();
    }


    /**
     * ************************** 图片选择 ****************************************************************
     */
    private void pickPhoto() {
        // The gallery limit is 7 minus the current list size, with the placeholder counted. For
        // example, two picked files plus the placeholder give size 3, which leaves room for 4
        // more.
        int maxSize;
        if (imgDatas != null && imgDatas.size() > 0) {
            maxSize = 7 - imgDatas.size();
        } else
            maxSize = 7;
        GalleryFinal.openGalleryMuti(SELECT_PIC_BY_PICK_PHOTO, new FunctionConfig.Builder().setMutiSelectMaxSize(maxSize).build(), new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
                if (list == null || list.size() == 0) return;
                for (PhotoInfo photoInfo : list) {
                    // The name joins the seconds timestamp with count, and the parent folders are
                    // created before the bitmap is saved.
                    File dir = new File(saveDir, sdf.format(new Date()) + count + ".jpg");
                    dir.getParentFile().mkdirs();
                    File file = new File(photoInfo.getPhotoPath());
                    Bitmap bitmap;
                    // The compression argument grows with the source file's size: above 8 MB
                    // passes 8, above 4 MB passes 4, above 1 MB passes 3, above 512 KB passes 2,
                    // and anything smaller passes 1. A 5 MB photo takes the 4 branch.
                    if (file.length() > 8 * 1024 * 1024) {
                        bitmap = BitmapUtils.compressBitmapSmall(photoInfo.getPhotoPath(), 8);
                    } else if (file.length() > 4 * 1024 * 1024) {
                        bitmap = BitmapUtils.compressBitmapSmall(photoInfo.getPhotoPath(), 4);
                    } else if (file.length() > 1024 * 1024) {
                        bitmap = BitmapUtils.compressBitmapSmall(photoInfo.getPhotoPath(), 3);
                    } else if (file.length() > 512 * 1024) {
                        bitmap = BitmapUtils.compressBitmapSmall(photoInfo.getPhotoPath(), 2);
                    } else {
                        bitmap = BitmapUtils.compressBitmapSmall(photoInfo.getPhotoPath(), 1);
                    }

                    BitmapUtils.saveBitmap(bitmap, dir);
                    //前面
                    count++;
                    // Both arguments are evaluated before the insert, so the stored position
                    // equals the insertion index, and inserting at size minus one keeps the
                    // placeholder last.
                    imgDatas.add(imgDatas.size() - 1, new ImgData(dir.getPath(), imgDatas.size() - 1));
                }
                adapter.notifyDataChanged();

                // After a 100 ms delay the strip scrolls to its right end, where the newly added
                // items sit.
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                UIUtils.showToast("获取相册图片失败");
            }
        });
    }

    /**
     * Sends the chosen tag with the user and site ids. On result 200 the screen finishes;
     * otherwise the server message is shown. Both steps happen inside parseNetworkResponse, and
     * network errors produce no message.
     */
    private void updateTag() {
        GetBuilder get = OkHttpUtils.get();
        get.tag(this).url(UrlManager.getInstance().update_tag);
        get.addParams("userId", UserManager.getcUser().getUserId());
        get.addParams("tagId", cTag.getTagId() + "");
        get.addParams("tagName", cTag.getTagName());
        get.addParams("siteId", UserManager.getPathInfo().getSiteId() + "");

        get.build().execute(new Callback<NetResult>() {
            @Override
            public NetResult parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                NetResult netResult = new Gson().fromJson(string, NetResult.class);
                if (netResult.getResult() == 200) {

                    finish();
                } else {
                    UIUtils.showToast(netResult.getMessage());
                }
                return netResult;
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(NetResult response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 200 is the success code for all three requests handled here; any other result
        // code leaves the state unchanged.
        if (requestCode == 200 && resultCode == 200) {
            cTag = (UploadTag) data.getSerializableExtra("data");
            if (cTag != null) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(cTag.getTagName());
            }
        } else if (requestCode == FileSelectActivity.REQEST_FILE_MUTI && resultCode == 200) {
            // Each path goes in just before the placeholder, in pick order. With only the
            // placeholder (size 1), two paths land at 0 and 1, and the placeholder moves to 2. The
            // file type is stored as its enum ordinal.
            ArrayList<String> datas = data.getStringArrayListExtra("datas");
            FileSelectActivity.Type type = (FileSelectActivity.Type) data.getSerializableExtra("type");
            for (int i = 0; i < datas.size(); i++) {
                ImgData imgData = new ImgData();
                int position = imgDatas.size() - 1;
                imgData.setType(type.ordinal());
                imgData.setPosition(position);
                imgData.setPath(datas.get(i));
                imgDatas.add(position, imgData);
            }
            adapter.notifyDataChanged();
        } else if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            // A single pick returns one path under "data"; an empty path adds nothing and skips
            // the refresh.
            String path = data.getStringExtra("data");
            FileSelectActivity.Type type = (FileSelectActivity.Type) data.getSerializableExtra("type");
            if (!TextUtils.isEmpty(path)) {
                ImgData imgData = new ImgData();
                int position = imgDatas.size() - 1;
                imgData.setType(type.ordinal());
                imgData.setPosition(position);
                imgData.setPath(path);
                imgDatas.add(position, imgData);
                adapter.notifyDataChanged();
            }
        }
    }
}

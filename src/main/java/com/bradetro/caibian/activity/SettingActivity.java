/*
 * Settings screen: shows the user's name and avatar, and handles cache clearing, logout, device
 * location and avatar upload. The first successful location fix is kept in the location field, so
 * later taps reuse it without locating again. Each fix is saved to preferences, shown in a
 * reusable dialog and posted to the server. Avatar changes go btn_icon, then the image picker,
 * then onActivityResult, then uploadIcon. The upload's response callback copies the picked image
 * to FileUtils.USERICON and reloads the avatar view from that copy.
 */
package com.bradetro.caibian.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bradetro.caibian.MyApp;
import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.bean.NetResult;
import com.bradetro.caibian.bean.PathResult;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.LocationUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class SettingActivity extends BaseActivity {
    /**
     * Null until handleLocation receives a fix with error code 0. After that, btn_location reuses
     * it instead of starting a new location request.
     */
    public AMapLocation location;
    /**
     * Built on the first successful fix and reused for every later one, with only its title and
     * message replaced.
     */
    private AlertDialog locationDialog;
    public ProgressDialog progressDialog;
    public TextView name;
    public ImageView icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置");
        name = findViewById(R.id.name);
        name.setText(UserManager.getcUser().getUserName());
        icons = findViewById(R.id.icon);
        // The avatar is circle-cropped, and Glide shows the logo if loading fails.
        Glide.with(this).asBitmap().apply(new RequestOptions().circleCrop().error(R.mipmap.logo_white)).load(UserManager.getcUser().getAvatar()).into(icons);
    }

    public void btn_contact(View view) {
        startActivity(new Intent(this, ContactUsActivity.class));
    }

    public void btn_clear(View view) {
        try {
            File webCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
            File webViewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            File glideCacheDir = new File("/storage/emulated/0/Android/data/com.bradetro.caibian/cache/glide");
            // The size shown sums four folders, but confirming deletes only CACHEPATH and the
            // Glide cache folder.
            long totals = FileUtils.getFolderSize(new File(FileUtils.CACHEPATH));
            totals += FileUtils.getFolderSize(webCacheDir);
            totals += FileUtils.getFolderSize(webViewCacheDir);
            totals += FileUtils.getFolderSize(glideCacheDir);
            String size = FileUtils.getFormatSize(totals);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("清除缓存：");
            dialog.setMessage("现有缓存文件" + size + ",确认清除缓存文件？");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FileUtils.deleteFolderFile(FileUtils.CACHEPATH, true);
                    FileUtils.deleteFolderFile("/storage/emulated/0/Android/data/com.bradetro.caibian/cache/glide/", true);
                    UIUtils.showToast("缓存清理成功");
                }
            });
            dialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void btn_about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void btn_out(View view) {
        ((MyApp) getApplication()).exit();
        UserManager.loginOut(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void btn_location(View view) {
        // A cached fix still goes through handleLocation, so the dialog is shown again and the
        // position is uploaded again.
        if (location != null) {
            handleLocation(location);
        } else {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("定位中...");
            progressDialog.show();
            // The listener dismisses the progress dialog, handles the fix and then stops location
            // updates, so each tap asks for a single result.
            LocationUtils.init(this).setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    progressDialog.dismiss();
                    handleLocation(aMapLocation);
                    LocationUtils.stopLocation();
                }
            });
            LocationUtils.startLocation();
        }
    }

    private void handleLocation(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 counts as a fix and is stored; any other code shows the GPS hint
            // and leaves location unchanged. A null fix is ignored silently.
            if (aMapLocation.getErrorCode() == 0) {
                location = aMapLocation;
                // Each value is stored as a string in the private "live" preferences under the key
                // names as spelled here, and commit() writes them synchronously.
                SharedPreferences.Editor edit = getSharedPreferences("live", MODE_PRIVATE).edit();
                edit.putString("latitude", "" + location.getLatitude())
                        .putString("longtitude", "" + location.getLongitude())
                        .putString("city", "" + location.getCity())
                        .putString("location", "" + location.getLocationDetail())
                        .putString("mapaddress", "" + location.getAddress());
                edit.commit();
                // The dialog text is the address followed by a longitude line and a latitude line,
                // for example an address, then "经度120.1", then "纬度30.2".
                final String message = location.getAddress()
                        + "\n经度" + location.getLongitude()
                        + "\n纬度" + location.getLatitude();
                if (locationDialog == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setPositiveButton("复制位置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("标签随便写", message));
                        }
                    });
                    locationDialog = dialog.create();
                }
                locationDialog.setTitle("当前位置");
                locationDialog.setMessage(message);
                if (locationDialog.isShowing()) {
                    locationDialog.hide();
                }
                locationDialog.show();
                // The upload runs after the dialog is shown, and any failure surfaces only as a
                // toast.
                uploadPosition(aMapLocation);
            } else {
                UIUtils.showToast("定位失败,请确认GPS已打开");
            }
        }
    }

    private void uploadPosition(AMapLocation location) {
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().saveLocation);
        builder.addParams("lon", "" + location.getLongitude());
        builder.addParams("lat", "" + location.getLatitude());
        builder.addParams("appuserId", "" + UserManager.getcUser().getUserId());
        builder.addParams("location", location.getAddress());
        builder.addParams("siteId", "" + UserManager.getPathInfo().getSiteId());
        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String s = response.body().string();
                NetResult result = new Gson().fromJson(s, NetResult.class);
                // A result code other than 200 shows the server's message. The method returns
                // null, and onResponse does nothing with it.
                if (result.getResult() != 200) {
                    UIUtils.showToast(result.getMessage());
                }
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

    public void btn_broke(View view) {
        // The chosen path returns under request code 700 with result code 200 and a Serializable
        // InfoBean in "data".
        startActivityForResult(new Intent(mActivity, PathSelectActivity.class), 700);
    }

    public void btn_icon(View view) {
        FileSelectActivity.startSingle(mActivity, FileSelectActivity.Type.IMAGE, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image path goes straight to uploadIcon; an empty path uploads nothing.
        if (requestCode == FileSelectActivity.REQEST_FILE_SINGLE && resultCode == 200) {
            String path = data.getStringExtra("data");
            if (!TextUtils.isEmpty(path)) {
                uploadIcon(path);
            }
        } else if (requestCode == 700 && resultCode == 200) {
            PathResult.InfoBean result = (PathResult.InfoBean) data.getSerializableExtra("data");
        }
    }

    private void uploadIcon(final String path) {
        PostFormBuilder builder = OkHttpUtils.post().tag(this)
                .url(UrlManager.getInstance().uploadAvatars);
        // The parameter names are sent exactly as spelled here, with accid always empty.
        builder.addParams("appsuerId", "" + UserManager.getcUser().getUserId());
        builder.addParams("siteId", "" + UserManager.getPathInfo().getSiteId());
        builder.addParams("accid", "");

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                builder.addFile("file", file.getName(), file);
            }
        }

        builder.build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String s = response.body().string();
                NetResult result = new Gson().fromJson(s, NetResult.class);
                // The success or failure toast is shown here, before onResponse runs.
                if (result.isSuccess()) {
                    UIUtils.showToast("上传成功");
                } else {
                    UIUtils.showToast(result.getMessage());
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e) {
                UIUtils.showNetError();
            }

            @Override
            public void onResponse(Object response) {
                File file = new File(FileUtils.USERICON);
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.copyFile(path, file.getPath());
                Glide.with(mActivity).asBitmap().apply(new RequestOptions().circleCrop().error(R.mipmap.logo)).load(FileUtils.USERICON).into(icons);
            }
        });
    }
}

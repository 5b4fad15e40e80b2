/*
 * Shows files as rows with a name, creation time and type icon, and previews a tapped file
 * according to its numeric file type. Type 1 images are downloaded through DownloadUtil into the
 * camera folder and opened locally when the download reports success. Types 2 and 3 pass the URL
 * to the audio or video preview screen, and anything else shows a toast. The same type number
 * drives the icon, the click action and the view type.
 */
package com.bradetro.caibian.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.AudioPreviewActivity;
import com.bradetro.caibian.activity.Medias.OpenFileUtils;
import com.bradetro.caibian.activity.VideoPreviewActivity;
import com.bradetro.caibian.bean.FileWraper;
import com.bradetro.caibian.manager.DownloadUtil;
import com.bradetro.caibian.manager.UIUtils;

import java.io.File;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

    private Context mContext;
    private List<FileWraper> datas;


    public FileAdapter(Context context, List<FileWraper> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // The file type doubles as the view type, so RecyclerView keeps a separate pool of
        // recycled rows per type even though every type inflates the same layout.
        return datas.get(position).getFileType();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Both branches inflate file_directory, so every type looks the same apart from the icon
        // set during binding.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.file_directory, parent, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.file_directory, parent, false);
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final FileWraper f = datas.get(position);
        holder.name.setText(f.getFileName());
        holder.time.setText(f.getCreateTime());
        // setOnClickListener replaces the listener from the holder's earlier item, and the
        // captured f is read at click time, so the action always matches the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (f.getFileType()) {
                    case 1:
                        // images are downloaded to the camera folder and opened from there
                        final String dcimPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
                        DownloadUtil.get().download(mContext, f.getFileUrl(), dcimPath, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                // On success the file is opened from the camera folder path plus
                                // the item's file name. Failure and progress are only logged, so
                                // the user sees no message.
                                Log.d("6666", "onDownloadSuccess");
                                OpenFileUtils.openFile(mContext, new File(dcimPath+"/"+f.getFileName()));
                            }

                            @Override
                            public void onDownloading(int progress) {
                                Log.d("6666", progress + "");
                            }

                            @Override
                            public void onDownloadFailed() {
                                Log.d("6666", "onDownloadFailed");
                            }
                        });
                        break;
                    // Audio and video are not downloaded; the remote URL goes to the preview
                    // screen under the key "path".
                    case 2:
                        Intent intent1 = new Intent(mContext, AudioPreviewActivity.class);
                        intent1.putExtra("path",f.getFileUrl());
                        mContext.startActivity(intent1);
                        break;
                    case 3:
                        Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                        intent.putExtra("path",f.getFileUrl());
                        mContext.startActivity(intent);
                        break;
                    // Type 4 and every unlisted type show the same unsupported-preview toast.
                    case 4:
                        UIUtils.showToast("暂不支持该文件预览");
                        break;
                    default:
                        UIUtils.showToast("暂不支持该文件预览");
                }
            }
        });
        // Every branch, including default, sets an image, so a recycled holder never keeps the
        // previous row's icon. For example, type 3 shows file_video and type 7 shows file_unknown.
        switch (f.getFileType()) {
            case 1:
                holder.type.setImageResource(R.mipmap.file_image);
                break;
            case 2:
                holder.type.setImageResource(R.mipmap.file_audio);
                break;
            case 3:
                holder.type.setImageResource(R.mipmap.file_video);
                break;
            case 4:
                holder.type.setImageResource(R.mipmap.file_gdoc);
                break;
            default:
                holder.type.setImageResource(R.mipmap.file_unknown);
        }
    }

    @Override
    public int getItemCount() {
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        public ImageView type;
        public TextView name;
        public TextView time;

        public Holder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.file_type);
            name = itemView.findViewById(R.id.file_name);
            time = itemView.findViewById(R.id.file_time);
        }
    }

    private ProgressDialog progressDialog;
}

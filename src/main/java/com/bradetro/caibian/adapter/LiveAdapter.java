/*
 * Shows live broadcasts in three states, taken from each item's live state: 0 for one not yet
 * started, 1 for one on air and 2 for a replay. The state is the view type, so it picks the pre
 * layout for 0 and the now layout otherwise. It also picks how the row is bound and what a tap on
 * the preview image opens: the live player with the pull URL, the replay player with the video
 * URL, or, for one not yet started, a preview screen open only to its anchor.
 */
package com.bradetro.caibian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.PreviewLivingActivity;
import com.bradetro.caibian.bean.LivingInfo;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rentelin.living.ui.LiveActivity;
import com.rentelin.living.ui.VodActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.Holder> {

    private List<LivingInfo> datas;
    private Context mContext;


    public LiveAdapter(List<LivingInfo> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the live state makes RecyclerView recycle rows only within the same state, so
        // a holder built from one layout is never bound to an item that needs the other.
        return datas.get(position).getLiveState();
    }

    /**
     * Gives the day of month, then a 24-hour hour, then minutes. For example, 14:05 on the 3rd
     * formats as "03日14时05分". It is shared, but used only while binding.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd日HH时mm分");

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // State 0 gets living_item_pre; states 1 and 2 and any other value get living_item_now.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.living_item_pre, parent, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.living_item_now, parent, false);
        }
        return new Holder(view, viewType);
    }


    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final LivingInfo livingInfo = datas.get(position);
        if (livingInfo != null) {
            LivingInfo.AnchorBean anchor = livingInfo.getAnchor();
            // The anchor's name and head icon are filled in only when the item has an anchor.
            if (anchor != null) {
                holder.name.setText(anchor == null ? "匿名用户" : livingInfo.getAnchor().getNickName());

                // Centre-cropped, with the bg colour as both placeholder and error image, so a
                // missing or failed picture shows a flat background instead of an empty view.
                RequestOptions mOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.bg)
                        .error(R.color.bg);
                // asBitmap makes Glide decode a still bitmap, so an animated image shows a single
                // frame.
                Glide.with(mContext)
                        .asBitmap()
                        .load(livingInfo.getAnchor().getHeadIcon())
                        .apply(mOptions)
                        .into(holder.icon);

            }

            int vType = getItemViewType(position);
            // States outside 0 to 2 match no case, so such rows show only the anchor's name and
            // icon on the live layout.
            switch (vType) {
                case 1:
                    // The tag is enabled for live and not-yet-started rows and disabled only for
                    // replays.
                    holder.tag.setEnabled(true);
                    holder.tag_text.setText("直播中");
                    holder.title.setText(livingInfo.getLive().getChanneName());
                    RequestOptions mOptions = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.color.bg)
                            .error(R.color.bg);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(livingInfo.getLive().getPicsrc())
                            .apply(mOptions)
                            .into(holder.pre);
                    holder.pre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Live data is checked again at click time, and a tap without it does
                            // nothing.
                            if (livingInfo.getLive() != null) {
                                Intent intent = new Intent(mContext, LiveActivity.class);
                                intent.putExtra("videoPath", livingInfo.getLive().getHttpPullUrl());
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    break;
                case 2:
                    holder.tag.setEnabled(false);
                    holder.tag_text.setText("直播回放");
                    holder.title.setText(livingInfo.getLive().getChanneName());
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.color.bg)
                            .error(R.color.bg);
                    Glide.with(mContext)
                            .asBitmap()
                            .load(livingInfo.getLiveVideo().getSnapshotUrl())
                            .apply(options)
                            .into(holder.pre);
                    holder.pre.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LivingInfo.LiveVideoBean liveVideo = livingInfo.getLiveVideo();
                            if (liveVideo != null) {
                                Intent intent = new Intent(mContext, VodActivity.class);
                                intent.putExtra("videoPath", liveVideo.getVideoUrl());
                                // The replay opens in landscape when the video is wider than it is
                                // tall. For example, 1920 by 1080 passes true and 720 by 1280
                                // passes false.
                                intent.putExtra("isLandscape", liveVideo.getWidth() > liveVideo.getHeight());
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    break;
                case 0:
                    holder.tag.setEnabled(true);
                    holder.tag_text.setText("预直播");
                    LivingInfo.PreLiveEntity preLive = livingInfo.getPreLive();
                    // The title, start time, cover and tap action are set only when pre-live data
                    // exists.
                    if (preLive != null) {
                        holder.title.setText(preLive.getChanneName());
                        // getBeginTime is taken as milliseconds since the epoch, as Date(long)
                        // expects, and formatted with the shared pattern before the fixed suffix.
                        holder.time.setText(String.format("%s直播开始", format.format(new Date(preLive.getBeginTime()))));
                        RequestOptions options2 = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.color.bg)
                                .error(R.color.bg);
                        Glide.with(mContext)
                                .asBitmap()
                                .load(preLive.getPicsrc())
                                .apply(options2)
                                .into(holder.pre);
                        holder.pre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tap needs live data as well as pre-live data; without it the
                                // tap does nothing, even for the anchor.
                                if (livingInfo.getLive() != null) {
                                    // only the anchor may open a stream that has not started yet
                                    if (anchor != null && anchor.getAppuserId().equals(UserManager.getcUser().getUserId())) {
                                        Intent intent = new Intent(mContext, PreviewLivingActivity.class);
                                        // The whole item is handed over under the key "data", so
                                        // LivingInfo must be Serializable or Parcelable.
                                        intent.putExtra("data", livingInfo);
                                        mContext.startActivity(intent);
                                    } else {
                                        // Everyone other than the anchor gets a toast instead of
                                        // the preview screen.
                                        UIUtils.showToast("直播暂未开始");
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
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

    /**
     * Finds every view by the same ids in both row layouts, so one holder class serves all states.
     */
    class Holder extends RecyclerView.ViewHolder {

        View tag;
        TextView tag_text;
        TextView title;
        ImageView pre;
        ImageView icon;
        TextView name;
        TextView time;
        ImageView comment;

        public Holder(View itemView, int vType) {
            super(itemView);
            tag = itemView.findViewById(R.id.tag);
            tag_text = itemView.findViewById(R.id.tag_text);
            title = itemView.findViewById(R.id.title);
            pre = itemView.findViewById(R.id.preview_img);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
        }
    }

}

/*
 * Shows a News item from the "data" extra in editable fields, with its images in an ImagePicView.
 * The title bar's 审核人 action opens ChckerActivity with the same News. The image list starts with
 * one entry that has an empty path, and each path from the News pic string is inserted just before
 * it, so that entry always stays last.
 */
package com.bradetro.caibian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradetro.caibian.R;
import com.bradetro.caibian.bean.News;
import com.bradetro.caibian.myview.ImagePicView;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {
    public News data;
    public List<ImagePicView.ImgData> imgDatas;
    public ImagePicView.ImgAdapter adapter;
    public int type;
    EditText title;
    EditText edit;
    EditText key;
    ImagePicView picker;

    EditText author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle("详情", "审核人", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ChckerActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
        data = (News) getIntent().getSerializableExtra("data");
        type = getIntent().getIntExtra("type", 1);
        author = findViewById(R.id.author);
        title = findViewById(R.id.send_title);
        edit = findViewById(R.id.send_edit);
        key = findViewById(R.id.send_key);
        picker = findViewById(R.id.pic_img);


        imgDatas = new ArrayList<>();
        // The trailing entry has an empty path and index 1, since the list size is 0 when it is
        // built.
        imgDatas.add(new ImagePicView.ImgData("", imgDatas.size() + 1));
        picker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                if (tag >= imgDatas.size()) {

                }

            }
        });
        // picker.new creates the inner ImgAdapter bound to this particular picker instance.
        adapter = picker.new ImgAdapter(imgDatas);

        picker.setAdapter(adapter);

        if (data != null) {
            author.setText(data.getAuthor());
            title.setText(data.getTitle());
            key.setText(data.getKeyword());
            String content = data.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Content containing "</" is treated as HTML and rendered through Html.fromHtml;
                // anything else is shown as plain text.
                if (content.contains("</")) {
                    edit.setText(Html.fromHtml(content));
                } else {
                    edit.setText(content);
                }
            }
            String pic = data.getPic();
            if (!TextUtils.isEmpty(pic)) {
                // For example, "a.jpg;;b.jpg" gives [end] → a.jpg inserted at 0 with index 0 → [a,
                // end] → the empty piece is skipped → b.jpg inserted at 1 with index 1 → [a, b,
                // end].
                String[] split = pic.split(";");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        imgDatas.add(imgDatas.size() - 1, new ImagePicView.ImgData(s, imgDatas.size() - 1));
                    }

                }
                // The adapter is notified once, after all images have been inserted.
                adapter.notifyDataChanged();

            }

        }


    }
}

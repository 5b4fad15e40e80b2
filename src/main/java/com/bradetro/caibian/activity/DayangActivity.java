/*
 * Lets the user pick a date, a media outlet and one of its editions, then downloads and opens that
 * page's image. On create it shows today's date and POSTs for the media list. When that arrives it
 * fills the media spinner and fetches editions for the first outlet; picking another outlet
 * fetches that outlet's editions. The browse button fills placeholder tokens in an image URL
 * template with the selected codes and the shown date. It then has Glide download the file, copies
 * it to the camera folder and opens it. Each spinner is backed by a list of display names kept
 * index-aligned with a list of beans.
 */
package com.bradetro.caibian.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.OpenFileUtils;
import com.bradetro.caibian.bean.EdtionResult;
import com.bradetro.caibian.bean.MediaResult;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DayangActivity extends BaseActivity implements View.OnClickListener
{

	private static final String TAG = "DayangActivity";

	private TextView mDateTip;

	private Button mBtnSelectDate;
	private Spinner mSpinnerMedia;
	private Spinner mSpinnerPage;
	private Button mBtnBrowsePage;

	/**
	 * Display names, in the same order as mediaBeanList, so a spinner position indexes both lists.
	 */
	private List<String> mediaList = new ArrayList<>();
	/**
	 * Beans whose codes are read by spinner position when loading editions and building the image
	 * URL.
	 */
	private List<MediaResult.MediaInfo> mediaBeanList = new ArrayList<>();
	private ArrayAdapter<String> mediaAdapter;
	/**
	 * Edition names, index-aligned with edtionBeanList in the same way as the media pair.
	 */
	private List<String> edtionList = new ArrayList<>();
	private List<EdtionResult.EdtionInfo> edtionBeanList = new ArrayList<>();
	private ArrayAdapter<String> edtionAdapter;
	/**
	 * Replaced on each browse click; the Glide callbacks dismiss whichever dialog this field holds
	 * when they run.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dayang);
		setTitle("大样");


		mDateTip = findViewById(R.id.date_tip);
		mBtnSelectDate = findViewById(R.id.btn_select_date);
		mSpinnerMedia = findViewById(R.id.spinner_media);
		mSpinnerPage = findViewById(R.id.spinner_page);
		mBtnBrowsePage = findViewById(R.id.btn_browse_page);

		mediaAdapter = new ArrayAdapter<String>(this, R.layout.item_selected, mediaList);
		mediaAdapter.setDropDownViewResource(R.layout.item_dropdown);
		mSpinnerMedia.setAdapter(mediaAdapter);
		mSpinnerMedia.setPrompt("请选择报社");

		mSpinnerMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The position maps straight into mediaBeanList because onResponse fills both
				// media lists in the same order.
				getEdtionData(mediaBeanList.get(position).getCode());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		edtionAdapter = new ArrayAdapter<String>(this, R.layout.item_selected, edtionList);
		edtionAdapter.setDropDownViewResource(R.layout.item_dropdown);
		mSpinnerPage.setAdapter(edtionAdapter);
		mSpinnerPage.setPrompt("请选择版面");

		mBtnSelectDate.setOnClickListener(this);
		mBtnBrowsePage.setOnClickListener(this);

		// Same yyyy-MM-dd shape the date dialog writes, so the browse step always reads one format
		// from mDateTip.
		String date = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
		mDateTip.setText(date);
		getData();
	}


	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			case R.id.btn_select_date:
				showDateDialog();
				break;

			case R.id.btn_browse_page:
				// Both bean lists are empty until their requests succeed; without this guard the
				// get calls below would throw.
				if (mediaBeanList.isEmpty() || edtionBeanList.isEmpty())
					return;
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("下载中...");
				progressDialog.show();

				// fill the placeholders of the image URL template
				String mimageUrl = UrlManager.getInstance().getImageUrl;
				try
				{
					// The part name is URL-encoded as UTF-8 so its non-ASCII characters survive in
					// the URL; if encoding throws, the parkName token stays in place.
					mimageUrl = mimageUrl.replace("parkName", URLEncoder.encode("A叠", "utf-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				int selectMediaPosition = mSpinnerMedia.getSelectedItemPosition();
				mimageUrl = mimageUrl.replace("mediaCode", mediaBeanList.get(selectMediaPosition).getCode());

				int selectEdtionPosition = mSpinnerPage.getSelectedItemPosition();
				mimageUrl = mimageUrl.replace("editionCode", edtionBeanList.get(selectEdtionPosition).getCode());
				// mDateTip is the only place the chosen date is kept, so its text goes straight
				// into the URL.
				mimageUrl = mimageUrl.replace("dateTime", mDateTip.getText().toString().trim());

				Log.d("6666", mimageUrl);

				// downloadOnly yields a File in Glide's disk cache instead of a decoded image, and
				// preload starts the request without a view target.
				Glide.with(mActivity)
						.downloadOnly()
						.load(mimageUrl)
						.listener(new RequestListener<File>()
						{
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource)
							{
								Toast.makeText(mActivity, "下载失败，可能未找到资源或网络迟钝", Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								// Returning false lets Glide carry on with its normal failure
								// handling after the toast.
								return false;
							}

							@Override
							public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource)
							{
								// The millisecond timestamp gives each download a distinct name,
								// so repeated downloads do not overwrite one another; the cached
								// file is copied out before it is opened.
								File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + "content_" + System.currentTimeMillis() + ".png");
								FileUtils.copyFile(resource, file);
								OpenFileUtils.openFile(mActivity, file);
								progressDialog.dismiss();
								return false;
							}
						}).preload();
				break;
		}
	}


	private void showDateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparentDialog);
		View v = View.inflate(this, R.layout.dialog_date_select, null);
		final DatePicker datePicker = v.findViewById(R.id.datePickerView);

		builder.setView(v);
		final AlertDialog alertDialog = builder.create();

		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				// DatePicker months are zero-based, hence the +1. Month and day are zero-padded,
				// so month index 2 and day 5 become "-03-05".
				int month = datePicker.getMonth() + 1;
				int dayOfMonth = datePicker.getDayOfMonth();
				String date = datePicker.getYear() + "-"
						+ (month < 10 ? "0" + String.valueOf(month) : String.valueOf(month))
						+ "-"
						+ (dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
				Log.e(TAG, "date: " + date);
				// Only the shown date changes; nothing is refetched, and the browse click reads
				// this text later.
				mDateTip.setText(date);
			}
		});
		alertDialog.show();
	}


	private void getData()
	{
		// Tagging the request with the activity lets OkHttpUtils cancel it by that tag.
		PostFormBuilder builder = OkHttpUtils.post().tag(this).url(UrlManager.getInstance().getMediaList);
		Log.e(TAG, "url" + UrlManager.getInstance().getMediaList);
		builder.build().execute(new Callback<List<MediaResult.MediaInfo>>()
		{
			@Override
			public List<MediaResult.MediaInfo> parseNetworkResponse(Response response) throws Exception
			{
				// Runs off the main thread. A state of 1 returns the list; any other state shows
				// the server message, and any exception is swallowed. Both of those paths return
				// null.
				try
				{
					String jsonStr = response.body().string();
					Log.e(TAG, "" + jsonStr);
					Gson gson = new Gson();

					MediaResult bean = gson.fromJson(jsonStr, MediaResult.class);
					if (bean.getState() == 1)
					{
						return bean.getData();
					}
					else
					{
						UIUtils.showToast("" + bean.getMsg());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e)
			{
				UIUtils.showNetError();
				Log.e(TAG, "" + call.toString());
			}

			@Override
			public void onResponse(List<MediaResult.MediaInfo> response)
			{
				// A null result leaves the existing lists and spinner as they were.
				Log.e(TAG, "response.lengh:" + (response == null ? 0 : response.size()));
				if (response != null)
				{
					// Both lists are cleared and refilled together so their indices stay aligned.
					mediaList.clear();
					mediaBeanList.clear();
					mediaBeanList.addAll(response);
					response.forEach(item -> {
						mediaList.add(item.getMedianame());
					});
					mediaAdapter.notifyDataSetChanged();

					// Loads editions for the first outlet at once, so the page spinner is filled
					// without a manual selection.
					if (!mediaBeanList.isEmpty())
						getEdtionData(mediaBeanList.get(0).getCode());
				}
			}
		});
	}


	private void getEdtionData(String codeType)
	{
		GetBuilder builder = OkHttpUtils.get().tag(this).url(UrlManager.getInstance().getEditionList);
		// The chosen media code is sent as the code_type query parameter.
		builder.addParams("code_type", codeType);
		Log.e(TAG, "url" + UrlManager.getInstance().getMediaList);
		builder.build().execute(new Callback<List<EdtionResult.EdtionInfo>>()
		{
			@Override
			public List<EdtionResult.EdtionInfo> parseNetworkResponse(Response response) throws Exception
			{
				try
				{
					String jsonStr = response.body().string();
					Log.e(TAG, "" + jsonStr);
					Gson gson = new Gson();

					EdtionResult bean = gson.fromJson(jsonStr, EdtionResult.class);
					if (bean.getState() == 1)
					{
						return bean.getData();
					}
					else
					{
						UIUtils.showToast("" + bean.getMsg());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e)
			{
				UIUtils.showNetError();
				Log.e(TAG, "" + call.toString());
			}

			@Override
			public void onResponse(List<EdtionResult.EdtionInfo> response)
			{
				Log.e(TAG, "response.lengh:" + (response == null ? 0 : response.size()));
				if (response != null)
				{
					// Replaces the previous outlet's editions entirely, keeping names and beans
					// aligned.
					edtionList.clear();
					edtionBeanList.clear();
					edtionBeanList.addAll(response);
					response.forEach(item -> {
						edtionList.add(item.getName());
					});
					edtionAdapter.notifyDataSetChanged();
				}
			}
		});
	}


}

/*
 * Fills a grid from one ImageDir whose parallel lists (files, titles, dates, durations, sizes)
 * share the same position index. getView reuses cell views through a holder and sizes new cells
 * from the screen width. It restores each checkbox from imageDir.selectedFiles and reports every
 * later check change to the registered listener, along with a SelectedVideo built for that
 * position. A listener must be set before the user toggles any cell.
 */
package com.garteto.videocropped.video_selector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.CommonTool;
import com.garteto.videocropped.utils.PhoneStateUtils;

/**
 * The adapter for Files gridView.
 */
public class PhotoSelectorAdapter extends BaseAdapter
{

	Context context;
	ImageDir imageDir;
	LayoutInflater inflator;
	/**
	 * Receives each checkbox change from getView; the adapter itself only reads the selection.
	 */
	onItemCheckedChangedListener itemCheckListener;

	public void setOnItemCheckdedChangedListener(onItemCheckedChangedListener listener) {
		itemCheckListener = listener;
	}

	public interface onItemCheckedChangedListener {
		void onItemCheckChanged(CompoundButton buttonView, boolean isChecked, ImageDir imageDir, String file, ImageDir.SelectedVideo video);
		void onTakePicture(ImageDir imageDir);
		void onShowPicture(String path);
	}

	public PhotoSelectorAdapter(Activity context , ImageDir imageDir) {

		this.imageDir = imageDir;

		this.context = context;

		 inflator= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null file list counts as an empty grid, so getItem is never asked for a position.
		return imageDir.getFiles() == null ? 0 : imageDir.getFiles().size();
	}

	@Override
	public String getItem(int position) {

		return imageDir.getFiles().get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular file.
		return position;

	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHodler viewHolder;

		if (convertView == null) {

			// Inflating with a null parent leaves the view without layout params, which is why the
			// check below may create new ones.
			convertView = inflator.inflate(R.layout.grid_item_photo, null);

			//设置一次个尺寸就可以了，动态的创建会影响性能
			int itmeWidth = (PhoneStateUtils.getScreenWidth(context) - 18) / 2 ;

			//设置高度为宽度的80%
			int itmeHeigh = (int) (itmeWidth * 0.8);
			// Each cell is half the screen width less 18 pixels, and its height is 80% of that
			// width. A 1080-pixel screen gives (1080-18)/2 = 531 wide and (int)(531*0.8) = 424
			// high. Only newly inflated views are sized; recycled ones keep their size.
			AbsListView.LayoutParams params = (AbsListView .LayoutParams)convertView.getLayoutParams();
			
			if(null == params){
				convertView.setLayoutParams(new AbsListView .LayoutParams(itmeWidth,itmeHeigh));
			}else{
				params.width = itmeWidth;
				params.height = itmeHeigh;
			}

			viewHolder = new ViewHodler();

			viewHolder.chSelect = convertView.findViewById(R.id.ch_photo_select);

			viewHolder.photoView = convertView.findViewById(R.id.img_photo);

			viewHolder.videoInfo = convertView.findViewById(R.id.ch_photo_info);

			viewHolder.video_title = convertView.findViewById(R.id.ch_photo_Title);

			viewHolder.video_date = convertView.findViewById(R.id.ch_photo_date);

			viewHolder.video_time = convertView.findViewById(R.id.ch_photo_time);

			convertView.setTag(viewHolder);

		}
		else
			// 优化加载速度
			viewHolder = (ViewHodler)convertView.getTag();



		 viewHolder.photoView.setBackgroundColor(Color.parseColor("#34305D"));
		viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);


		viewHolder.chSelect.setVisibility(View.VISIBLE);

		viewHolder.videoInfo.setVisibility(View.VISIBLE);

		viewHolder.chSelect.setTag(position);

		String path = getItem(position);

		// The old listener is detached first, so restoring the checked state of a recycled view
		// reports no change the user did not make.
		viewHolder.chSelect.setOnCheckedChangeListener(null);

		viewHolder.chSelect.setChecked(imageDir.selectedFiles.contains(path));

		// Every list in imageDir must be at least as long as the file list, or this lookup throws.
		// The date is passed twice. A null duration becomes 0, and "120000" becomes 120000L.
		final ImageDir.SelectedVideo selectedVideo = new ImageDir.SelectedVideo(getItem(position),
				imageDir.getTitle().get(position),imageDir.getDate().get(position), imageDir.getDuration().get(position),
				imageDir.getSizes().get(position),imageDir.getDate().get(position),0,imageDir.getDuration().get(position) == null ? 0 : Long.valueOf(imageDir.getDuration().get(position)));

		viewHolder.chSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				itemCheckListener.onItemCheckChanged(buttonView,isChecked,imageDir, getItem(position),selectedVideo);

			}
		});

		if(imageDir.getType() == ImageDir.Type.VEDIO){

			// Long.valueOf throws on a null or non-numeric date, whereas a null duration is mapped
			// to 0.
			long date = Long.valueOf(imageDir.getDate().get(position));

			String dts = imageDir.getDuration().get(position);

			long duration = dts == null ? 0 :Long.valueOf(dts);

			Glide.with(context).load(getItem(position)).into(viewHolder.photoView);

			viewHolder.video_title.setText(imageDir.getTitle().get(position));

			viewHolder.video_date.setText(CommonTool.stringForDate(date));

			viewHolder.video_time.setText(CommonTool.stringForTime(duration));

		}

		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggling the checkbox fires its listener, so thumbnail taps and checkbox taps
				// take the same path.
				viewHolder.chSelect.setChecked(!viewHolder.chSelect.isChecked());

			}
		});

		return convertView;

	}

	public static class ViewHodler {
		CheckBox chSelect;

		ImageView photoView;
		FrameLayout videoInfo;


		TextView video_title;
		TextView video_date;
		TextView video_time;
	}

}

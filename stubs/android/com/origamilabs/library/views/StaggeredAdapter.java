/*
 * Stand-in for the StaggeredGridView library's adapter, which no registry serves: one image per
 * URL, each in an ImageView with the id the caller gives, loaded through Universal Image Loader.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class StaggeredAdapter extends ArrayAdapter<String> {

	private final int imageViewId;

	public StaggeredAdapter(Context context, int imageViewId, String[] urls) {
		super(context, imageViewId, urls);
		this.imageViewId = imageViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(getContext());
			image.setId(imageViewId);
			image.setAdjustViewBounds(true);
		}
		image.setTag(getItem(position));
		ImageLoader.getInstance().displayImage(getItem(position), image);
		return image;
	}
}

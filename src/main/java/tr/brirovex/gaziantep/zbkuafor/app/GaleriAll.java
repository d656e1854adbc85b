/*
 * Shows image URLs from the "photo" extra as swipeable full-screen pages, with previous/next
 * buttons and a "current / total" counter. The selection field tracks the current page index. The
 * buttons move it, and onPageSelected sets it again from the pager, so both paths lead to the same
 * nav and counter refresh.
 */
package tr.brirovex.gaziantep.zbkuafor.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.gaziantep.zbkuafor.R;

public class GaleriAll extends Activity {

	MyTextView tv_title;
	LinearLayout top_right;
	/**
	 * Static field that is reassigned on each setMain, so it refers to the info layout of the most
	 * recently created gallery.
	 */
	public static RelativeLayout layout_info;
	private String[] photo;
	protected Uri bmpUri;
	Bitmap bitmap;
	MyTextView tv_page;
	
	LinearLayout prew,next;
	
	GalleryViewPager mViewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Example: "a.jpg[#]b.jpg" gives two pages. An empty string still gives one entry, "", so
		// photo.length is at least 1.
		photo=extras.getString("photo").split("\\[#\\]");
		
		setMain();
	}
	
	
	
	/**
	 * Index of the page on screen. It ranges from 0 to photo.length-1 while nav keeps the end
	 * buttons disabled.
	 */
	int selection=0;
	
	
	private void setMain() {
		setContentView(R.layout.galery_all);
		
		
		tv_page=(MyTextView) findViewById(R.id.tv_page);
		
		
		tv_title=(MyTextView) findViewById(R.id.tv_title);
		tv_title.setText("FOTO GALERİ");
		
		layout_info = (RelativeLayout) findViewById(R.id.layout_info);
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		prew = (LinearLayout) findViewById(R.id.prew);
		prew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The index changes before the pager is told to move, and onPageSelected then
				// writes the same value back. Because nav disables this button on page 0, the
				// index does not go below 0.
				mViewPager.setCurrentItem(--selection);
				
			}
		});
		next = (LinearLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mViewPager.setCurrentItem(++selection);
			}
		});
		
		
		selection=0;
		List<String> mImageList =new ArrayList<String>();
		Collections.addAll(mImageList, photo);
		
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(GaleriAll.this, mImageList);
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one loaded.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(selection);
		
		nav(selection);
		
		// With five photos the counter starts as "1 / 5".
		tv_page.setText((selection+1)+" / "+photo.length);
		
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// Swipes reach this callback too, so selection stays in step with the pager
				// whichever way the page changes.
				selection=arg0;
				nav(arg0);
				tv_page.setText((arg0+1)+" / "+photo.length);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
		});
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		selection=0;
	}
	
	// Enables or dims the previous/next buttons depending on the page position
	protected void nav(int pos) {
		
		// With a single photo, position 0 disables both buttons, because next is enabled only when
		// there is more than one page.
		if (pos==0)
		{
			prew.setEnabled(false);
			prew.setAlpha(0.5f);
			
			next.setEnabled(photo.length > 1);
			next.setAlpha(photo.length > 1 ? 1f : 0.5f);
		}
		else if (pos==photo.length-1)
		{
			next.setEnabled(false);
			next.setAlpha(0.5f);
			
			prew.setEnabled(true);
			prew.setAlpha(1f);
		}
		else
		{
			prew.setEnabled(true);
			prew.setAlpha(1f);
			
			next.setEnabled(true);
			next.setAlpha(1f);
		}
		
		
		
	}
	
}

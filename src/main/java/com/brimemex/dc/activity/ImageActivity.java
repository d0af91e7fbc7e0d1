/*
 * Full-screen image viewer that pages through image addresses passed in the starting intent.
 * initData reads the "imagelist" array and an optional "index". initViews then builds one page
 * view per image up front, hands them to a pager adapter, selects the starting page and draws a
 * row of dot indicators. Paging updates currentIndex and recolours the dots, and tapping a page or
 * pressing back closes the viewer without a transition animation. Images load through the shared
 * image loader with memory and disk caching.
 */
package com.brimemex.dc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends ExActivity {
	private String[] imageUrls;

	private ImageLoader imageLoader2;

	private DisplayImageOptions displayOptions;
	private int currentIndex = 0;
	private List<View> pageViews;
	LinearLayout circleIndicator;

	private View createPageView(String[] data, int pos) {
		// 每个页面的view数据
		View view = LayoutInflater.from(this).inflate(R.layout.image_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.ivPic);
		if (data[pos].contains("http")) {
			imageLoader2.displayImage(data[pos], image, displayOptions);
		} else {

			// Local photos are decoded off the main thread and scaled to the view, as web images are.
			imageLoader2.displayImage("file://" + data[pos], image, displayOptions);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageActivity.this.finish();
				ImageActivity.this.overridePendingTransition(0, 0);
			}
		});
		return view;
	}

	/**
	 * The pages are built once in initViews, so this adapter only attaches and detaches those same
	 * views; instantiateItem returns the view itself, which is why isViewFromObject compares
	 * identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	};

	private void initData() {
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			imageUrls = extras.getStringArray("imagelist");
			// Without an "index" extra, the viewer opens at the first image.
			if (extras.containsKey("index")) {
				currentIndex = extras.getInt("index");
			}
		}
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory each decoded
		// image takes.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader2 = ImageLoader.getInstance();
		// 转为list管理
		pageViews = new ArrayList<View>();
	}

	private void initViews() {
		ViewPager vp = (ViewPager) findViewById(R.id.viewPager);
		// 动态加入图片
		for (int i = 0; i < imageUrls.length; i++) {
			View view = createPageView(imageUrls, i);
			pageViews.add(view);
		}
		vp.setAdapter(pagerAdapter);
		// 设置当前页
		vp.setCurrentItem(currentIndex);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				// Dots exist only when there are two or more images, so a single image skips the
				// lookup.
				if (imageUrls.length > 1) {
					for (int i = 0; i < imageUrls.length; i++) {
						// Finds each dot by the "key" plus index tag it was given when created.
						ImageView img = (ImageView) circleIndicator
								.findViewWithTag("key" + i);
						// 当前项则为4否则为5
						if (currentIndex == i) {
							img.setImageResource(R.drawable.zhaodier_anniu4);
						} else {
							img.setImageResource(R.drawable.zhaodier_anniu5);
						}
					}
				}

			}
		});

		circleIndicator = (LinearLayout) findViewById(R.id.llCircleList);
		if (imageUrls.length > 1) {
			// 构建底下点的显示
			for (int i = 0; i < imageUrls.length; i++) {
				// 新建imageview
				ImageView img = new ImageView(this);
				img.setTag("key" + i);
				// Each dot is 8 dp square with an 8 dp right margin; for example, three images
				// give three dots, each followed by an 8 dp gap.
				int imgWidth = AppManager.INSTANCE.dpToPx(8);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				lp.setMargins(0, 0, imgWidth, 0);
				img.setLayoutParams(lp);
				if (currentIndex == i) {
					img.setImageResource(R.drawable.zhaodier_anniu4);
				} else {
					img.setImageResource(R.drawable.zhaodier_anniu5);
				}
				circleIndicator.addView(img);
			}
		} else {
			// 如果只有一张图就不必要显示底部点了
			circleIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		initData();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			this.overridePendingTransition(0, 0);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}

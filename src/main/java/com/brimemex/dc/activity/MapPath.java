/*
 * Shows the user's position on a Baidu map together with a start marker placed just beside it.
 * PathLocationListener gets a fix every 2000 ms, clears the map, and redraws both markers from
 * that fix; only the first fix moves the camera. The layout is shared with the nearby-bike screen,
 * with its address row hidden. onDestroy stops location updates and nulls mapView, which the
 * listener checks before touching the map.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.brimemex.dc.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class MapPath extends ExActivity {
	private MapView mapView;
	private BaiduMap baiduMap;
	LocationClient locationClient;
	/**
	 * Latest fix, read by the locate button; null until the first callback.
	 */
	private BDLocation lastLocation;
	
	private PathLocationListener locationListener = new PathLocationListener();
	private BitmapDescriptor icon = null;
	
	/**
	 * Lets only the first fix recenter the map, so later fixes leave the user's panning and zoom
	 * alone.
	 */
	boolean firstLocate = true;
	
	BitmapDescriptor startIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.start);
	BitmapDescriptor myLocationIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.my_gps);
	
	public class PathLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// After onDestroy nulls mapView, late callbacks return here.
			if (location == null || mapView == null)
				return;
			lastLocation = location;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// zIndex 99 keeps the my-location marker above the start marker at zIndex 1 where the
			// two overlap.
			MarkerOptions options = new MarkerOptions().position(ll)
					.icon(myLocationIcon).zIndex(99).draggable(true);
			// The two markers of the previous fix give way to this fix's.
			baiduMap.clear();
			// 在地图上添加Marker，并显示
			baiduMap.addOverlay(options);
			
			// The start point is offset by 0.0001 degrees on both axes. A fix at 30.0000, 120.0000
			// places it at 30.0001, 120.0001.
			LatLng startPoint = new LatLng(location.getLatitude() + 0.0001,
					location.getLongitude() + 0.0001);
			MarkerOptions startOptions = new MarkerOptions().position(startPoint)
					.icon(startIcon).zIndex(1).draggable(true);
			// 在地图上添加Marker，并显示
			baiduMap.addOverlay(startOptions);
			
			if (firstLocate) {
				firstLocate = false;
				// Centers on the start point at six levels below the maximum zoom, a wider view
				// than the nearby-bike screen uses.
				MapStatusUpdate status = MapStatusUpdateFactory
						.newLatLngZoom(startPoint, baiduMap.getMaxZoomLevel() - 6);
				baiduMap.animateMapStatus(status);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_location);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("地图显示");
		
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The address row is hidden because this screen never fills in address text.
		LinearLayout addressRow = (LinearLayout) findViewById(R.id.tabAdd);
		addressRow.setVisibility(View.GONE);
		
		ImageView btnLoc = (ImageView) findViewById(R.id.btnGoLoc);
		btnLoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (lastLocation != null) {
					LatLng ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(status);
				}
			}
		});
		
		// 获取地图控件
		mapView = (MapView) findViewById(R.id.bdmapView);
		baiduMap = mapView.getMap();
		
		//去除缩放键
		View zoom = null;
		// Hides the first ZoomControls among the map view's children, if there is one.
		for(int i = 0, zoomCount = mapView.getChildCount(); i < zoomCount; ++i){
		 View view = mapView.getChildAt(i);
		 if(view instanceof ZoomControls){
		  zoom = view;
		  break;
		 }
		}
		if(zoom != null)
		 zoom.setVisibility(View.GONE);
		
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		// No location mode is set here, so the client's default mode applies. Coordinates are
		// bd09ll to match the map.
		LocationClientOption option = new LocationClientOption();
		// 设置是否需要地址信息
		option.setIsNeedAddress(true);
		// 设置是否打开gps进行定位
		option.setOpenGps(true);
		// 设置坐标系为bd09ll
		option.setCoorType("bd09ll");
		// 设置发起定位请求的时间间隔为2000ms
		option.setScanSpan(2000);
		locationClient.setLocOption(option);
		// 开始定位
		locationClient.start();
	}
	

	@Override
	protected void onDestroy() {
		// Stops updates before tearing down the map and releasing both marker icons.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		startIcon.recycle();
		myLocationIcon.recycle();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
}

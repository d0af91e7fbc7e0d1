/*
 * Shows nearby bikes on a Baidu map around the user's position. Location fixes arrive in
 * MyLocationListener every 2000 ms. Each fix updates the my-location data and marker, and only the
 * first fix also centers the map, shows the address and starts LoadBikesTask. The task fetches
 * bikes for lastLocation in the background and, on success, stores them in bikes and calls
 * showBikeMarkers. Bike markers carry their list index as zIndex, which the marker click listener
 * uses to find the bike for its bubble, while the my-location marker uses zIndex -1.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.NearbyBike;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapLocation extends ExActivity {
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView addressView;
	LocationClient locationClient;
	/**
	 * Latest fix, null until the first callback. It is read by the locate button and by
	 * LoadBikesTask.
	 */
	private BDLocation lastLocation;
	private Marker myLocationMarker;
	/**
	 * Holds NearbyBike items from the server; their list indices become the bike markers' zIndex
	 * values.
	 */
	private List<Object> bikes;
	
	private MyLocationListener locationListener = new MyLocationListener();
	private BitmapDescriptor bubbleIcon = null;
	
	/**
	 * Cleared by the first fix, so centering and the bike request happen once per activity
	 * instance.
	 */
	boolean firstLocate = true;
	
	BitmapDescriptor bikeIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.bike_gps);
	BitmapDescriptor myLocationIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.my_gps);
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is nulled in onDestroy, so a callback that arrives after teardown stops
			// here.
			if (location == null || mapView == null)
				return;
			lastLocation = location;
			Log.e("MapLocation", "MyLocation: " + location.getLocType()+"&&"+
									location.getLatitude()+"&&"+
									location.getLongitude()+"&&"+
									location.getRadius()+"&&"+
									location.getTime());
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// zIndex -1 sets this marker apart from bike markers, whose zIndex is 0 or more.
			MarkerOptions options = new MarkerOptions().position(ll)
					.icon(myLocationIcon).zIndex(-1).draggable(true);
			// 在地图上添加Marker，并显示
			if (myLocationMarker != null) {
				// Removing the previous marker leaves exactly one my-location marker on the map
				// after each fix.
				myLocationMarker.remove();
			}
			myLocationMarker = (Marker) baiduMap.addOverlay(options);
			if (firstLocate) {
				firstLocate = false;
				// Zooms to two levels below the map's maximum, centered on the first fix.
				MapStatusUpdate status = MapStatusUpdateFactory
						.newLatLngZoom(ll, baiduMap.getMaxZoomLevel() - 2);
				baiduMap.animateMapStatus(status);
				addressView.setText(lastLocation.getAddrStr());
				// lastLocation is already set at this point, so the task's request always has
				// coordinates. Later fixes do not refetch bikes.
				new LoadBikesTask(MapLocation.this, R.string.loading,
						R.string.load_fail).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}
	
	/**
	 * Builds the bubble shown above a bike marker, putting the bike number into the bike_num
	 * string. BitmapDescriptorFactory.fromView later turns it into a bitmap.
	 */
	private Button createBubbleButton(NearbyBike bike) {
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.qipao);
		button.setText(getString(R.string.bike_num, bike.getBikeNum()));
		button.setTextColor(getResources().getColor(R.color.j));
		return button;
	}
	
	/**
	 * Does nothing for a null or empty list. Each bike's latitude and longitude strings are parsed
	 * with Double.valueOf, which throws NumberFormatException on non-numeric text. AppManager then
	 * converts them from GPS to Baidu coordinates.
	 */
	private void showBikeMarkers() {
		if (bikes == null || bikes.size() == 0)
			return;
		Marker firstMarker = null;
		for (int i = 0; i < bikes.size(); ++i) {
			NearbyBike bike = (NearbyBike) bikes.get(i);
			LatLng ll = AppManager.INSTANCE.convertGpsToBaidu(Double.valueOf(bike.getLatitude()), Double.valueOf(bike.getLongitude()));
			// zIndex i ties each marker to bikes.get(i). With three bikes, the markers get 0, 1
			// and 2.
			MarkerOptions option = new MarkerOptions().position(ll)
					.icon(bikeIcon).zIndex(i).draggable(true);
			Overlay overlay = baiduMap.addOverlay(option);
			// Only the first marker is kept, so its bubble opens without a tap.
			if (i == 0) {
				firstMarker = (Marker) overlay;
			}
		}
		if (firstMarker != null) {
			Button button = createBubbleButton((NearbyBike) bikes.get(0));
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			    @Override
			    public void onInfoWindowClick() {
			    }
			};
			LatLng ll = firstMarker.getPosition();
			// The -47 is the vertical offset passed to InfoWindow, lifting the bubble above the
			// marker point.
			InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
			baiduMap.showInfoWindow(infoWindow);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_location);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("周边车辆");
		
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addressView = (TextView) findViewById(R.id.tvAdd);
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
		// Scans the map view's direct children for a ZoomControls and hides the first one found;
		// if none exists, nothing changes.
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
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode. Address data is needed for addressView, and bd09ll coordinates match
		// the map.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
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
		
		//点击事件
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
		    @Override
		    public boolean onMarkerClick(Marker marker) {
		        // Any zIndex other than -1 is a bike index, set in showBikeMarkers.
		        if (marker.getZIndex() != -1) {
		        	// A non-negative zIndex exists only on markers added by showBikeMarkers, which
		        	// runs after bikes is set, so bikes is non-null here.
		        	NearbyBike bike = (NearbyBike) bikes.get(marker.getZIndex());
		        	Button button = createBubbleButton(bike);
		        	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		        	    @Override
		        	    public void onInfoWindowClick() {
		        	    }
		        	};
		        	LatLng ll = marker.getPosition();
		        	InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
		        	baiduMap.showInfoWindow(infoWindow);
		        }
		        // Returning true consumes the click for every marker, including the my-location
		        // one.
		        return true;
		    }
		});
	}

	@Override
	protected void onDestroy() {
		// Location updates stop first, and the listener's mapView null check covers any callback
		// still pending.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		// Both icons were created with the activity and are released with it.
		bikeIcon.recycle();
		myLocationIcon.recycle();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// These MapView lifecycle calls mirror the activity's own pause and resume.
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	private class LoadBikesTask extends LoadingTask {
		
		public LoadBikesTask(Activity context, int loadingResId, int loadFailureResId) {
			super(context, loadingResId, loadFailureResId);
		}
		
		public ApiResponse requestNearbyBikes(Void... params) {
			// Sends longitude before latitude, each as a decimal string in the bd09ll system
			// requested from the location client.
			return ApiService.getBike(lastLocation.getLongitude() + "", lastLocation.getLatitude() + "");
		}
		
		public void onBikesLoaded(ApiResponse result) {
			// Error code 0 loads markers, -1 means no bikes near this point, and any other code
			// shows the generic load failure.
			if (result.getErrorCode() == 0) {
				bikes = result.getList();
				showBikeMarkers();
			} else if (result.getErrorCode() == -1) {
				AppManager.INSTANCE.showToast("该区域附近没自行车");
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
		
		@Override
		public void onResult(Object result) {
			onBikesLoaded((ApiResponse) result);
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			// Runs requestNearbyBikes off the main thread.
			return requestNearbyBikes((Void[]) params);
		}
		
	}

}

// Stand-in for the Baidu location SDK's LocationClient: takes GPS fixes from Android's
// LocationManager and hands them to the listeners as BDLocations in the asked coordinate type.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.brimemex.dc.geo.GcjLatLng;
import com.brimemex.dc.geo.WgsLatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = toBDLocation(location);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Asks the LocationManager for GPS updates every scan span, delivered on the main looper. */
    public void start() {
        if (started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A scan span of 0, the option's default, asks Android for fixes as often as GPS gives
        // them, whereas the Baidu SDK locates only once when the span is under 1000 ms.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0f,
                gpsListener, Looper.getMainLooper());
        started = true;
    }

    public void stop() {
        if (!started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gpsListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation toBDLocation(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        String coorType = option.getCoorType();
        if ("gcj02".equals(coorType)) {
            GcjLatLng gcj = new WgsLatLng(lat, lng).toGcj();
            lat = gcj.getLatitude();
            lng = gcj.getLongitude();
        } else if ("bd09ll".equals(coorType)) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(lat, lng)).convert();
            lat = bd.latitude;
            lng = bd.longitude;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(location.getTime()));
        String address = option.isNeedAddress()
                ? findAddress(location.getLatitude(), location.getLongitude()) : null;
        // Every fix is typed TypeGpsLocation because only the GPS provider is used, whereas the
        // Baidu SDK also reports network fixes with their own location types.
        return new BDLocation(lat, lng, location.getAccuracy(), time,
                BDLocation.TypeGpsLocation, address);
    }

    /** First address line the Geocoder knows for the WGS-84 point, or null. */
    private String findAddress(double lat, double lng) {
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Asks AMap's location client for one device location fix in battery-saving mode over HTTP. The
 * client is stopped as soon as the first result arrives, a toast is shown when that result has a
 * nonzero error code, and onDestroy stops and releases the client.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

public class LocationPickerActivity extends BaseActivity {
    public AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);
        setTitle("定位");
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        //定位model
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //http模式
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Stopping at the first callback ends locating after one result; a null result
                // shows no message.
                mLocationClient.stopLocation();
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                    } else {
//定位失败时，可以通过ErrorCode（错误码）信息来确定失败的原因

                        UIUtils.showToast("定位失败,请确认GPS已打开");
                    }
                }
            }
        });
        //开始定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops locating before onDestroy releases the client, and both run before the activity's
        // own teardown.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}

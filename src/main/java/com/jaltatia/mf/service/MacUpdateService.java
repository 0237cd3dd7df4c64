/*
 * Background service that downloads a brand index, then fetches and stores the MAC data of each
 * brand changed since the last saved update time. onCreate opens the DeviceDbHelper store, and
 * onStart hands the download to the lazy cached pool. The worker calls stopSelf when it finishes,
 * whatever the outcome. The saved time in SharedPrefs is written only after the brand loop
 * completes, so a failed index request leaves it unchanged and the next start tries again.
 */
package com.jaltatia.mf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudMacBand;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.util.DeviceDbHelper;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MacUpdateService extends Service {
    private String baseUrl = "http://download.example/brand_mac/";
    private DeviceDbHelper brandMacStore;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.brandMacStore = new DeviceDbHelper(MainApplication.getContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.logError("--- MacUpdateService Start");
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One client is reused for the index request and every brand request.
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(baseUrl + "index.json");
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String data = EntityUtils.toString(entity);
                        CloudMacBand bandInfo = GsonUtil.parseJson(data, CloudMacBand.class);
                        // If the index timestamp is not newer than the saved one, nothing is
                        // fetched and the saved time stays as it is.
                        if (bandInfo.updateTime.getTime() > SharedPrefs.getMacUpdateTime()) {
                            Map<String, Date> brands = bandInfo.brands;
                            Iterator<String> iter = brands.keySet().iterator();
                            while (iter.hasNext()) {
                                String brand = iter.next();
                                Date updateTime = brands.get(brand);
                                // Each brand is compared against the same saved time, which is
                                // written only after the loop, so every brand changed since the
                                // last run qualifies.
                                if (updateTime.getTime() > SharedPrefs.getMacUpdateTime()) {
                                    boolean needUpdate = true;
                                    // up to 3 attempts per brand file
                                    for (int i = 0; i < 3 && needUpdate; i++) {
                                        // A non-200 response or any exception just moves on to the
                                        // next attempt; needUpdate turns false only after a result
                                        // is stored.
                                        try {
                                            get = new HttpGet(baseUrl + brand + ".json");
                                            response = client.execute(get);
                                            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                                entity = response.getEntity();
                                                data = EntityUtils.toString(entity);
                                                // keep only the value after the first ':' without the wrapping characters
                                                int start = data.indexOf(":") + 2;
                                                // For a body like {"x":"abc"}, the colon is at 4, so
                                                // start is 6; cutting the last two characters leaves
                                                // abc. With no colon, start is 1, and a body too
                                                // short for the cut throws, which counts as a failed
                                                // attempt.
                                                data = data.substring(start, data.length() - 2);
                                                brandMacStore.replaceMacNames(brand, data);
                                                needUpdate = false;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            // Saves the index timestamp, not the newest brand time, as the new
                            // baseline.
                            SharedPrefs.setMacUpdateTime(bandInfo.updateTime.getTime());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, failure or exception alike, so the service stops once
                    // the work ends.
                    stopSelf();
                    Logger.logError("--- MacUpdateService End");
                }
            }
        });

    }

}

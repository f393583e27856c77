/*
 * Gives every screen empty request callbacks, a one-second tap lock and a back handler that
 * finishes the screen. It also holds region tables for address pickers. initProvinceDatas reads a
 * whitespace-separated asset into ordered province → city → district lists and a district → zip
 * map, then preselects the first entry at each level. Subclasses call it before reading the m*
 * tables or the current names.
 */
package cc.steam.sw.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cc.steam.sw.utils.http.HttpCallBack;

/**
 * Screen base: request callbacks, click lock, back button and the address regions.
 */
public class BaseActivity extends Activity implements HttpCallBack {

    /**
     * 解除点击限制的消息标识
     */
    public final int UNLOCK_CLICK = 1000;
    /**
     * 是否可以点击
     */
    public boolean isClick = false;

    /**
     * 用于解除点击限制
     */
    public Handler unlockHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Subclasses set isClick to true and post UNLOCK_CLICK with a delay. Taps are accepted
            // again only once that message arrives.
            if (msg.what == UNLOCK_CLICK) {
                isClick = false;
            }
        }
    };

    /** 省 */
    protected String[] mProvinceDatas = new String[0];
    /** 省 - 市 */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /** 市 - 区 */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /** 区 - 邮编 */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * These start as "" so they hold a value even when the asset is empty or can't be read.
     */
    protected String mCurrentProviceName = "";
    protected String mCurrentCityName = "";
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * 返回
     */
    public void back_click(View v) {
        finish();
    }

    @Override
    public void onRequestEnd(String buf) {
    }

    @Override
    public void onRequestFailed() {
    }

    /**
     * Reads assets/province_data.txt (lines "省 市 区 邮编") and selects the first of each.
     */
    protected void initProvinceDatas() {
        // LinkedHashMap keeps file order, so provinces and cities come out in order of first
        // appearance.
        Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> districts = new LinkedHashMap<String, List<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("province_data.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "A B C 100000" adds city B under A and district C under B, and maps C
                // to zip 100000. A line without exactly four fields is skipped, such as a blank
                // line or a name containing a space.
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 4) {
                    add(cities, fields[0], fields[1]);
                    add(districts, fields[1], fields[2]);
                    // Keyed by district name alone, so a later line with the same district name
                    // replaces the zip.
                    mZipcodeDatasMap.put(fields[2], fields[3]);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mProvinceDatas = cities.keySet().toArray(new String[0]);
        for (Map.Entry<String, List<String>> e : cities.entrySet()) {
            mCitisDatasMap.put(e.getKey(), e.getValue().toArray(new String[0]));
        }
        for (Map.Entry<String, List<String>> e : districts.entrySet()) {
            mDistrictDatasMap.put(e.getKey(), e.getValue().toArray(new String[0]));
        }
        // Each accepted line adds a province, a city and a district together, so the first
        // province always has a city and that city a district.
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }

    private static void add(Map<String, List<String>> map, String key, String value) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(key, list);
        }
        // A repeated line adds no duplicate entries; contains does a linear scan of the list.
        if (!list.contains(value)) {
            list.add(value);
        }
    }
}

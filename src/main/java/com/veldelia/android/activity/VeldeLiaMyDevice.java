package com.veldelia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Lists one row per entry of the static title array and reacts to row taps.
 */
public class VeldeLiaMyDevice extends Activity {

    private ListView mylist;
    /**
     * Stays null until initData runs; the tap handler indexes it by row position, so it must hold
     * the same list, in the same order, that the adapter shows.
     */
    private List<Map<String, Object>> listMaps = null;
    
    //device name
    public static String[] title = { "依爱智能感烟探测器", "依爱独立式可燃气体探测器",
                                      "依爱多功能探测器"};
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        initViews();
        initData();
        clickEvent();
        
    }



    
    private void clickEvent() {
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tapped position indexes listMaps directly, so the rows must not be reordered
                // or filtered apart from this list.
                String devId = String.valueOf(listMaps.get(position).get("devId"));
                String mac = String.valueOf(listMaps.get(position).get("macAddr"));
                String modelName = listMaps.get(position).get("name").toString();
                if (modelName == "依爱无线中继器") {
                }
            }
        });
    }





    /**
     * Builds the rows and then binds them. If getData throws, listMaps keeps its previous value
     * and the adapter is still built on it.
     */
    private void initData() {
        //add info into Map
        try {
            listMaps = getData();
            if (listMaps == null) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //new SimpleAdapter
        SimpleAdapter adapter = new SimpleAdapter(VeldeLiaMyDevice.this, listMaps,
                R.layout.veldelia_devicecenter_item,
                new String[] { "name", "online", "mac", "img" },
                new int[] { R.id.tv_devicecenter_name,
                            R.id.tv_devicecenter_online,
                            R.id.tv_devicecenter_mac, R.id.iv_device_logo});
        //put adapter into listview
        mylist.setAdapter(adapter);
        //tell listview please show me refresh
        adapter.notifyDataSetChanged();

    }





    /**
     * initialize views
     */
    private void initViews() {
        mylist = (ListView) findViewById(R.id.listdevice);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_device, menu);
        return true;
    }

    /**
     * add data into Map
     * @return  list<Map<String,Object>> map
     * @throws JSONException 
     */
    private List<Map<String, Object>> getData() throws JSONException {
        // Makes one map per title entry, in array order, holding only the "name" key. For
        // example, three titles give three rows.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < title.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", title[i]);
            list.add(map);

        }


        return list;
    }







}

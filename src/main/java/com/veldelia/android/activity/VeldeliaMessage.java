/*
 * Shows the logged-in user's stored messages in a pull-to-refresh list. onCreate creates the
 * database helper and sets a placeholder adapter. Each onResume reads the userid from the "config"
 * preferences and, if it is non-zero, queries that user's messages newest first and binds them
 * through a cursor adapter. onPause closes the database and cursor, so the data is reopened every
 * time the screen resumes, and pulling to refresh re-runs the same query.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.daimajia.swipe.adapters.ListViewAdapter;
import com.daimajia.swipe.adapters.ListViewCursorAdapter;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.view.XListView;

public class VeldeliaMessage extends Activity {

    /**
     * 内部成员变量
     */
    private XListView meslist;
    private Handler handler;

    /**
     * DB相关的变量
     */
    VeldeliaDBHelper dbHelper;
    SQLiteDatabase db;
    Cursor mCursor;
    /**
     * Order matters: each column is bound to the view id at the same index in the ids array built
     * in onResume.
     */
    private String[] columns = {"_id", "title", "message", "messagedate", "read"};
    private ListViewCursorAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        // Created on the main thread, so the delayed onLoadMore task runs there and may touch the
        // list and show a toast.
        handler = new Handler();
        // Must run before onResume, which uses dbHelper; onCreate always precedes it in the
        // lifecycle.
        createDataBase();
        initViews();
        initData();
        clickEvent();

    }

    /**
     * 内容摘要 ：  创建数据库
     */
    private void createDataBase() {
        dbHelper = new VeldeliaDBHelper(this);
    }

    /**
     * 列表点击事件
     */
    private void clickEvent(){
        meslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    private void initData() {
    }

    private void initViews() {
        meslist = (XListView) findViewById(R.id.message_list);
        meslist.setPullLoadEnable(false);
        meslist.setPullRefreshEnable(true);

        meslist.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // Calls onResume directly to reopen the database, re-query and replace the
                // adapter, then ends the refresh animation.
                onResume();
                meslist.stopRefresh();
                meslist.getCurrentTime();

            }

            @Override
            public void onLoadMore() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        meslist.stopLoadMore();
                        Toast.makeText(VeldeliaMessage.this, "loadMore", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }

        });

        // 设置适配器并显示
        meslist.setAdapter(new ListViewAdapter(this));
        meslist.getCurrentTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取用户的信息
        long userid = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).getLong("userid",0);
        // 若存储了登录信息，则查询登录用户对应的消息
        if(userid!=0){
            // Reached only with a stored non-zero userid; otherwise the ListViewAdapter set in
            // initViews stays in place.
            db = dbHelper.getReadableDatabase ();
            int[] ids = {R.id.position,R.id.msg_title,R.id.msg_info,R.id.msg_stamp_data,R.id.msg_img};
            // Filters by userid as a bound argument and orders by _id descending, so the highest
            // ids appear first.
            mCursor = db.query("messages", columns, "userid = ?", new String[]{String.valueOf(userid)}, null, null, "_id DESC");
            adapter = new ListViewCursorAdapter(this,R.layout.listview_item,mCursor,columns,ids,0);
            meslist.setAdapter(adapter);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // 未登录时不会打开数据库和游标
        if (db != null) {
            // Closed on every pause because onResume reopens the database and builds a fresh
            // cursor.
            db.close();
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

}

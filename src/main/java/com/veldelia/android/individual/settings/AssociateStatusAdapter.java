/*
 * Backs the association list: it holds a private copy of the display maps, binds each map to a
 * row, and lets the user remove an association by tapping the row's hidden section. Removal asks
 * the web service first on an IO thread. Then, on the main thread, it deletes the local rows for
 * that association id through the DAO shared with AssociateStatusActivity and drops the matching
 * row. Each data change posts notifyDataSetChanged through a Handler tied to the thread that built
 * the adapter.
 */
package com.veldelia.android.individual.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.dao.interfaces.IAssociationDeviceDAO;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AssociateStatusAdapter extends BaseAdapter {

    private AssociateStatusActivity mActivity;
    private List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread, which is
     * the main thread when built in onCreate.
     */
    private Handler handler;
    private IAssociationDeviceDAO devAssDao;
    private long userId;
    /**
     * Not set in the constructor; it is filled from preferences on each removal, on the IO thread.
     */
    private String token;
    
    public AssociateStatusAdapter(long userId,AssociateStatusActivity activity,IAssociationDeviceDAO devAssDao) {
        handler = new Handler();
        mActivity = activity;
        this.devAssDao = devAssDao;
        this.userId = userId;
    }

    public void setAdapterData(List list) {
        adapterList.clear();
        // Copies the references into the adapter's own list, so later clears of the caller's list
        // leave this one intact.
        adapterList.addAll(list); // 保证能够添加多个数据
        onDataSetChanged();
    }

    public void removeAdapterData(int index) {
        adapterList.remove(index);
        onDataSetChanged();
    }

    public void addAdapterData(Map<String, String> data) {
        adapterList.add(data);
        onDataSetChanged();
    }

    // 改变ui
    public void onDataSetChanged() {
        // Posting instead of notifying directly makes the refresh run on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return adapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AssoStatusViewHolder holder;
        if (convertView == null) {
            holder = new AssoStatusViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.individual_center_setting_association_status_list_item, null);
            holder.assoStatus = (TextView) convertView.findViewById(R.id.tv_association_status_activity_item_info);
            holder.ll_hiden = (LinearLayout) convertView.findViewById(R.id.ll_association_status_item_hidden_section);
            convertView.setTag(holder);
        } else {
            holder = (AssoStatusViewHolder) convertView.getTag();
        }
        holder.assoStatus.setText(adapterList.get(position).get("info"));
        final String sid = adapterList.get(position).get("sid");
        // Set again on every bind, because a recycled row may now show a different association.
        holder.ll_hiden.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                rxRemoveAssociation(sid,position);
            }
        });
        return convertView;
    }
    
    private void rxRemoveAssociation(final String sid, final int position){
        Subscriber<Integer> subscriber = new Subscriber<Integer>() {
            
            @Override
            public void onCompleted() {
                // Removes the row that still holds this sid, wherever it sits now; rows removed
                // or moved since the bind leave the captured position stale.
                for (int i = 0; i < adapterList.size(); i++) {
                    if (sid.equals(adapterList.get(i).get("sid"))) {
                        AssociateStatusAdapter.this.removeAdapterData(i);
                        break;
                    }
                }
                Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mActivity, "删除失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Integer result) {
                // A negative server result counts as failure and leaves the local rows untouched.
                if(result<0){
                    onError(new Throwable());
                }else{
                    // Local rows for the sid are deleted only after the server has accepted the
                    // removal.
                    int count = devAssDao.delete(String.valueOf(sid));
                    if(count<0){
                        onError(new Throwable());
                    }else{
                        onCompleted();
                    }
                }
            }
        };
        
        Observable<Integer> observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                if(subscriber.isUnsubscribed()){
                    subscriber.onError(new Throwable());
                    return;
                }
                // The token is read again on each call, so a token changed in preferences is
                // picked up.
                SharedPreferences sharedPre = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                token = sharedPre.getString("token","");
                // Integer.valueOf succeeds here because getData builds each sid from an int.
                int result = VeldeLiaWebServiceUtil.removeAssociation(token,Integer.valueOf(sid),userId);
                subscriber.onNext(result);
            }
        });
        // The server call runs on the IO scheduler; the DAO delete, list change and toasts run on
        // the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}

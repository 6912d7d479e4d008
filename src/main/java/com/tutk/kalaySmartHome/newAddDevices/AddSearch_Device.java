/*
 * Runs a LAN search for home-automation devices, lists each device it finds by UID and IP, and
 * starts the next add-device step for the one the user taps. The search starts in onCreate and
 * again from the refresh button. Results come back through the observer callbacks lanSearchUpdate,
 * timeoutLanSearch and lanSearchCompleted, which fill the shared list that the inner adapter
 * reads. A tap checks the database for the UID, then opens AddDeviceStep2Activity with request
 * code 0. Any result from that step other than cancel is passed on as this activity's result, and
 * back or home returns RESULT_CANCELED.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import java.util.ArrayList;
import java.util.List;

public class AddSearch_Device extends GiSherlockActivity implements LanSearchResultObserver,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "Activity_Search_Device";
	private ProgressDialog mProgressDialog = null;

	/**
	 * Runs the LAN search and reports results, timeout and completion back to this activity as its
	 * LanSearchResultObserver.
	 */
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
	private ListView lstSearchResult;
	SearchResultListAdapter adapter;
	/**
	 * Shared by the callbacks and the adapter, which reads it directly, so every change must be
	 * followed by adapter.notifyDataSetChanged().
	 */
	private List<SIOTCDEVINFO> list = new ArrayList<SIOTCDEVINFO>();
    /**
     * Set true when a search starts and cleared by the first result, completion, timeout or a tap;
     * timeoutLanSearch reads it to decide whether to show the "no devices" toast.
     */
    private boolean mDuringSearch = false;
    private TextView txt_hint_select_device;

    /**
     * Counts results since the last search start and is reset to 0 together with the list.
     */
    private int mLANSearchDevNum;  //the find device's number

    // device class codes accepted by the LAN search
    private final int[] LanSearch_matchClassCodeArray = new int[] { 
            0x03ff,
            0x00fe,
            0x00f4,
            0x00f2,
            0x00f1,
            0x00ef,
            0x00ee,
            0x00ed,
            0x00ec,
            0x00eb,
            0x00ea,
            0x00e9,
            0x00e8,
            0x00e7,
            0x00e6,
            0x00e5,
            0x00e4,
            0x00e3,
            0x0aa1
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mstrTitle = getString(R.string.title_search_dev);
        super.onCreate(savedInstanceState);

        // Clicks on this title button reach onClick, where the imgbtn_bar_right case restarts the
        // search.
        showRightImageButton(true, this, R.drawable.icon_title_refresh);
        setContentView(R.layout.activity_search_device);
        // Used in onItemClick to reject a UID that is already stored.
        manager = new DatabaseManager(this);

        txt_hint_select_device = (TextView)findViewById(R.id.txt_hint_select_device);
        txt_hint_select_device.setVisibility(View.VISIBLE);

        
        lstSearchResult = (ListView) findViewById(R.id.lstSearchResult);
        adapter = new SearchResultListAdapter(getLayoutInflater());
        lstSearchResult.setAdapter(adapter);
        lstSearchResult.setOnItemClickListener(this);

        // Clears results before the first search so the adapter starts from an empty list.
        list.clear();
        mLANSearchDevNum = 0;
    	Glog.D(TAG, "+++"+"R.id.add_device_lansearch_imageView");
    	//The first time is default to create an auto-search.
		mDuringSearch = true;
		// Passes the known device list only when it has entries, otherwise null; the first search
		// uses 15000 where refresh uses 30000.
		if(AllDeviceList.mDeviceList.size()>0)
    	    mIOTCHomeAutomationCtrl.beginLanSearch(15000, this, LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);
		else
    	    mIOTCHomeAutomationCtrl.beginLanSearch(15000, this, LanSearch_matchClassCodeArray, null);
    	
    	// Indeterminate progress dialog shown after the search starts; timeoutLanSearch or
    	// lanSearchCompleted dismisses it.
    	mProgressDialog = ProgressDialog.show(this, null, getString(R.string.searching), true);
        Glog.D(TAG, "---"+"R.id.add_device_lansearch_imageView");
    }
   
    private DatabaseManager manager = null;
    /**
     * A null selection gives RESULT_CANCELED and any other gives RESULT_OK; the "result" extra is
     * added in both cases.
     */
    private void back(SIOTCDEVINFO sel)
    {
        Intent intent = new Intent();
        intent.putExtra("result", sel);
        if (sel == null)
        	setResult(Activity.RESULT_CANCELED,intent);
        else
        	setResult(Activity.RESULT_OK,intent);
        super.doTransitionBack();
    }

	@Override
	public void timeoutLanSearch() {
		Glog.D(TAG,"+timeoutLanSearch");
		mProgressDialog.dismiss();
		if (list.size() == 0 && mDuringSearch) {
			Toast.makeText(AddSearch_Device.this, getString(R.string.lansearch_no_devices), Toast.LENGTH_LONG).show();
		}
		mDuringSearch = false;
	}


	@Override
	public void lanSearchUpdate(SIOTCDEVINFO newDev) {
	    Glog.D(TAG,"+lanSearchUpdate");
	    mDuringSearch = false;
		    list.add(newDev);
		    mLANSearchDevNum ++; //add the device's number.

			
    	    adapter.notifyDataSetChanged();
	}

	@Override
	public void lanSearchCompleted() {
	    Glog.D(TAG,"+lanSearchCompleted");
	    mProgressDialog.dismiss();
	    mDuringSearch = false;
		if (list.size()==0) {
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddSearch_Device.this,
					getString(R.string.tips_warning),getText(R.string.control_text_12).toString(),getText(R.string.ok).toString());	
			dlg.setCanceledOnTouchOutside(true);
			dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	mDuringSearch = false;
    	SIOTCDEVINFO info = (SIOTCDEVINFO)list.get(position);
        if (manager.haveSmartDevBase(info.uid)) {
        	Toast.makeText(AddSearch_Device.this, getText(R.string.adddev_tips_add_camera_duplicated).toString(), Toast.LENGTH_SHORT).show();
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", info.uid);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, AddDeviceStep2Activity.class);
            startActivityForResult(intent, 0);
        }
        
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
		switch(requestCode) {
		     case 0:
		    	  if (resultCode != Activity.RESULT_CANCELED) {
		              Bundle extras;
		              intent.setClass(this, ActivityDevicesMain_Gi.class);
      	              // When step 2 sends no data, the returned intent carries no extras.
      	              if (data != null)  {
    	                  extras = data.getExtras();
    	                  intent.putExtras(extras);
	              }
        	      setResult(resultCode, intent);
        	      finish();
		          }
		        break;
		 }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    	
        switch (item.getItemId()) {
        // The action-bar home button cancels, the same as the back key.
        case android.R.id.home:
        	back(null);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event, with repeat count 0, sends the cancel result; the event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back(null);
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reads the outer list directly rather than a copy, so it always shows the current results.
     */
    private class SearchResultListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchResultListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated only when there is no recycled view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SIOTCDEVINFO result = (SIOTCDEVINFO) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_device_result, null);
                holder = new ViewHolder();
                holder.uid = (TextView) convertView.findViewById(R.id.uid);
                holder.ip = (TextView) convertView.findViewById(R.id.ip);
                // Saves the layout's original text colours so a recycled row that was greyed out
                // can be restored later.
                holder.uidColors = holder.uid.getTextColors();
                holder.ipColors = holder.ip.getTextColors();
                holder.itembody = (LinearLayout) convertView.findViewById(R.id.dev_layout_body);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Devices flagged as already in the list are greyed and their row disabled. The else
            // branch must undo this, because a recycled row may still carry the grey state from an
            // earlier position.
            if (result.bAlreadyInDevList) {
            	holder.uid.setTextColor(Color.GRAY);
            	holder.ip.setTextColor(Color.GRAY);
            	convertView.setEnabled(false); //only set itemview
            }
            else{
            	holder.uid.setTextColor(holder.uidColors);
            	holder.ip.setTextColor(holder.ipColors);
            	convertView.setEnabled(true);
            }
            
            SmartDevFactory.getIconResIdByClasscode(result.dev_class_code);
            holder.uid.setText(result.uid);
            holder.ip.setText(result.ip);
            return convertView;
        }

        public final class ViewHolder {
            public TextView uid;
            public TextView ip;
            public LinearLayout itembody;
            public ColorStateList uidColors;
            public ColorStateList ipColors;
        }
    }

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
        case R.id.imgbtn_bar_right:
        	Glog.D(TAG, "+++"+"R.id.titlebar_refresh");
            list.clear();
            adapter.notifyDataSetChanged();
            mLANSearchDevNum = 0;
    		mDuringSearch = true;
    		if(AllDeviceList.mDeviceList.size()>0)
        	    mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);
    		else
        	    mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray, null);
    		
        	mProgressDialog = ProgressDialog.show(this, null, getString(R.string.searching), true);
    	    Glog.D(TAG, "---"+"R.id.titlebar_refresh");
			break;
        case R.id.titlebar_back:
        	back(null);
			break;
        }
	}

}

/*
 * Runs a LAN search for devices and lists each result as it arrives. Tapping a device passes its
 * UID to the add-device screen, unless the local database already has that device. onCreate and
 * the refresh button start a search and show a progress dialog. The search callbacks append to the
 * shared list, refresh the adapter, and dismiss the dialog when the search completes or times out.
 * A successful add returns the add screen's extras to the caller; back actions finish with
 * RESULT_OK and a null "result" extra.
 */
package com.tutk.SmartHome;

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
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.addDevices.Activity_AddDevice_Gi;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;
import java.util.List;

public class Activity_Search_Device extends GiSherlockActivity 
									implements 	LanSearchResultObserver,
												android.widget.AdapterView.OnItemClickListener,
												View.OnClickListener {

    private static final String TAG="Activity_Search_Device"; 
	/**
	 * A new dialog is created at each search start; the callbacks dismiss whichever dialog is
	 * current.
	 */
	private ProgressDialog mProgressDialog=null;
    private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl=new IOTCHomeAutomationCtrl();
    /**
     * Backing store for the adapter; it is cleared before each new search and appended to by
     * lanSearchUpdate.
     */
    private List<SIOTCDEVINFO> list=new ArrayList<SIOTCDEVINFO>();
	/**
	 * Set when a search starts. Cleared on the first result, on completion, on timeout or on an
	 * item tap.
	 */
	private boolean mDuringSearch=false;
	SearchResultListAdapter adapter;
	private ListView lstSearchResult;
    // device class codes accepted by the LAN search
    private final int LanSearch_matchClassCodeArray[] = {0x3FF, 0xFE, 0xF4, 0xF2, 0xF1,
        0xEF,
        0xEE,
        0xED,
        0xEC,
        0xEB,
        0xEA,
        0xE9,
        0xE8,
        0xE7,
        0xE6,
        0xE5,
        0xE4,
        0xE3,
        0xAA1
    };
	/**
	 * Counts results of the current search; reset together with the list and only incremented in
	 * lanSearchUpdate.
	 */
	private int mLANSearchDevNum = 0;
    private DatabaseManager manager = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mstrTitle must be set before super.onCreate, because the base class copies it into the
		// title bar there.
		mstrTitle=getString(R.string.title_search_dev);
		super.onCreate(savedInstanceState);

        //set right button image
        showRightImageButton(true, this, R.drawable.icon_title_refresh);

		setContentView(R.layout.activity_search_device);

        manager=new DatabaseManager(Activity_Search_Device.this);

		lstSearchResult=(ListView) findViewById(R.id.lstSearchResult);
		adapter=new SearchResultListAdapter(Activity_Search_Device.this.getLayoutInflater());
		lstSearchResult.setAdapter(adapter);
		lstSearchResult.setOnItemClickListener(this);
		
		list.clear();
		mLANSearchDevNum=0;

        Glog.D(TAG, "+++R.id.add_device_lansearch_imageView");

		mDuringSearch=true;
		// Passes the known device list when it is non-empty, otherwise null. The first argument is
		// 15000 here and 30000 on refresh.
		if( AllDeviceList.mDeviceList.size() > 0)
        {
			mIOTCHomeAutomationCtrl.beginLanSearch(15000, this, LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);

        }
        else
        {
			mIOTCHomeAutomationCtrl.beginLanSearch(15000, this, LanSearch_matchClassCodeArray, null);
        }
        
		mProgressDialog=ProgressDialog.show(Activity_Search_Device.this, null, "Searching...", true);

        Glog.D(TAG, "---R.id.add_device_lansearch_imageView");
	}

    /**
     * Sets RESULT_OK with the given device as "result", then finishes through doTransitionBack.
     * Every caller in this class passes null.
     */
    private void back(SIOTCDEVINFO sel) {

        Intent i = new Intent();
        i.putExtra("result", sel);
        setResult(RESULT_OK, i);
        super.doTransitionBack();
    }
	
	@Override
	public void timeoutLanSearch() {
        Glog.D(TAG, "+timeoutLanSearch");
		mProgressDialog.dismiss();
		// The flag keeps this toast from repeating when lanSearchCompleted has already reported an
		// empty search and cleared it.
		if(list.size() == 0 && mDuringSearch)
		{
			Toast.makeText(Activity_Search_Device.this, getString(R.string.lansearch_no_devices), Toast.LENGTH_LONG).show();
		}
		mDuringSearch=false;
	}
	
	@Override
	public void lanSearchUpdate(SIOTCDEVINFO newDev) {
        Glog.D(TAG, "+lanSearchUpdate");
		mDuringSearch=false;
		list.add(newDev);
		
		mLANSearchDevNum++;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void lanSearchCompleted() {
        Glog.D(TAG, "+lanSearchCompleted");
		mProgressDialog.dismiss();
        
		mDuringSearch=false;
        if(list.size() == 0)
        {
		    Toast.makeText(Activity_Search_Device.this, getString(R.string.lansearch_no_devices), Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		mDuringSearch=false;
        // The tapped position indexes list directly, because the adapter maps position to list
        // index one to one.
        SIOTCDEVINFO r=list.get(i);

        // A device already in the local database only gets a toast. Any other device opens the add
        // screen with its UID under "SCAN_RESULT".
        if (manager.haveSmartDevBase(r.uid)) {
            Toast.makeText(Activity_Search_Device.this,
                    getText(R.string.adddev_tips_add_camera_duplicated).toString(), Toast.LENGTH_SHORT)
                    .show();
        }
        else {
            Bundle bd=new Bundle();
            bd.putString("SCAN_RESULT", r.uid);

            Intent intent = new Intent();
            intent.putExtras(bd);
            intent.setClass(this, Activity_AddDevice_Gi.class);

            // Request code 0 is the only case handled in onActivityResult.
            this.startActivityForResult(intent, 0);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();

		switch(requestCode){
			case 0:
				// On any result except cancel, forwards the add screen's extras and result code to
				// this activity's caller, then finishes.
				if(resultCode!=RESULT_CANCELED){
					intent=intent.setClass(this, ActivityDevicesMain_Gi.class);

					if (data != null) {
						Bundle bundle = data.getExtras();
						intent.putExtras(bundle);
					}
					this.setResult(resultCode, intent);
					this.finish();
				}
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	 
	    switch(item.getItemId()) {
	        case android.R.id.home:
	        	back(null);
	            ret = true;
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	 
	    return ret;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // back(null) finishes the activity here, and the key is still passed on to the base class.
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
        {
        	back(null);
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View clickView)
    {
        switch(clickView.getId()) {
            // Refresh restarts the search from an empty list, with 30000 as the first argument and
            // a new progress dialog.
            case R.id.imgbtn_bar_right:
                Glog.D(TAG, "+++R.id.titlebar_refresh");
                list.clear();
                adapter.notifyDataSetChanged();
                mLANSearchDevNum=0;
                mDuringSearch=true;
                if( AllDeviceList.mDeviceList.size() > 0)
                {
                    mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);
                }
                else
                {
                    mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray, null);
                }
                mProgressDialog=ProgressDialog.show(Activity_Search_Device.this, null, "Searching...", true);
                Glog.D(TAG, "---R.id.titlebar_refresh");
                break;
            case R.id.titlebar_back:
                back(null);
                break;
            default:
                break;
        }
    }

	
	/**
	 * Renders list entries, reusing row views through a ViewHolder stored in each row's tag.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
  
        public final class ViewHolder {
            public TextView uid;
            public TextView ip;
            public LinearLayout itembody;
            /**
             * The text colors of a freshly inflated row are saved, so a recycled row that was
             * grayed out can get its normal colors back.
             */
            public ColorStateList uidColors;
            public ColorStateList ipColors;
        }
 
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SIOTCDEVINFO result=(SIOTCDEVINFO)getItem(position);
			
			ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_device_result, null);
                holder = new ViewHolder();
                holder.uid = (TextView) convertView.findViewById(R.id.uid);
                holder.ip = (TextView) convertView.findViewById(R.id.ip);
                holder.itembody = (LinearLayout) convertView.findViewById(R.id.dev_layout_body);
                holder.uidColors = holder.uid.getTextColors();
                holder.ipColors = holder.ip.getTextColors();

                convertView.setTag(holder);
            } 
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Devices flagged as already in the device list are shown in gray and their row is
            // disabled. Other rows get their saved colors back and are re-enabled.
            if ( result.bAlreadyInDevList) {
                holder.uid.setTextColor(Color.GRAY);
                holder.ip.setTextColor(Color.GRAY);
            	convertView.setEnabled( false);
            } else {
                holder.uid.setTextColor(holder.uidColors);
                holder.ip.setTextColor(holder.ipColors);
            	convertView.setEnabled(true);
            }

			SmartDevFactory.getIconResIdByClasscode(result.dev_class_code);
			holder.uid.setText( result.uid);
			holder.ip.setText( result.ip);
			
			return convertView;
		}
	} 
}

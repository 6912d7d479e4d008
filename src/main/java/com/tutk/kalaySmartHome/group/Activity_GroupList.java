/*
 * Shows the stored groups as a two-column grid of tappable tiles under a left sliding menu. When
 * the database reports no device at all, it shows a placeholder with shopping and add-device
 * buttons instead. onCreate sets up the window, database manager and menu, and does not fill the
 * screen itself. onResume, and each RESULT_OK return from the add-group or group-detail screen,
 * rebuild the whole content through updateGroupList, which re-inflates the layout into the root
 * view and refills the grid from the database. Clicks on the two menu buttons and the title-bar
 * menu button all go to onClick here.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.AboutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群組首頁
 */
public class Activity_GroupList extends SlidingFragmentActivity implements OnClickListener {

	/**
	 * Request code for the group-setting screen opened with "mode" 0; onActivityResult refreshes
	 * the grid when it returns RESULT_OK.
	 */
	public static final int REQUESTCODE_ADDGROUP = 0;
	/**
	 * Request code for the group-detail screen; a RESULT_OK return also triggers a refresh.
	 */
	private static final int REQUESTCODE_GROUPDETAIL = 2;

	// 选项按钮
	private ImageButton bar_left_btn;
	private TextView txtActionBarRight;

	private DatabaseManager manager;

	private ImageButton btnAddGroup;
	private TableLayout groupList;
	/**
	 * Holds the tiles built by the last rebuild; it is cleared and refilled on each call to
	 * updateGroupList.
	 */
	private List<RelativeLayout> groupViewList = new ArrayList<RelativeLayout>();
	/**
	 * Cached result of manager.haveAnyDevice() from the last rebuild; it picks the layout to
	 * inflate and decides whether the grid is filled.
	 */
	private boolean haveAnyDevice = false;

	// 左側滑選單
	private SlidingMenu slidingMenu;
	private Button btnAllDevices;
	private Button btnInfo;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView below; the action bar is then
		// hidden because the title bar comes from the inflated layout.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setBehindContentView(R.layout.menu_frame2);

		manager = new DatabaseManager(this);

		setContentView(R.layout.activity_grouplist);

		setupSlideMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the first fill of the screen, since onCreate does not call updateGroupList, and
		// it also picks up changes made on other screens.
		updateGroupList();
	}

	// 設定左側滑選單
	private void setupSlideMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE, swiping over the content cannot open the menu; it opens only
		// through toggle() from the title-bar button.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.slide_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The menu layout is attached to this activity, so its buttons can be found through the
		// activity's own findViewById.
		btnAllDevices = (Button)findViewById(R.id.btnAllDevices);
		btnInfo = (Button)findViewById(R.id.btnInfo);
		
		btnAllDevices.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	public void updateGroupList(){
		haveAnyDevice = manager.haveAnyDevice();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
		root.removeAllViews();
		if(haveAnyDevice){
			inflater.inflate(R.layout.grouplist, root, true);
			btnAddGroup = (ImageButton) findViewById(R.id.btnAddGroup);
			btnAddGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(Activity_GroupList.this, Activity_GroupSetting.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mode", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE_ADDGROUP);
				}
			});
			groupList = (TableLayout)findViewById(R.id.groupList);
		}else{
			inflater.inflate(R.layout.grouplist_nodevice, root, true);
			ImageButton btnShopping = (ImageButton)findViewById(R.id.btnShopping);
			btnShopping.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("http://www.baidu.com");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});
			ImageButton btnAddDevice = (ImageButton)findViewById(R.id.btnAddDevice);
			btnAddDevice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Add-device only closes this screen and starts nothing itself.
					finish();
				}
			});
		}
		
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView tv = (TextView) titleBar.findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_group));
		
		bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		bar_left_btn.setOnClickListener(this);

		txtActionBarRight = (TextView) titleBar.findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.INVISIBLE);
		
		// Tiles go two to a TableRow; a finished row is added when the next even index starts a
		// new one, and the last, possibly half-full row is added after the loop. Example: with 3
		// groups, i=0 creates row A, i=1 joins A, i=2 adds A and creates B, and B with one tile is
		// added at the end.
		if(haveAnyDevice){
			groupList.removeAllViews();
			groupViewList.clear();

			List<GroupDB> list = manager.getAllGroups();
			TableRow row = null;
			for(int i=0; i<list.size(); i++){
				final GroupDB group = list.get(i);
				if(0==i%2){
					if(null!=row){
						groupList.addView(row);
					}
					row = new TableRow(this);
					// A weight sum of 2 with tiles of width 0 and weight 1 gives each tile half
					// the row, even when the row holds only one.
					row.setWeightSum(2);
				}
				
				RelativeLayout groupItem = (RelativeLayout)inflater.inflate(R.layout.group_list_item, null);
				final ImageView groupPic = (ImageView)groupItem.findViewById(R.id.groupPic);
				if(null==group.getPicFilePath()){
					groupPic.setScaleType(ScaleType.CENTER);
					groupPic.setImageResource(R.drawable.icon_group_list);
				}else{
					// The picture is set on the first global layout, after the view has been
					// measured, and the listener removes itself so it runs once; if the file does
					// not exist, the layout's own image stays.
					ViewTreeObserver observer = groupPic.getViewTreeObserver();  
					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
						@Override
						public void onGlobalLayout() {
							File groupPicFile = new File(group.getPicFilePath());
							if(null!=groupPicFile && groupPicFile.exists()){
								groupPic.setScaleType(ScaleType.CENTER_CROP);
								PicturePickerDialog.setPicIntoImageView(groupPic, groupPicFile);
							}
							groupPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}
				TextView groupName = (TextView)groupItem.findViewById(R.id.groupName);
				groupName.setText(group.getGroupName());
				
				LayoutParams itemParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				itemParams.weight = 1;
				
				// The click handler reads this tag back as an Integer, so the tag must stay the
				// boxed group ID.
				groupItem.setTag(group.getGroupID());
				groupItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(Activity_GroupList.this, Activity_GroupDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("groupID", (Integer)arg0.getTag());
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE_GROUPDETAIL);
					}
				});
				groupItem.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean result = false;
						switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:{
								v.setBackgroundColor(Color.argb(26, 0, 0, 0));
								break;
							}
							case MotionEvent.ACTION_UP:{
								v.setBackgroundColor(Color.argb(255, 0, 0, 0));
								break;
							}
							case MotionEvent.ACTION_CANCEL:{
								v.setBackgroundColor(Color.argb(255, 0, 0, 0));
							}
							default:{
								result = true;
							}
						}
						return result;
					}
				});
				row.addView(groupItem, itemParams);
				groupViewList.add(groupItem);
			}//for
			if(null!=row){
				groupList.addView(row);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUESTCODE_ADDGROUP:{
				if(Activity.RESULT_OK==resultCode){
					updateGroupList();
				}
				break;
			}
			case REQUESTCODE_GROUPDETAIL:{
				if(Activity.RESULT_OK==resultCode){
					updateGroupList();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnAllDevices:{
				// toggle(false) closes the menu without animation; All Devices then only finishes
				// this screen, while Info first starts the about screen.
				slidingMenu.toggle(false);
				finish();
				break;
			}
			case R.id.btnInfo:{
				slidingMenu.toggle(false);
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case R.id.bar_left_btn:{
				slidingMenu.toggle();
				break;
			}
		}
	}
}

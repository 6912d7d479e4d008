/*
 * Shows a gallery of snapshots and recordings taken from subfolders whose names start with "CH",
 * under two root folders passed in the intent extras, in a single GridView that switches between a
 * photo adapter and a video adapter. The photo list is built on the calling thread, and any file
 * that fails to decode is dropped. The video list is built at once, but each item's frame and
 * duration are filled in by a background thread that refreshes the grid on the UI thread as it
 * goes. Edit mode keeps one Boolean selection flag per item, in lists that must stay index-aligned
 * with the path lists. Deletes go through a shared OK/Cancel dialog whose ok() callback uses
 * mIsLongPress to choose between deleting a single item and deleting every selected item. After a
 * rescan the grid and the empty placeholder are shown or hidden to match.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.FileShare;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.object.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the dialog listener so that confirming a delete calls back into ok(); onResume
 * registers this instance with Custom_OkCancle_Dialog.
 */
public class GridViewGalleryActivity extends SherlockActivity implements Custom_OkCancle_Dialog.OkCancelDialogListener {
	
	private final String TAG = "GridViewGalleryActivity";
	private ImageAdapter imageAdapter;
	private VideoAdapter adapterVideo;
	private ImageButton btnShare, btnDel;
	private Button btnEdit;
	Button btnPhoto, btnVideo;
	RelativeLayout btn_change_mode;
	private RelativeLayout bottombar, layoutNull;
	private ImageView imgNull;
	private TextView txtNull;
	private GridView gridview;
	/**
	 * True only after a thumbnail pass has run over the whole current video list without being
	 * stopped; VideoAdapter uses it together with mThumbnaillNum to decide whether a cell may show
	 * its frame.
	 */
	private boolean mThumbnaillDone = false;
	/**
	 * Set by the long-press listeners and cleared by the delete button, so ok() knows whether to
	 * delete LongPressFile or every selected item.
	 */
	private boolean mIsLongPress = false;
	private File LongPressFile;
	private String imagesPath, videosPath;
	/**
	 * Only the initial capacity of the lists; they grow as entries are added.
	 */
	private static final int DEFAULT_LIST_SIZE = 1; 
	/**
	 * Both start true and are cleared after the first build, so mode_change scans a folder only
	 * the first time its mode is shown; later rescans come from explicit calls in ok(),
	 * onActivityResult and onResume.
	 */
	private boolean imageNeedToFresh = true, videoNeedToFresh = true;	
	
    /**
     * Kept in a field so that onPause can release the retriever the background pass is using.
     */
    private MediaMetadataRetriever retriever;
	/**
	 * Set by onPause and checked at the top of each thumbnail iteration; setVideoData clears it
	 * before starting a new pass.
	 */
	private boolean stopMedia = false; 
    /**
     * Number of files the current pass has processed, counting failures; VideoAdapter treats
     * positions below it as ready.
     */
    private int mThumbnaillNum = 0;
    private enum MyMode {PHOTO, VIDEO};
    private MyMode mMode = MyMode.PHOTO;
    
    public static final int REQUEST_CODE_PHOTO = 0;
    public static final int REQUEST_CODE_VIDEO = 1;
    
    /**
     * UTC, so a duration in milliseconds set as a time from the epoch formats without a local
     * offset; for example, 125000 ms formats as "02:05" with "%M:%S".
     */
    private Time time = new Time(Time.TIMEZONE_UTC);
	/**
	 * Full file paths, grouped by channel in sorted channel order. Entry i matches multiSel_photo
	 * entry i, and the list is passed to PhotoViewerActivity as is.
	 */
	final List<String> IMAGE_FILES = new ArrayList<String>(DEFAULT_LIST_SIZE);
	private List<String> imageChannelList = new ArrayList<String>(DEFAULT_LIST_SIZE);
	private List<String> videoChannelList = new ArrayList<String>(DEFAULT_LIST_SIZE);
	/**
	 * setVideoData replaces this list rather than clearing it, so a running thumbnail pass can
	 * tell by identity that its list is stale.
	 */
	private List<VideoFile> videoFiles = new ArrayList<VideoFile>(DEFAULT_LIST_SIZE);
	private List<Boolean> multiSel_photo = new ArrayList<Boolean>();
	private List<Boolean> multiSel_video = new ArrayList<Boolean>();
	/**
	 * Used only for timed waits after a delete. No code in this class calls notify on it, so each
	 * wait lasts the full 1000 ms unless the thread is interrupted.
	 */
	private Object mLock = new Object();
	
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private boolean mIsEdit = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// These title bar views come from the custom action-bar view, not from the content layout,
    	// which is why they can be looked up before setContentView.
    	ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.titlebar);

		TextView tv_title = (TextView) findViewById(R.id.bar_text);
		btnEdit = (Button) findViewById(R.id.bar_right_btn);
		btn_change_mode = (RelativeLayout) findViewById(R.id.bar_gallery);
		btnPhoto = (Button) findViewById(R.id.bar_btn_photo);
		btnVideo = (Button) findViewById(R.id.bar_btn_video);
		tv_title.setVisibility(View.GONE);

		btnEdit.setText(R.string.txt_edit);
		btnEdit.setTextColor(Color.WHITE);
		btnEdit.setVisibility(View.VISIBLE);
		btn_change_mode.setVisibility(View.VISIBLE);
		btnPhoto.setBackgroundResource(R.drawable.btn_tabl_h);
		btnPhoto.setTextColor(Color.BLACK);

		btnEdit.setOnClickListener(btnEditClick);
		btnPhoto.setOnClickListener(mode_change);
		btnVideo.setOnClickListener(mode_change);
		
		super.onCreate(savedInstanceState);
		System.gc();
		
    	// The intent must carry extras: getExtras returns null when there are none, and the next
    	// lines read "images_path", "videos_path" and "mode" from it.
    	Bundle bundle = getIntent().getExtras();    	
    	
    	imagesPath = bundle.getString("images_path");
    	videosPath = bundle.getString("videos_path");   
    	
    	int enterMode = bundle.getInt("mode");
    
        setContentView(R.layout.gridviewgalleryactivity);
        
        bottombar = (RelativeLayout) findViewById(R.id.gridview_bottom);       
        layoutNull = (RelativeLayout) findViewById(R.id.layoutNull);
        imgNull = (ImageView) findViewById(R.id.imgNull);
        txtNull = (TextView) findViewById(R.id.txtNull);
        btnDel = (ImageButton) findViewById(R.id.gridview_btn_delete);
        btnShare = (ImageButton) findViewById(R.id.gridview_btn_share);
        btnDel.setOnClickListener(btnDelClick);
        btnShare.setOnClickListener(btnShareClick);
		        
		
        // Both channel lists are scanned up front, but only the photo data is built here; the
        // video data is built the first time video mode is shown.
        setImageRootFolder(imagesPath);
        setVideoRootFolder(videosPath);
        
		setPhotoData();
        
        imageAdapter = new ImageAdapter(this);	
        adapterVideo = new VideoAdapter(this);
        
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(imageAdapter);        
        
        // With no photos the grid is hidden and the placeholder shows the no-image icon and text;
        // the adapter stays attached either way.
        if(IMAGE_FILES.size() > 0){
        	gridview.setVisibility(View.VISIBLE);
        	layoutNull.setVisibility(View.GONE);
        }
        else{
        	gridview.setVisibility(View.GONE);
        	layoutNull.setVisibility(View.VISIBLE);
        	imgNull.setBackgroundResource(R.drawable.ic_noimage);
        	txtNull.setText(getText(R.string.txt_no_photos));
        }
        
        // Forces one more redraw of the photo grid 200 ms after creation, run on the UI thread
        // through the handler.
        handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}
		}, 200);
        
        // Starting in video mode sets mMode before mode_change, so that call builds the video list
        // and swaps in the video adapter.
        if(enterMode == NicknameListActivity.GALLERY_VIDEO){
        	mMode = MyMode.VIDEO;
			mode_change();
        }
    }    
	
	/**
	 * Collects the names of direct subfolders that start with "CH", sorted as strings, so
	 * ["CH2","CH10","CH1"] becomes ["CH1","CH10","CH2"]. If the folder is missing, listFiles
	 * returns null and the list stays empty.
	 */
	private void setImageRootFolder(String dir) {
		imageChannelList.clear();
		
		File file = new File(dir); 
		File[] file_list = file.listFiles();
	
		if(file_list != null){
			if (file_list.length > 0) {
				for (File f : file_list) {
					if (f.isDirectory()) {
						if (f.getName().startsWith("CH")) {
							imageChannelList.add(f.getName());
						}
					}
				}
			}
			Collections.sort(imageChannelList);
		}
		
	}
	
	/**
	 * Rebuilds the paths and the selection flags from scratch, so every flag is reset to false,
	 * then removes entries that do not decode. Each file is decoded in full on the calling thread.
	 */
	private void setPhotoData(){
		IMAGE_FILES.clear();
		multiSel_photo.clear();
        for(int i=0 ; i<imageChannelList.size() ; i++){
        	String dir = imagesPath + "/" + imageChannelList.get(i);
			setImagesPath(dir);        			
        }
        
        imageNeedToFresh = false;
        removeCorruptImage();
	}

	/**
	 * Appends every entry the folder lists, with no filter on type; entries that are not images
	 * are dropped later by removeCorruptImage. Flags are appended in step so both lists keep the
	 * same length.
	 */
	public final synchronized void setImagesPath(String CamFolderPath) {
		File parentDir = new File(CamFolderPath);
		String[] files = parentDir.list();
		if (files != null && files.length > 0) {
			Arrays.sort(files);
			int start = IMAGE_FILES.size();
			for (String image_file : files) {
				IMAGE_FILES.add(CamFolderPath + "/" + image_file);		
				multiSel_photo.add(false);
			}
			// The reverse runs only on the part just added, so each channel is in descending
			// name order. For example, CH1 with a,b and CH2 with c,d gives [CH1/b, CH1/a, CH2/d,
			// CH2/c]. multiSel_photo is not reversed, but it holds only false here, so the
			// indexes still line up.
			Collections.reverse(IMAGE_FILES.subList(start, IMAGE_FILES.size()));
		}
	}
	
	/**
	 * Same scan as setImageRootFolder, applied to the video root.
	 */
	private void setVideoRootFolder(String dir) {
		videoChannelList.clear();
		
		File videofile = new File(dir); 
		File[] file_list = videofile.listFiles();
		
		 if(file_list != null){
			 if (file_list.length > 0) {
				 for (File f : file_list) {
					 if (f.isDirectory()) {
						 if (f.getName().startsWith("CH")) {
							 videoChannelList.add(f.getName());
						 }
					 }
				 }
			 }
			 
			 Collections.sort(videoChannelList);		
		 }
	}
	
	/**
	 * Each call starts a new thread running setVideoImage. The thread is created first but started
	 * only after the new list is in place, so it picks up the fresh list.
	 */
	private void setVideoData(){
		stopMedia = false;
		mThumbnaillNum=0;
		
		
		final Thread mThread = new Thread(new Runnable() {
			public void run() {
				setVideoImage();
			}
		});
		    
		// A new list object rather than clear(), so an older pass still looping sees that
		// this.videoFiles has changed and stops.
		videoFiles = new ArrayList<VideoFile>(DEFAULT_LIST_SIZE);
		mThumbnaillDone = false;
		multiSel_video.clear();
        for(int i=0 ; i<videoChannelList.size() ; i++){
        	String dir = videosPath + "/" + videoChannelList.get(i);
        	setVideoPath(dir);      			
        }
        
        // mThumbnaillDone is cleared above with the rebuilt list, so every rebuild starts a new
        // thumbnail pass.
        if(!mThumbnaillDone){
        	mThread.start();
        }
        
        videoNeedToFresh = false;
	}
	
	/**
	 * Unlike photos, names are left in ascending order. Nothing filters out bad files here; an
	 * entry whose metadata cannot be read keeps a null frame and duration, and the adapter draws
	 * those as the plain background.
	 */
	private void setVideoPath(String CamFolderPath) {
        File parentDir = new File(CamFolderPath);
        String[] videofiles = parentDir.list();
        if ((videofiles != null) && videofiles.length > 0) {
            Arrays.sort(videofiles);
            for (String videofile : videofiles) {
                VideoFile file = new VideoFile();
                file.setPath(CamFolderPath+"/"+videofile);
                file.setName(videofile);
                videoFiles.add(file);
                multiSel_video.add(false);
            }
        }
    }
		

    /**
     * Runs off the UI thread. For each file it opens a read-only descriptor, reads the duration in
     * milliseconds, formats it through the UTC Time field and grabs a frame, storing both on the
     * VideoFile.
     */
    private void setVideoImage(){       
        try {           
            Glog.I(TAG, "Start to build the thumnail");

            // Retrieve video's thumbnail
            // This pass keeps the list it started with. When setVideoData puts a new list in
            // the field, the pass ends at the next file.
            List<VideoFile> videoFiles = this.videoFiles;
            for(int i=0 ; i < videoFiles.size() ; i++){
            	if(stopMedia || videoFiles != this.videoFiles){ break;}
	            File mVideo = new File(videoFiles.get(i).getPath());
	            retriever = new MediaMetadataRetriever();
	            
	            ParcelFileDescriptor pfd = null;
	            try{
	                pfd = ParcelFileDescriptor.open(mVideo, ParcelFileDescriptor.MODE_READ_ONLY);
	                retriever.setDataSource(pfd.getFileDescriptor());                    
	                // A missing duration gives null, and parseLong throws NumberFormatException;
	                // the catch below logs it and leaves that item without a duration or frame.
	                time.set(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
	                videoFiles.get(i).setDuration(time.format("%M:%S"));      						
	                Bitmap bmp = retriever.getFrameAtTime();    
	                videoFiles.get(i).setImage(bmp);                    
	            } catch (Exception e) {
	                e.printStackTrace();
	            }finally{
	            	if(pfd != null) try { pfd.close(); } catch (java.io.IOException e) { e.printStackTrace(); }
	            	try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }          
	            }
	            
	            // Counted even when extraction failed, so the adapter's position check still moves
	            // past that item.
	            mThumbnaillNum++;
	            
	            // The grid is refreshed only while video mode is showing, because in photo mode
	            // the grid holds the image adapter.
	            if(mMode == MyMode.VIDEO){
	            	runOnUiThread(new Runnable() {
						@Override
						public void run() {								
							adapterVideo.notifyDataSetChanged();
						}
	            	});
	            }
	            
            }

            if(!stopMedia && videoFiles == this.videoFiles) mThumbnaillDone = true;
            
            if(mMode == MyMode.VIDEO){
            	runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						adapterVideo.notifyDataSetChanged();
					}
            	});
            }
            
        } 
        finally {
        }
    }		
	
	/**
	 * Walks the paths and the flags with two iterators in step, so removing from both keeps them
	 * aligned; this depends on both lists having the same length on entry. Each file is decoded at
	 * full size just to test it.
	 */
	public final  void removeCorruptImage(){
		 Iterator<String> itr = IMAGE_FILES.iterator(); 
		 Iterator<Boolean> sel = multiSel_photo.iterator();
		 while (itr.hasNext()) { 		   
		  String path = itr.next(); 
		  sel.next();
		  Bitmap bitmap = BitmapFactory.decodeFile(path);
		  if(bitmap == null){
			  itr.remove();
			  sel.remove();
		  }
		 } 
		 
	 }
	
	 /**
	  * Sets the mode and rebuilds the view; tapping the tab that is already active runs the same
	  * steps again.
	  */
	 private OnClickListener mode_change = new OnClickListener() {
        public void onClick(View v) {
                switch (v.getId()) {
                	case R.id.bar_btn_photo:
                		mMode = MyMode.PHOTO;               		
                		mode_change();                		                		
                		break;
                	case R.id.bar_btn_video:
                		mMode = MyMode.VIDEO;
                		mode_change();      
                		
                		break;
                }
        }
	};
	
	/**
	 * Toggles edit mode. Entering shows the bottom bar and disables the other tab, so only one
	 * mode's flags can be set. Leaving hides the bottom bar and share button, resets every flag of
	 * the current mode and re-enables the other tab with its colour list.
	 */
	private View.OnClickListener btnEditClick = new View.OnClickListener(){
		public void onClick(View v) {		  
			
			if(!mIsEdit){				
				
				bottombar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_show));
				bottombar.setVisibility(View.VISIBLE);
				btnEdit.setText(getString(R.string.cancel));
				if(mMode == MyMode.PHOTO){
					btnVideo.setEnabled(false);
					btnVideo.setTextColor(getResources().getColor(R.color.gallery_disable));
				}
				else{
					btnPhoto.setEnabled(false);
					btnPhoto.setTextColor(getResources().getColor(R.color.gallery_disable));
				}
				
				mIsEdit = true;
			}
			else{
				
				bottombar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
				bottombar.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
				btnEdit.setText(R.string.txt_edit);	
				
				if(mMode == MyMode.PHOTO){
					btnVideo.setEnabled(true);
					try {
						btnVideo.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					for(int i=0 ;i<multiSel_photo.size() ;i++){
						multiSel_photo.set(i, false);
					}
					
					imageAdapter.notifyDataSetChanged();
				}
				else{
					btnPhoto.setEnabled(true);
					try {
						btnPhoto.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					for(int i=0 ;i<multiSel_video.size() ;i++){
						multiSel_video.set(i, false);
					}
					
					adapterVideo.notifyDataSetChanged();
				}
				
				mIsEdit = false;
			}
			
		}
		
	};
    
	
	/**
	 * Builds a mode's data only while its NeedToFresh flag is set, restyles both tabs, and
	 * attaches that mode's adapter only when it has items; when empty, the grid is hidden and
	 * keeps whichever adapter it had.
	 */
	private void mode_change(){
		if (mMode == MyMode.VIDEO) {	
			
			if(videoNeedToFresh){
				setVideoData();
			}
			
			btnPhoto.setBackgroundResource(R.drawable.btn_photo);
			try {
				btnPhoto.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			   
			btnVideo.setBackgroundResource(R.drawable.btn_tabr_h);   		
			btnVideo.setTextColor(Color.BLACK);			
			
			if(videoFiles.size() > 0){
				gridview.setVisibility(View.VISIBLE);
				layoutNull.setVisibility(View.GONE);
				gridview.setAdapter(adapterVideo);
			}
			else{
				gridview.setVisibility(View.GONE);
				layoutNull.setVisibility(View.VISIBLE);
				imgNull.setBackgroundResource(R.drawable.ic_novideo);
				txtNull.setText(getText(R.string.txt_no_videos));
			}
			
			adapterVideo.notifyDataSetChanged();
			    	      
		} 
		else{
			
			if(imageNeedToFresh){
				setPhotoData();			
			}
			
			btnVideo.setBackgroundResource(R.drawable.btn_video);
			try {
				btnVideo.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			  	      
			btnPhoto.setBackgroundResource(R.drawable.btn_tabl_h);
			btnPhoto.setTextColor(Color.BLACK);
			

	        if(IMAGE_FILES.size() > 0){
	        	gridview.setVisibility(View.VISIBLE);
	        	layoutNull.setVisibility(View.GONE);
		        gridview.setAdapter(imageAdapter);
	        }
	        else{
	        	gridview.setVisibility(View.GONE);
	        	layoutNull.setVisibility(View.VISIBLE);
	        	imgNull.setBackgroundResource(R.drawable.ic_noimage);
	        	txtNull.setText(getText(R.string.txt_no_photos));
	        }
		        
	        imageAdapter.notifyDataSetChanged();
	        
		}	
	}
    
	/**
	 * Reads IMAGE_FILES directly; item ids are the positions, and getItem is not used to carry
	 * data.
	 */
	public class ImageAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private Context mContext;

	    public ImageAdapter(Context c) {

	        mInflater = LayoutInflater.from(c);
	        mContext = c;

	    } 
	 
	    public int getCount() {
	        return IMAGE_FILES.size();
	    }

	    public Object getItem(int arg0) {
	        return null;
	    }
	    
	    public long getItemId(int arg0) {
	        return arg0;
	    }

	    public final class ViewHolder {
	        public ImageView photo_thumb_img;
	        public RelativeLayout del_check_img;
	        
	    }

	    /**
	     * Decodes the image at a quarter of its width and height every time a cell is bound;
	     * nothing is cached between calls.
	     */
	    @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {

	        ViewHolder holder = null;
	        
	            if (convertView == null) {

	                holder = new ViewHolder();
	                convertView = mInflater.inflate(R.layout.gridview_photo_item, null);               
	                holder.del_check_img = (RelativeLayout)convertView.findViewById(R.id.video_image_check);
	                holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
	                
	                convertView.setTag(holder);

	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            
	            if(holder != null){
	            	            	
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
	            	bfo.inSampleSize = 4;
	            	
	            	Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_FILES.get(position), bfo);    
	            	
	            	// If this file fails to decode, the last decodable image in the list, searched
	            	// from the end, is drawn in its place.
	            	if(bitmap == null){

		        		for(int i=getCount()-1 ; i>=0 ; i--){
		        			
		        			bitmap = BitmapFactory.decodeFile(IMAGE_FILES.get(i), bfo);    
		        			if(bitmap != null){
		        				break;
		        			}
		        		}
		        		
	            	}
                	int cropH = bitmap.getHeight();
                	int cropW = bitmap.getWidth();
                                 	
                	// The thumbnail is a square whose side equals the shorter edge, centred across
                	// the width. For example, a 640x480 image decoded at sample size 4 is 160x120, so
                	// difference = 20 and the crop is x = 20..140, giving 120x120. A portrait bitmap
                	// is cropped from the top instead.
                	cropH = Math.min(cropW, cropH);
                	int difference = (cropW-cropH)/2;
                	
                	Bitmap cropBitmap = Bitmap.createBitmap(bitmap,difference,0,cropH,cropH);       
                	BitmapDrawable bd = new BitmapDrawable(getResources(), cropBitmap);
                    holder.photo_thumb_img.setBackground(bd);                	
                    
	                // Listeners are re-attached on every bind so they capture the current
	                // position, even for recycled views.
	                holder.photo_thumb_img.setOnClickListener(new OnClickListener() {
	                    public void onClick(View v) {
	                    
	                    	if(!mIsEdit){
		                    	Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
		                    	String filename = IMAGE_FILES.get(position);
		                    	int size = IMAGE_FILES.size();
		                    	Bundle bundle = new Bundle();
		                    	// The cast holds because IMAGE_FILES is created as an ArrayList.
		                    	bundle.putStringArrayList("files", (ArrayList<String>) IMAGE_FILES);
		            			bundle.putString("filename", filename);
		            			bundle.putInt("size", size);
		            			bundle.putInt("pos", position);
		            			intent.putExtras(bundle);
		                    	startActivityForResult(intent, REQUEST_CODE_PHOTO);
	                    	}
	                    	else{
	                    		
	                    		// In edit mode a tap flips this item's flag; ThreadCheckSel then
	                    		// decides whether the share button should show, and the redraw
	                    		// updates the check mark.
	                    		multiSel_photo.set(position, !multiSel_photo.get(position));
	                    		new ThreadCheckSel().start();
	                    		imageAdapter.notifyDataSetChanged();
	                    		
	                    	}
	                    }
	                });
	                
	                holder.photo_thumb_img.setOnLongClickListener(new OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							
							Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
			            	dlg.setCanceledOnTouchOutside(false);
			                dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			                dlg.show();        
			                
			                // Remembers the file before the dialog is answered; ok() deletes it if
			                // the user confirms.
			                mIsLongPress = true;		                
			                LongPressFile = new File(IMAGE_FILES.get(position));
			                
							return true;
						}					
	                	
	                });
	            	
	                if(multiSel_photo.get(position)){
	                	holder.del_check_img.setVisibility(View.VISIBLE);
	                }
	                else{
	                	holder.del_check_img.setVisibility(View.GONE);
	                }
	                
	            }
	            
	        return convertView;
	    }
		
	    /**
	     * Deletes the file and removes its path whether or not the delete succeeded, then redraws;
	     * the return value reports only the file-system delete.
	     */
	    public final boolean deleteImageAtPosition(int position) {  
		    	File file = new File(IMAGE_FILES.get(position));
		    	
		    	boolean deleted = file.delete();
		        IMAGE_FILES.remove(position);	        
		        notifyDataSetChanged(); 
		        return deleted;     
		    }
	}
	
    /**
     * Reads videoFiles directly; item ids are the positions.
     */
    public class VideoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
 
        public VideoAdapter(Context c) {

            mInflater = LayoutInflater.from(c);
            mContext = c;

        } 
     
        public int getCount() {
            return videoFiles.size();
        }

        public Object getItem(int arg0) {
            return null;
        }
        
        public long getItemId(int arg0) {
            return arg0;
        }

        public final class ViewHolder {
        	public RelativeLayout del_check_img;
            public ImageView video_thumb_img;
            public TextView video_dur;
        }

        @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {

	        ViewHolder holder = null;
		        
		        if (convertView == null) {

		            holder = new ViewHolder();
		            convertView = mInflater.inflate(R.layout.gridview_video_item, null);
		            holder.del_check_img = (RelativeLayout)convertView.findViewById(R.id.video_image_check);
		            holder.video_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
		            holder.video_dur = (TextView)convertView.findViewById(R.id.txt_video_dur);		           
		            convertView.setTag(holder);

		        } else {
		            holder = (ViewHolder) convertView.getTag();
		        }
		        
		        if(holder != null){       	
		            
		            // A frame is drawn once the pass is done or has processed this position. For
		            // example, with mThumbnaillNum = 3, positions 0 to 2 get their frames and
		            // position 3 onward keeps the plain background.
		            if((mThumbnaillDone) || ((mThumbnaillNum > 0) && (mThumbnaillNum > position))){
				        if(videoFiles.get(position).getImage() != null){
							Bitmap bitmap = videoFiles.get(position).getImage();
				        	int cropH = bitmap.getHeight();
				        	int cropW = bitmap.getWidth(); 	
				        	cropH = Math.min(cropW, cropH);
				        	// Same square centred crop as the photo cells, applied to the
				        	// extracted frame.
				        	int difference = (cropW-cropH)/2;
				        	
				        	Bitmap cropBitmap = Bitmap.createBitmap(bitmap,difference,0,cropH,cropH);
			            	BitmapDrawable bd = new BitmapDrawable(getResources(), cropBitmap);
			                holder.video_thumb_img.setBackground(bd);
				        }
					    else{
					    	holder.video_thumb_img.setBackgroundResource(R.color.video_bg);
					    }
				        
				        if(videoFiles.get(position).getDuration() != null){
				        	holder.video_dur.setText(videoFiles.get(position).getDuration());
				        }
				        
			            
		            }
		            else{
			            holder.video_thumb_img.setBackgroundResource(R.color.video_bg);            
		            }
		            
		            holder.video_thumb_img.setOnClickListener(new OnClickListener() {
		                public void onClick(View v) {                
		                                   	
		                	if(!mIsEdit){
		                	    	
			                	// The player receives every video path in grid order plus the
			                	// tapped position, so it can step through the whole list.
			                	List<String> videos = new ArrayList<String>(DEFAULT_LIST_SIZE);
			                 	        	
			                	for(int i=0 ; i<videoFiles.size() ; i++){
			                		videos.add(videoFiles.get(i).getPath());
			                	}        	
			                	
			        			Intent playback = new Intent(GridViewGalleryActivity.this, LocalPlaybackActivity.class);
			        			
			        			int mSize = videos.size();
			        			Bundle bundle = new Bundle();
			        			bundle.putStringArrayList("videos", (ArrayList<String>) videos);
			        			bundle.putInt("position", position);
			        			bundle.putInt("size", mSize);
			        			playback.putExtras(bundle);
			        			startActivityForResult(playback, REQUEST_CODE_VIDEO);	
			        			
		                	}
		                	else{	                		
		                		
		                		multiSel_video.set(position, !multiSel_video.get(position));
		                		new ThreadCheckSel().start();
		                		adapterVideo.notifyDataSetChanged();
		                		
		                	}	
		                	
		                }
		            });
		              
		            holder.video_thumb_img.setOnLongClickListener(new OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							
							Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
			            	dlg.setCanceledOnTouchOutside(false);
			                dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			                dlg.show();
			                
			                mIsLongPress = true;
			                
			                LongPressFile = new File(videoFiles.get(position).getPath());			                
			                
			                return true;
						}					
		            	
		            });  

		            if(multiSel_video.get(position)){
	                	holder.del_check_img.setVisibility(View.VISIBLE);
	                }
	                else{
	                	holder.del_check_img.setVisibility(View.GONE);
	                }
		            
		       }
		        
	        return convertView;

        } // getView() END
        
    
    }
        
	/**
	 * Runs when the user confirms a delete. The long-press branch deletes only the remembered file
	 * and leaves edit mode as it is; the other branch deletes every selected item of the current
	 * mode and then leaves edit mode.
	 */
	@Override
	public void ok() {
        mThumbnaillDone = false;
		
		if(mIsLongPress){
			
			if(mMode == MyMode.PHOTO){
				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {						
						LongPressFile.delete();
						
						// Rebuilding the list also resets every selection flag to false.
						setPhotoData();
									
				        if(IMAGE_FILES.size() > 0){					
							gridview.setVisibility(View.VISIBLE);
					        layoutNull.setVisibility(View.GONE);
				        }
				        else{
				        	gridview.setVisibility(View.GONE);
				        	layoutNull.setVisibility(View.VISIBLE);
				        	imgNull.setBackgroundResource(R.drawable.ic_noimage);
				        	txtNull.setText(getText(R.string.txt_no_photos));
				        }
				        
				        imageAdapter.notifyDataSetChanged();
			            
					} 
				});	
				
			}
			else{	
				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {						
			            LongPressFile.delete();
			            
			            // give the file system a moment if the file is still there
			            if(LongPressFile.exists()){
							try {
								synchronized (mLock) {
									// Runs on the UI thread, so this wait blocks the UI for up to
									// one second.
									mLock.wait(1000);
								}
						    } catch (InterruptedException e1) {
								e1.printStackTrace();
						    }
					    }			            
			            
			            setVideoData();
			            
				        if(videoFiles.size() > 0){					
							gridview.setVisibility(View.VISIBLE);
					        layoutNull.setVisibility(View.GONE);
				        }
				        else{
				        	gridview.setVisibility(View.GONE);
				        	layoutNull.setVisibility(View.VISIBLE);
				        	imgNull.setBackgroundResource(R.drawable.ic_novideo);
				        	txtNull.setText(getText(R.string.txt_no_videos));
				        }
				        
				        adapterVideo.notifyDataSetChanged();
				        			        
					} 
				});	
				
			}
			
		}
		else{

			if(mMode == MyMode.PHOTO){	
				
				// Flag i refers to path i, because both lists are rebuilt and trimmed together;
				// the rebuild comes only after the loop, so the indexes stay valid while deleting.
				for(int i=0 ; i<multiSel_photo.size() ; i++){
					if(multiSel_photo.get(i)){
						File file = new File(IMAGE_FILES.get(i));
						file.delete();
						
						if(file.exists()){
							try {
								synchronized (mLock) {
									mLock.wait(1000);
								}
						    } catch (InterruptedException e1) {
								e1.printStackTrace();
						    }
					    }
					}
				}
				
				setPhotoData();
				
				if(IMAGE_FILES.size() > 0){
		        	gridview.setVisibility(View.VISIBLE);
		        	layoutNull.setVisibility(View.GONE);
		        }
		        else{
		        	gridview.setVisibility(View.GONE);
		        	layoutNull.setVisibility(View.VISIBLE);
		        	imgNull.setBackgroundResource(R.drawable.ic_noimage);
		        	txtNull.setText(getText(R.string.txt_no_photos));
		        }	        
				
				btnVideo.setEnabled(true);
				try {
					btnVideo.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				imageAdapter.notifyDataSetChanged();
				
			}				
			else{
				
				for(int i=0 ; i<multiSel_video.size() ; i++){
					if(multiSel_video.get(i)){
						File file = new File(videoFiles.get(i).getPath());
						file.delete();
						
						if(file.exists()){
							try {
								synchronized (mLock) {
									mLock.wait(1000);
								}
						    } catch (InterruptedException e1) {
								e1.printStackTrace();
						    }
					    }
					}
				}
				
				// The rescan starts a new thumbnail pass, and any older pass stops at its next
				// file.
				setVideoData();
				
				if(videoFiles.size() > 0){
		        	gridview.setVisibility(View.VISIBLE);
		        	layoutNull.setVisibility(View.GONE);
		        }
				else{
		        	gridview.setVisibility(View.GONE);
		        	layoutNull.setVisibility(View.VISIBLE);
		        	imgNull.setBackgroundResource(R.drawable.ic_novideo);
		        	txtNull.setText(getText(R.string.txt_no_videos));
		        }
				
				btnPhoto.setEnabled(true);
				try {
					btnPhoto.setTextColor(ColorStateList.createFromXml( getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				adapterVideo.notifyDataSetChanged();
				
			}
			
			bottombar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
			bottombar.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			btnEdit.setText(R.string.txt_edit);
			
			mIsEdit = false;
			
		}
		
	}
	
	/**
	 * Nothing to undo; mIsLongPress and LongPressFile keep their values until the next dialog sets
	 * them.
	 */
	@Override
	public void cancel() {
	}	
	
	private OnClickListener btnDelClick = new OnClickListener(){ 		
		@Override
		public void onClick(View v) {	
			
			// The dialog opens only when at least one item of the current mode is selected.
			// Clearing mIsLongPress sends the confirmation to the multi-select branch of ok().
			if(checkSelList()){
				Custom_OkCancle_Dialog dlg = null;
				
				if(mMode == MyMode.PHOTO){
					dlg = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
				}
				else{
					dlg = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
				}
				
				if(dlg != null){		
					dlg.setCanceledOnTouchOutside(false);
					dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();		
					
					mIsLongPress = false;	
				}	
			}
		}		
	};
	
	private OnClickListener btnShareClick = new OnClickListener(){ 		
		@Override
		public void onClick(View v) {	
			ArrayList<String> files = new ArrayList<String>();
			
			if(mMode == MyMode.PHOTO){
				for(int i=0 ; i<multiSel_photo.size() ; i++){
					if(multiSel_photo.get(i)){
						files.add(IMAGE_FILES.get(i));
					}
				}
				FileShare.sendFiles(GridViewGalleryActivity.this, "", "", "", files, "image/*", getText(R.string.txt_share_title).toString());
			}
			else{
				for(int i=0 ; i<multiSel_video.size() ; i++){
					if(multiSel_video.get(i)){
						files.add(videoFiles.get(i).getPath());
					}
				}
				FileShare.sendFiles(GridViewGalleryActivity.this, "", "", "", files, "video/*", getText(R.string.txt_share_title).toString());
			}
		}		
	};	
	
	/**
	 * Scans the flags off the UI thread, then posts the share button's visibility back to it:
	 * shown only in edit mode with at least one item selected.
	 */
	private class ThreadCheckSel extends Thread{
		
		public ThreadCheckSel(){
			
		}
		
		@Override
		public void run() {
			if(btnShare != null){
				if(checkSelList() && mIsEdit){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							btnShare.setVisibility(View.VISIBLE);
						}
					});					
				}
				else{			
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							btnShare.setVisibility(View.GONE);
						}
					});					
				}
			}			
		}
		
	}
	
	/**
	 * Checks only the flags of the current mode; returns false when that list is empty.
	 */
	private boolean checkSelList(){
		if(mMode == MyMode.PHOTO){
			for(boolean isSel : multiSel_photo){
				if(isSel){
					return true;
				}
			}
		}
		else{
			for(boolean isSel : multiSel_video){
				if(isSel){
					return true;
				}
			}
		}
		
		return false;
	}
        
    @Override  
    protected void onResume() {  
    	super.onResume();
    	// A thumbnail pass cut short by onPause starts again from a fresh scan.
    	if(stopMedia && !mThumbnaillDone && !videoNeedToFresh){
    		setVideoData();
    		adapterVideo.notifyDataSetChanged();
    	}
    	// Registers this activity as the dialog listener on every resume, so confirmations go to
    	// this instance's ok().
    	Custom_OkCancle_Dialog.SetDialogListener(this);      	

    }
    
    @Override    
    protected void onPause() {
    	try {
    		super.onPause();
    		// Makes the thumbnail loop stop at its next file. The retriever released below may be
    		// the one that loop is using.
    		stopMedia = true;
    		if(retriever != null)
    			try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
    	}
    	finally
    	{
    		
    	}
    }
                 
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {          
    	// Rescans the matching list whatever the result code, so the grid matches the folder as it
    	// is now.
    	switch (requestCode) {
		case REQUEST_CODE_PHOTO:	
			setPhotoData();
			
			if(IMAGE_FILES.size() > 0){
				gridview.setVisibility(View.VISIBLE);
	        	layoutNull.setVisibility(View.GONE);
	        }
	        else{
	        	gridview.setVisibility(View.GONE);
	        	layoutNull.setVisibility(View.VISIBLE);
	        	imgNull.setBackgroundResource(R.drawable.ic_noimage);
	        	txtNull.setText(getText(R.string.txt_no_photos));
	        }
			
			imageAdapter.notifyDataSetChanged();
			break;
		case REQUEST_CODE_VIDEO:
			setVideoData();
			
			if(videoFiles.size() > 0){
				gridview.setVisibility(View.VISIBLE);
	        	layoutNull.setVisibility(View.GONE);
	        }
	        else{
	        	gridview.setVisibility(View.GONE);
	        	layoutNull.setVisibility(View.VISIBLE);
	        	imgNull.setBackgroundResource(R.drawable.ic_novideo);
	        	txtNull.setText(getText(R.string.txt_no_videos));
	        }
			
			adapterVideo.notifyDataSetChanged();
			break;
		}  
    	    
    } 
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;

    	switch (keyCode) {
        // Back finishes the activity directly and returns false without passing the key to the
        // superclass.
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = false;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
	}
	
	
}

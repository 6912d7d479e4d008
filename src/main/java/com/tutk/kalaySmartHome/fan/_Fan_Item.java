/*
 * List row for a fan device. It inflates the fan_item layout into itself, finds its child views
 * and applies any drawables and strings set as XML attributes. Subclasses control the row through
 * protected show, resource, text and listener setters. Each setter does nothing when its child
 * view is missing from the layout. Resource setters ignore the NULLNUMBER sentinel, so a caller
 * can pass it to leave an image unchanged.
 */
package com.tutk.kalaySmartHome.fan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class _Fan_Item extends RelativeLayout {


	private RelativeLayout rel_itemInfoBody;
	private ImageView img;
	private ImageView img_refresh;
	private ImageView img_connectStatus;
	private CheckBox cbx;
	private TextView textPowerFan;
	private TextView textPowerLight;
	private TextView txtTitle;
	private TextView txtStatus;
	private TextView txtInfo;
	private ImageView img_more;
	

	private Drawable iconDrawable;
	private Drawable connectionDrawable;
	private Drawable cbxDrawable;
	private Drawable powerFanDrawable;
	private Drawable powerLightDrawable;
	
	private String titleString;
	private String statusString;
	private String infoString;
	
	private Drawable lineDbackground;
	private Drawable lineUbackground;
	private Drawable moreDrawable;
	private Drawable bariconDrawable;

	/**
	 * Sentinel resource id: the resource setters skip it, so combined setters can change
	 * visibility while keeping the current image.
	 */
	protected int NULLNUMBER = 5566;
	
	public _Fan_Item(Context context) {
		super(context);
		init(null, 0);
	}
	public _Fan_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	public _Fan_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@TargetApi(16)
	private void init(AttributeSet attrs, int defStyle) 
	{
		// Attributes come from the _Fan_Light_Item styleable; the one-argument constructor passes
		// null attrs and defStyle 0.
		final TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable._Fan_Light_Item, defStyle, 0);
		// Inflation must come before the findViewById calls because every child view comes from
		// this layout.
		inflate(getContext(), R.layout.fan_item, this);
		
		rel_itemInfoBody = (RelativeLayout)findViewById(R.id.itemInfoBody);
		img = (ImageView)findViewById(R.id.img);
		img_refresh = (ImageView)findViewById(R.id.img_refresh);
		img_connectStatus = (ImageView)findViewById(R.id.img_connectionStatus);
		cbx = (CheckBox)findViewById(R.id.cbx);
		textPowerFan = (TextView)findViewById(R.id.text_power_fan);
		textPowerLight = (TextView)findViewById(R.id.text_power_light);
		txtTitle = (TextView)findViewById(R.id.title);
		txtStatus = (TextView)findViewById(R.id.status);
		txtInfo = (TextView)findViewById(R.id.info);
		img_more = (ImageView)findViewById(R.id.img_more);
		
		// indices into the _Fan_Light_Item styleable
		if( a.hasValue(4) )
		{
			// Index 4 also feeds cbxDrawable below, so one attribute sets both the icon image and
			// the checkbox background.
			iconDrawable = a.getDrawable(4);
			// The callback lets the drawable invalidate this view when its state or animation
			// changes.
			iconDrawable.setCallback(this);			
		}
		if( a.hasValue(5) )
		{
			connectionDrawable = a.getDrawable(5);
			connectionDrawable.setCallback(this);			
		}
		if( a.hasValue(4) )
		{
			cbxDrawable = a.getDrawable(4);
			cbxDrawable.setCallback(this);
		}
		if( a.hasValue(8) )
		{
			powerFanDrawable = a.getDrawable(8);
			powerFanDrawable.setCallback(this);
		}
		if( a.hasValue(7) )
		{
			powerLightDrawable = a.getDrawable(7);
			powerLightDrawable.setCallback(this);
		}
		// getString returns null for a missing attribute; null strings are skipped below, so the
		// layout's own text stays.
		titleString = a.getString(9);
		statusString = a.getString(10);
		infoString = a.getString(11);
		
		if( a.hasValue(13) )
		{
			moreDrawable = a.getDrawable(13);
			moreDrawable.setCallback(this);
		}
		if( a.hasValue(12) )
		{
			lineUbackground = a.getDrawable(12);
			lineUbackground.setCallback(this);
		}
		if( a.hasValue(14) )
		{
			bariconDrawable = a.getDrawable(14);
			bariconDrawable.setCallback(this);
		}



		if(iconDrawable != null)
			img.setImageDrawable(iconDrawable);
		
		if(connectionDrawable != null)
			img_connectStatus.setBackground(connectionDrawable);
		
		if(cbxDrawable != null)
			cbx.setBackground(cbxDrawable);
		
		if(powerFanDrawable != null)
		{
			// setCompoundDrawables uses the bounds as given, so they are set to the drawable's
			// minimum size first; the drawable goes above the text.
			powerFanDrawable.setBounds(0, 0, powerFanDrawable.getMinimumWidth(), powerFanDrawable.getMinimumHeight());       
			textPowerFan.setCompoundDrawables(null, powerFanDrawable, null, null); 
		}

		if(powerLightDrawable != null)
		{
			powerLightDrawable.setBounds(0, 0, powerLightDrawable.getMinimumWidth(), powerLightDrawable.getMinimumHeight());       
			textPowerLight.setCompoundDrawables(null, powerLightDrawable, null, null);
		}

		if(titleString != null)
			txtTitle.setText(titleString);
		
		if(statusString != null)
			txtStatus.setText(statusString);
		
		if(infoString != null)
			txtInfo.setText(infoString);
		
		if(moreDrawable != null)
			img_more.setBackground(moreDrawable);
		
		// The TypedArray is recycled only after every attribute has been read and applied; it must
		// not be touched afterwards.
		a.recycle();
	}





	//itemInfoBody
	protected void setItemInfoBodyOnClickListener(View.OnClickListener onclickListener) 
	{
		// Click and touch listeners go on the inner info body, not on the whole row.
		if( rel_itemInfoBody != null)
		{
			rel_itemInfoBody.setOnClickListener(onclickListener);
		}
	}
	protected void setItemInfoBodyOnTouchListener(View.OnTouchListener onTouchListener) 
	{
		if( rel_itemInfoBody != null)
		{
			rel_itemInfoBody.setOnTouchListener(onTouchListener);
		}
	}
	
	
	//img
	protected void setIconShow(boolean bShow) 
	{
		if(img != null)
			img.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}
	protected void setIconResources(int resid) 
	{
		if( img != null && resid != NULLNUMBER)
			img.setImageResource(resid);
	}
	/**
	 * Visibility is applied before the resource; passing NULLNUMBER changes visibility only.
	 */
	protected void setIconShowResources(boolean bShow, int resid) 
	{
		setIconShow(bShow);
		setIconResources(resid);
	}
	
	//img_connectStatus
	protected void setConnectionShow(boolean bShow) 
	{
		if(img_connectStatus != null)
			img_connectStatus.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}
	protected void setConnectionResources(int resid) 
	{
		// The connection indicator is set as a background, not as the image source, matching how
		// init applies it.
		if( img_connectStatus != null && resid != NULLNUMBER)
			img_connectStatus.setBackgroundResource(resid);
	}
	protected void setConnectionShowResources(boolean bShow, int resid) 
	{
		setConnectionShow(bShow);
		setConnectionResources(resid);
	}
	
	
	
	//img_cbx
	protected void setCbxShow(boolean bShow) 
	{
		if(cbx != null)
			cbx.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);

	}
	protected void setCbxResources(int resid) 
	{
		if( cbx != null && resid != NULLNUMBER)
			cbx.setBackgroundResource(resid);
	}
	protected void setCbxChecked(boolean isChecked) 
	{
		// Changing the checked state fires any listener set through setCbxOnCheckedChangeListener.
		if( cbx != null )
			cbx.setChecked(isChecked);
	}
	protected void setCbxOnCheckedChangeListener( CompoundButton.OnCheckedChangeListener onCheckedChangeListener) 
	{
		if( cbx != null )
			cbx.setOnCheckedChangeListener(onCheckedChangeListener);
		
	}
	protected void setCbxOnTouchListener(View.OnTouchListener onTouchListener) 
	{
		if( cbx != null )
			cbx.setOnTouchListener(onTouchListener);
	}
	
	protected void setCbxShowResources(boolean bShow, int resid)
	{
		setCbxShow(bShow);
		setCbxResources(resid);
	}


	protected void setFanShow(boolean bShow)
	{
		if(textPowerFan != null)
			textPowerFan.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}

	protected void setLightShow(boolean bShow)
	{
		if(textPowerLight != null)
			textPowerLight.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}


	/**
	 * Despite the "Img" names, these power controls are TextViews whose icon is a top compound
	 * drawable.
	 */
	protected void setImgPowerLightOnClickListener(View.OnClickListener onclickListener)
	{
		if( textPowerLight != null )
			textPowerLight.setOnClickListener(onclickListener);
	}
	
	protected void setImgPowerFanOnClickListener(View.OnClickListener onclickListener)
	{
		if( textPowerFan != null)
			textPowerFan.setOnClickListener(onclickListener);
	}

	protected void setImgPowerLightBackgroundResource(int resid)
	{
		if( textPowerLight != null && resid != NULLNUMBER)
		{
			// The new drawable gets its minimum-size bounds and replaces the top compound
			// drawable, which also clears any left, right or bottom ones.
			Drawable d = getResources().getDrawable(resid);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			textPowerLight.setCompoundDrawables(null, d, null, null);
		}
	}
	
	protected void setImgPowerFanBackgroundResource(int resid)
	{
		if( textPowerFan != null && resid != NULLNUMBER)
		{
			Drawable d = getResources().getDrawable(resid);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			textPowerFan.setCompoundDrawables(null, d, null, null);
		}
	}


	//img_refresh
	protected void setImgRefreshShow(boolean bShow) 
	{
		if(img_refresh != null)
			img_refresh.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}
	protected void setImgRefreshOnClickListener(View.OnClickListener onclickListener)
	{
		// A null listener is ignored, so this method cannot remove a refresh listener that is
		// already set.
		if( img_refresh != null)
			if (onclickListener != null)
				img_refresh.setOnClickListener(onclickListener);
	}	
	protected void setImgRefreshBackgroundResource(int resid) 
	{
		if( img_refresh != null && resid != NULLNUMBER)
			img_refresh.setBackgroundResource(resid);
	}
	

	
	
	
	//TextView
	protected void setTitleString(String title) 
	{
		// Unlike init, these text setters pass null straight to the TextView.
		if(txtTitle != null)
			txtTitle.setText(title);
	}
	protected void setStatusString(String status) 
	{
		if(txtStatus != null)
			txtStatus.setText(status);
	}
	protected void setInfoString(String info) 
	{
		if(txtInfo != null)
			txtInfo.setText(info);
	}
	
	/**
	 * Sets all three texts in order: title, status, then info.
	 */
	protected void setTitleStatusInfoString(String title, String status, String info) 
	{
		setTitleString(title);
		setStatusString(status);		
		setInfoString(info);
	}
	

	//img_more
	protected void setImgMoreShow(boolean bShow) 
	{
		if(img_more != null)
			img_more.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
	}


	/**
	 * Gives direct access to the icon view, outside the protected setters and their null and
	 * sentinel checks.
	 */
	public ImageView getImg(){
		return img;
	}
}

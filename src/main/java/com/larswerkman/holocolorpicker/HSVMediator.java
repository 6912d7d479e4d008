/*
 * Keeps one HSV color in sync across a hue wheel, a saturation bar and a brightness seek bar, and
 * sends user changes to an Accessory as commands. The constructor loads all three widgets from a
 * starting color and registers itself as their listener. setColor and setColorUI push values back
 * into the widgets. The listener callbacks update the shared hsv array and send hue, saturation or
 * brightness to the accessory.
 */
package com.larswerkman.holocolorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.tutk.smarthome.dev.Accessory.Accessory;

public class HSVMediator implements ColorPicker.OnColorChangedListener,SeekBar.OnSeekBarChangeListener, SaturationBar.OnSaturationChangedListener{

	private ColorPicker hue;
	private SaturationBar saturation;
	private SeekBar value;
	private Accessory accessory;

	/**
	 * Holds the shared hue (0–360), saturation (0–1) and value (0–1); getColor builds the color
	 * from these three values.
	 */
	private float[] hsv = new float[3];


	public HSVMediator(ColorPicker hue, SaturationBar saturation, SeekBar value,int initcol,Accessory acc) {
		Color.colorToHSV(initcol,hsv);
		this.hue = hue;
		this.hue.setHue(hsv[0]);
		this.hue.setResultColor(initcol);

		this.saturation = saturation;
		this.saturation.setSaturation(hsv[1]);

		this.value = value;
		// Brightness is stored on the seek bar as 0–100, so a value of 0.5 gives progress 50.
		this.value.setProgress(Math.round(hsv[2] * 100f));

		this.accessory = acc;

		this.hue.setOnColorChangedListener(this);
		this.saturation.setOnSaturationChangedListener(this);
		this.value.setOnSeekBarChangeListener(this);



	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		if (this.hue != null) {
			this.hue.setHue(hsv[0]);
			this.hue.setResultColor(color);
		}

		if (this.saturation != null) {
			this.saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0],1,1}));
			this.saturation.setSaturation(hsv[1]);
		}

		if (this.value != null) {
			this.value.setProgress(Math.round(hsv[2] * 100f));
		}
	}

	/**
	 * Reads the hue from the accessory's color, but saturation and brightness from its separate
	 * 0–100 fields. A saturation of 40 becomes hsv[1] = 0.4. Brightness goes straight to the seek
	 * bar without entering hsv.
	 */
	public void setColorUI(Accessory acc)throws NoSuchMethodException {
		int tempColor;

		if (this.hue != null) {
			tempColor = acc.getColor();
			float [] tempHsv = new float[3];
			Color.colorToHSV(tempColor,tempHsv);
			hsv[0] = tempHsv[0];

			this.hue.setHue(hsv[0]);
			this.hue.setResultColor(Color.HSVToColor(hsv));
		}

		if (this.saturation != null) {
			hsv[1] = acc.getSaturation()/100f;

			this.saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0],1,1}));
			this.saturation.setSaturation(hsv[1]);
		}

		tempColor = acc.getBrightness();
		if (this.value != null) {
			this.value.setProgress(tempColor);
		}
	}

	public void setCircleColor(int color){
		hue.setCircleColor(color);
	}
	@Override
	public void onColorSendCmd(int color){
		// Only the hue of the picked color is kept, so the saturation and value already in hsv
		// stay as they are.
		float[] tempHsv = new float[3];
		Color.colorToHSV(color, tempHsv);
		hsv[0] = tempHsv[0];
		if (this.saturation != null) {
			this.saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0],1,1}));
		}

		try {
			if (accessory != null) {
				accessory.setColor(color);
				accessory.sendEditColor();
			}
		}catch (NoSuchMethodException ex){
			ex.printStackTrace();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Brightness is sent once, when the thumb is released, not on each progress change.
		try{
			if (accessory != null)
				accessory.sendChangeBrightness(seekBar.getProgress());
		}catch (NoSuchMethodException ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onSaturationPointer(int saturation, int touchedFinished) {

		try{
			// Compares on the 0–100 scale so the result color is redrawn only on a real change;
			// the command is sent either way.
			if(saturation != Math.round(hsv[1]*100)){
				hsv[1] = saturation / 100f;
				if (this.hue != null) {
					this.hue.setResultColor(Color.HSVToColor(hsv));
				}

			}

			if(accessory!=null)
				accessory.sendChangeColorSaturation(saturation);
		}
		catch (NoSuchMethodException ex){
			ex.printStackTrace();
		}
	}

}

/*
 * Inflates title_bar into itself and keeps four of its child views, which callers then show, hide
 * and fill. setCommonTitle sets all four visibilities in one call, in the order left, title,
 * progress, right. The button setters change either the background image or the text, so a button
 * can show both at once. Click listeners are attached directly to the inner buttons.
 */
package com.quamera.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.ipc.R;

/** A screen's title bar: left button, title, a progress indicator and right button. */
public class TitleBarView extends LinearLayout {
	private final Button btnLeft;
	private final Button btnRight;
	private final TextView titleText;
	private final View progress;

	public TitleBarView(Context context) {
		this(context, null);
	}

	/**
	 * Both constructors end here. The inflated layout must contain all four ids; otherwise a field
	 * is null and its setters throw.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFF5F5F5);
		LayoutInflater.from(context).inflate(R.layout.title_bar, this);
		btnLeft = findViewById(R.id.title_btn_left);
		btnRight = findViewById(R.id.title_btn_right);
		titleText = findViewById(R.id.title_text);
		progress = findViewById(R.id.title_progress);
	}

	public void setCommonTitle(int leftVisibility, int titleVisibility, int progressVisibility, int rightVisibility) {
		btnLeft.setVisibility(leftVisibility);
		titleText.setVisibility(titleVisibility);
		progress.setVisibility(progressVisibility);
		btnRight.setVisibility(rightVisibility);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextStr(String text) {
		titleText.setText(text);
	}

	/**
	 * Moves the bar's content down by top pixels and keeps the other three paddings.
	 */
	public void setTitleTopMaging(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	public Button getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	public void setBtnLeftImage(int resId) {
		btnLeft.setBackgroundResource(resId);
	}

	public void setBtnLeftImageGone() {
		// Only the image is removed; the button stays visible and clickable.
		btnLeft.setBackground(null);
	}

	public void setBtnLeft(int resId) {
		btnLeft.setText(resId);
	}

	public void setBtnLeft(String text) {
		btnLeft.setText(text);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightImage(int resId) {
		btnRight.setBackgroundResource(resId);
	}

	/** Clears the right button's image and text. */
	public void setBtnRightEmpty() {
		// Visibility is left unchanged, so the empty button still takes space and still receives
		// clicks.
		btnRight.setBackground(null);
		btnRight.setText("");
	}

	public void setBtnRight(int resId) {
		btnRight.setText(resId);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}
}

// Small replacement for the colour-picker dialog the reader settings call (no registry serves it
// under this package): an AlertDialog built in code with a preview and red, green and blue
// SeekBars (0..255). OK hands the chosen colour to onOk; Cancel, Back or a tap outside call
// onCancel. The alpha of the given colour is kept.
package com.evvador.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog mDialog;
	private final OnAmbilWarnaListener mListener;
	private final View mPreview;
	private final SeekBar[] mBars = new SeekBar[3];
	private final int mAlpha;

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
		mListener = listener;
		mAlpha = Color.alpha(color);

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		mPreview = new View(context);
		layout.addView(mPreview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		String[] labels = { "R", "G", "B" };
		// Here the colour is picked with red, green and blue bars, where the library's dialog uses
		// a hue bar and a saturation-value square.
		int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
		SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mPreview.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		for (int i = 0; i < 3; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, pad / 2, 0, 0);

			TextView label = new TextView(context);
			label.setText(labels[i]);
			label.setMinWidth((int) (24 * density));
			row.addView(label);

			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			mBars[i].setProgress(values[i]);
			mBars[i].setOnSeekBarChangeListener(change);
			row.addView(mBars[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			layout.addView(row);
		}
		mPreview.setBackgroundColor(getColor());

		mDialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onOk(AmbilWarnaDialog.this, getColor());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onCancel(AmbilWarnaDialog.this);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mListener != null) {
							mListener.onCancel(AmbilWarnaDialog.this);
						}
					}
				})
				.create();
	}

	private int getColor() {
		return Color.argb(mAlpha, mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
	}

	public void show() {
		mDialog.show();
	}
}

package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;

/**
 * Loading view.
 */
public class RctLoadingView extends LinearLayout {

	private ImageView loadingImage;
	/**
	 * The constructor's context, kept for setImageView's resource lookups.
	 */
	private Context context;

	public RctLoadingView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Nothing here hides the view, so it is visible from construction unless a caller hides it.
	 */
	private void initView(Context context) {
		this.context = context;
		// Being clickable, this view consumes touches, so views underneath it get no clicks while
		// loading is shown.
		setClickable(true);
		View.inflate(context, R.layout.view_loading_rct, this);
		loadingImage = (ImageView) findViewById(R.id.iv_view_loading);
	}

	/**
	 * Start rotating animation of loading view.
	 */
	public void startAnimation() {
		// An overload with no arguments, separate from View.startAnimation(Animation).
		AppUtil.startLoadingAnimation(loadingImage, getContext());
		// The view becomes visible only after the animation has started.
		this.setVisibility(VISIBLE);
	}

	/**
	 * Set loading image drawable.
	 * @param isBig true for the large loading drawable, false for the small one
	 */
	public void setImageView(boolean isBig) {
		if (isBig) {
			// Picks one of two loading drawables; the context is the one passed to the
			// constructor.
			loadingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loading));
		} else {
			loadingImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loading_small));
		}
	}
}

/*
 * Shows a list of catalog image links one page at a time, with a button that cycles through them
 * and pinch-zoom and drag on the image. onCreate reads the links, dates and banner link from the
 * arguments and builds both gesture detectors. onViewCreated binds the views and shows the first
 * page, so the arguments must hold at least one link before the view appears. Touches on the image
 * feed the scale detector, whose listener multiplies mScaleFactor and rescales the image, and the
 * gesture detector, whose scroll moves the touched view. onScroll clamps that movement to the
 * zoomed image's overhang past the screen, and it is re-run with zero distance after each scale
 * step.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

public class CatalogView extends BaseFragment
		implements View.OnClickListener,
		View.OnTouchListener,
		ScaleGestureDetector.OnScaleGestureListener, AppConstants {
	
	private View view;
	private String ad_url;
	private String shop_weblink = "";
    private String[] catalog_links, catalog_dates;
    private String bannerURL = "http://www.carrepair.example";
	AppSession appSession;
	Context context;
    private String shop_id;
	Utilities utilities;
    private TextView tvPage, tvDate;
	/**
	 * count is both the 1-based page number on screen and the index of the next link to show;
	 * initView leaves it at 1 after showing index 0.
	 */
	private int count = 0;
    private Button catButton;
    private ImageView ivAdBanner;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * Set between onScaleBegin and onScaleEnd; while it is set, onScroll keeps the current
     * translation and only clamps it.
     */
    private boolean inScale;
    Matrix matrix = new Matrix();
    /**
     * Running zoom, kept at 1.0 or more by ScaleListener; onScroll reads it to size the pan
     * limits.
     */
    private float mScaleFactor = 1.0f;

    static String lastDate = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.catalog, container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			if(args.containsKey("catalog_links"))
			    catalog_links = args.getStringArray("catalog_links");

            if(args.containsKey("catalog_dates"))
			    catalog_dates = args.getStringArray("catalog_dates");

            if(args.containsKey("shop_id"))
			    shop_id = args.getString("shop_id");
			if (args.containsKey("banner_ad_url")) {
				ad_url = args.getString("banner_ad_url");
			}

			// A missing or empty banner argument keeps the default value in bannerURL.
			if (!(ad_url == null) && !ad_url.equals("")){
				bannerURL = ad_url;
			}
		}

        // The gesture listener forwards only scroll events, which become the pan in onScroll;
        // pinch events go through ScaleListener instead.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return CatalogView.this.onScroll(e1, e2, distanceX, distanceY);
            }
        });
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());

        initToolbar();

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();

        initView(view);
    }

    private void initView(View view){
        tvPage = (TextView)view.findViewById(R.id.tv_page);
        tvDate = (TextView)view.findViewById(R.id.tv_date);
        catButton = (Button)view.findViewById(R.id.bt_catalog);
        ivAdBanner = (ImageView)view.findViewById(R.id.iv_weblink);

        // Needs catalog_links to be non-null and non-empty, and catalog_dates to have at least as
        // many entries as the pages that get shown.
        shop_weblink = catalog_links[0];
        // The extension test is a substring match anywhere in the link. When the first link fails
        // it, no listeners are attached, so the button and zooming stay inactive.
        if (shop_weblink.contains("png") || shop_weblink.contains("jpg") || shop_weblink.contains("jpeg")) {
            Picasso.with(context).load(shop_weblink).into(ivAdBanner);
            count ++;
            tvPage.setText(String.valueOf(count));
            tvDate.setText(catalog_dates[0]);

            catButton.setOnClickListener(this);
            ivAdBanner.setOnTouchListener(this);
        }
    }

    private void initToolbar(){
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Back Button");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_catalog:
                // Wraps after the last page. With three links, count goes 1, 2, 3 on successive
                // pages, then resets to 0, shows index 0 and becomes 1 again.
                if (count >= catalog_links.length) count = 0;
                    // The date is set before the extension check, so a link that fails the check
                    // still changes the date and advances count, but leaves the image and page
                    // number as they were.
                    tvDate.setText(catalog_dates[count]);
                    shop_weblink = catalog_links[count++];
                    if (shop_weblink.contains("png") || shop_weblink.contains("jpg") || shop_weblink.contains("jpeg")) {
                    Picasso.with(context).load(shop_weblink).into(ivAdBanner);
                    tvPage.setText(String.valueOf(count));
                }
                break;
        }
    }
	
	public void nextCatalog(View v){
	}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Kept so that onScroll, which is also called from the scale callbacks, knows which view
        // to move.
        this.view = view;
        scaleGestureDetector.onTouchEvent(event);
        // Screen coordinates: the view moves under the finger, so its own would shrink each step.
        MotionEvent screenEvent = MotionEvent.obtain(event);
        screenEvent.setLocation(event.getRawX(), event.getRawY());
        gestureDetector.onTouchEvent(screenEvent);
        screenEvent.recycle();
        // Returns false while a pinch is in progress, so those events are not consumed here.
        return !scaleGestureDetector.isInProgress();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScaleFactor = scaleGestureDetector.getScaleFactor();
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        inScale = true;
        return true;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        // Starts from the current translation. The scroll distances are the previous position
        // minus the current one, so subtracting them makes the view follow the finger.
        float x = view.getTranslationX();
        float y = view.getTranslationY();

        if (!inScale) {
            x = x - distanceX;
            y = y - distanceY;
        }

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The allowed offset on each side is half of how far the zoomed view exceeds the screen.
        // For a 1080-pixel-wide view on a 1080-pixel screen at scale 1.5, limitX is (1620 - 1080)
        // / 2 = 270, so x stays within -270..270. At scale 1.0 the limit is 0 and no panning is
        // possible.
        float limitX = Math.max(0f, ((view.getWidth() * mScaleFactor) - size.x) / 2);
        float limitY = Math.max(0f, ((view.getHeight() * mScaleFactor) - size.y) / 2);

        if (x > limitX) {
            x = limitX;
        } else if (x < -limitX) {
            x = -limitX;
        }

        if (y > limitY) {
            y = limitY;
        } else if (y < -limitY) {
            y = -limitY;
        }

        view.setTranslationX(x);
        view.setTranslationY(y);

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        inScale = false;
        // Re-clamps with zero distance once panning is allowed again.
        onScroll(null, null, 0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Delegating to the fragment keeps inScale set for the whole pinch.
            return CatalogView.this.onScaleBegin(scaleGestureDetector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            CatalogView.this.onScaleEnd(scaleGestureDetector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The factor accumulates across events. It is kept at 1.0 or more, and the scale applied
            // to the view is truncated to two decimals, e.g. 1.2379 becomes 1.23.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            // Don't let the object get smaller than its original size.
            mScaleFactor = (mScaleFactor < 1.0f ? 1.0f : mScaleFactor);
            float shownScale = ((int) (mScaleFactor * 100)) / 100f;

            ivAdBanner.setScaleX(shownScale);
            ivAdBanner.setScaleY(shownScale);

            // Re-clamps the translation for the new scale, so zooming back out pulls the image
            // inside the smaller limits.
            onScroll(null, null, 0, 0);

            return true;
        }
    }
}

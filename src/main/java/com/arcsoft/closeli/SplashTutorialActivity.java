/*
 * Shows a swipeable tutorial before login. The IPC edition gets two cloud pages and other builds
 * get four normal pages. The chosen views go to TutorialPagerAdapter and their backgrounds to
 * SplashTutorialBackgroundView, which is told the scroll position as the pages move. Opening the
 * screen records in the GeneralInfo preferences that the tutorial should no longer show
 * automatically. The start button on the last page opens DHLoginActivity and finishes this
 * activity. The init method has to run before the adapter and background view are set, because
 * both receive the arrays it fills.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.SplashTutorialBackgroundView;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.viewpagerindicator.CirclePageIndicator;
import com.pixplus.aws.R;

public class SplashTutorialActivity extends BaseActivity {
	private ViewPager viewPager;
	private SplashTutorialBackgroundView backgroundView;

	private Button startButton;
	/**
	 * Static, and read when each instance's array fields are created, so a change would resize the
	 * arrays only for activities created afterwards.
	 */
	private static int pageCount = 4;
	private RadioButton[] radioButtons = new RadioButton[pageCount];
	private Drawable[] pageBackgrounds = new Drawable[pageCount];
	private View[] pageViews = new View[pageCount];
	private int cloudPageCount = 2;
	private Drawable[] cloudBackgrounds = new Drawable[cloudPageCount];
	private View[] cloudViews = new View[cloudPageCount];
	CirclePageIndicator indicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait when TimeUtils prefers it for this device, otherwise sensor-driven landscape.
		if(TimeUtils.isPortraitPreferred(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		setContentView(R.layout.splash_tutorial_activity);

		{
			// The flag is cleared on every visit, so the tutorial does not open by itself again.
			PrefsHelper.get(getApplicationContext(), "GeneralInfo")
					.putBoolean(".ShowTutorialAuto", false)
					.commit();
		}
		viewPager = (ViewPager) findViewById(R.id.splash_tutorial_activity_viewpager);
		backgroundView = (SplashTutorialBackgroundView) findViewById(R.id.splash_tutorial_activity_backgroundview);
		
		// The same isIpcEdition check chooses both the page set here and the indicator colours
		// below.
		if(AppConfig.isIpcEdition) {
			initCloudPages();
			backgroundView.setDrawables(cloudBackgrounds);
			viewPager.setAdapter(new TutorialPagerAdapter(cloudViews));
			// An offscreen limit equal to the page count keeps every page instantiated, so each
			// view object is added to the pager only once.
			viewPager.setOffscreenPageLimit(cloudPageCount);
		} else {
			initNormalPages();
			backgroundView.setDrawables(pageBackgrounds);
			viewPager.setAdapter(new TutorialPagerAdapter(pageViews));
			viewPager.setOffscreenPageLimit(pageCount);
		}
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the index of the left-hand page and positionOffset the fraction
				// scrolled toward the next one. Halfway from page 1 to page 2, for example, gives
				// position 1 and degree 0.5.
				backgroundView.setPosition(position);
				backgroundView.setDegree(positionOffset);
				backgroundView.invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		indicator = (CirclePageIndicator)findViewById(R.id.splash_tutorial_activity_indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(pageListener);
		if(AppConfig.isIpcEdition) {
			indicator.setFillColor(getResources().getColor(R.color.theme_txt_sub));
			indicator.setStrokeWidth(0.5f);
			indicator.setStrokeColor(getResources().getColor(R.color.theme_txt_sub));
		}

		// startButton is set by whichever init method ran. It stays null if that page's layout
		// lacks the button id.
		if(startButton !=null){
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(SplashTutorialActivity.this, DHLoginActivity.class);
					// CLEAR_TOP removes any activities above an existing DHLoginActivity instance,
					// and finish drops the tutorial from the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
		}
	}

	/**
	 * Serves a fixed array of views that are already inflated. instantiateItem returns the view
	 * itself as the page key, which is what isViewFromObject compares. A view must be detached
	 * before it is added again, or the container rejects it.
	 */
	public class TutorialPagerAdapter extends PagerAdapter{
		private View[] views;
		public TutorialPagerAdapter(View[] views) {
			this.views = views;
		}
		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container,int position) {
			container.addView(views[position]);
			return views[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}

	/**
	 * Fills index 0 to 3 in swipe order. The fourth layout holds the start button.
	 */
	public void initNormalPages(){
		pageBackgrounds[0] = getResources().getDrawable(R.drawable.bg_splash_tutorial_first);
		pageBackgrounds[1] = getResources().getDrawable(R.drawable.bg_splash_tutorial_second);
		pageBackgrounds[2] = getResources().getDrawable(R.drawable.bg_splash_tutorial_third);
		pageBackgrounds[3] = getResources().getDrawable(R.drawable.bg_splash_tutorial_forth);



		View firstView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_first, null);
		View secondView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_second, null);
		View thirdView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_third, null);

		View forthView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_forth, null);
		startButton = (Button) forthView.findViewById(R.id.splash_tutorial_fragment_forth_btn_start);

		pageViews[0] = firstView;
		pageViews[1] = secondView;
		pageViews[2] = thirdView;
		pageViews[3] = forthView;
	}

	/**
	 * Both pages use a plain white colour drawable as their background. The second page holds the
	 * start button.
	 */
	public void initCloudPages() {
		cloudBackgrounds[0] = getResources().getDrawable(R.color.clr_white);
		cloudBackgrounds[1] = getResources().getDrawable(R.color.clr_white);

		View fishEyeView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_fisheye, null);
		View cloudPackageView = getLayoutInflater().inflate(R.layout.splash_tutorial_fragment_cloud_package, null);
		startButton = (Button) cloudPackageView.findViewById(R.id.splash_tutorial_fragment_cloud_package_start);

		cloudViews[0] = fishEyeView;
		cloudViews[1] = cloudPackageView;
	}

}

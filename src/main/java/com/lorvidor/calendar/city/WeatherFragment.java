/*
 * Shows one city's weather in a pull-to-refresh list, decides when to fetch new data, and shakes
 * an ad image on a timer. newInstance stores the City in the arguments, and the fragment reads it
 * from there when it needs it. onCreateView inflates the view once and posts loadRunnable;
 * setUserVisibleHint posts it again 500 ms later. loadIfNeeded then calls refresh, which runs
 * RefreshTask: it fetches remote weather when the data is stale or the refresh is forced, and
 * otherwise falls back to the city's stored JSON. The task's hooks call onRefreshState, which
 * shows or hides the spinner through handler, and a successful fetch writes the JSON and its time
 * to CityDao, which the staleness check reads back.
 */
package com.lorvidor.calendar.city;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dimension.calendar.R;
import com.lorvidor.calendar.MainActivity;
import com.lorvidor.calendar.ad.AdConfig;
import com.lorvidor.calendar.ad.WebViewActivity;
import com.lorvidor.calendar.data.City;
import com.lorvidor.calendar.data.CityDao;
import com.lorvidor.calendar.data.WeatherInfo;
import com.lorvidor.calendar.util.AsyncLoadTask;
import com.lorvidor.calendar.util.NetworkUtils;
import com.lorvidor.calendar.util.StateManager;
import com.lorvidor.calendar.util.TaskCallback;
import com.lorvidor.calendar.util.WeatherAdapter;
import com.lorvidor.calendar.util.WeatherApi;
import com.lorvidor.calendar.util.WeatherException;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class WeatherFragment extends Fragment implements TaskCallback,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * onRefreshState has branches for prepare, success, canceled, falid and finished; none has no
	 * branch there, so passing it does nothing.
	 */
	protected enum RefreshState {
		none, prepare, falid, success, finished, canceled
	};

	private WeatherAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private TextView weatherDescription;
	private TextView tempHighLow;
	private TextView tempWind, humidity, temperature;
	private CityDao database;
	private MainActivity activity;
	private View rootView;
	private View headerView;
	private City city;
	private StateManager stateManager;
	/**
	 * Every spinner and load runnable goes through this one Handler, so removeCallbacks can drop a
	 * pending copy before a new one is posted.
	 */
	private Handler handler = new Handler();
	/**
	 * userVisible gates shouldRefresh, viewCreated gates loadIfNeeded, and refreshed turns true
	 * after the first weather is shown, so later visits reload only when the data is stale.
	 */
	private boolean userVisible = false;// 页面是否可见
	private boolean viewCreated = false;
	private boolean refreshed = false;

	ImageView cleanAdImage;
	/**
	 * animHandler is created in setupView; the heartbeat thread sends its messages here.
	 */
	Handler animHandler;
	Thread heartbeat;

	public WeatherFragment() {

	}

	/**
	 * 播放图片动画效果(广告)
	 * 
	 * @param tarV : 目标View
	 * @param sx1, sx2 : 动画分开放大缩小值
	 * @param r : 左右转动的角度 r
	 * @param ms : 动画时长
	 */
	private void playShakeAnimation(View tarV, float sx1, float sx2, float r,
			long ms) {
		// A null target makes the call do nothing.
		if (tarV == null) {
			return;
		}
		// Both scale axes go 1 → sx1 at a quarter → sx2, held from half to three quarters → 1.
		// With setupView's 0.8 and 1.0, the image shrinks to 80% and is back to full size by the
		// halfway point.
		PropertyValuesHolder p1 = PropertyValuesHolder.ofKeyframe(
				View.SCALE_X,
				Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.25f, sx1),
				Keyframe.ofFloat(0.5f, sx2), Keyframe.ofFloat(0.75f, sx2),
				Keyframe.ofFloat(1.0f, 1));
		PropertyValuesHolder p2 = PropertyValuesHolder.ofKeyframe(
				View.SCALE_Y,
				Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.25f, sx1),
				Keyframe.ofFloat(0.5f, sx2), Keyframe.ofFloat(0.75f, sx2),
				Keyframe.ofFloat(1.0f, 1));
		// The rotation flips between -r and r every tenth of the duration and starts and ends at
		// 0; with r = 1.1 and 1300 ms, each swing lasts 130 ms.
		PropertyValuesHolder p3 = PropertyValuesHolder.ofKeyframe(View.ROTATION,
				Keyframe.ofFloat(0, 0.0f), Keyframe.ofFloat(0.1f, -r),
				Keyframe.ofFloat(0.2f, r), Keyframe.ofFloat(0.3f, -r),
				Keyframe.ofFloat(0.4f, r), Keyframe.ofFloat(0.5f, -r),
				Keyframe.ofFloat(0.6f, r), Keyframe.ofFloat(0.7f, -r),
				Keyframe.ofFloat(0.8f, r), Keyframe.ofFloat(0.9f, -r),
				Keyframe.ofFloat(1.0f, 0.0f));
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tarV,
				p1, p2, p3);
		animator.setDuration(ms);
		animator.start();

	}

	/**
	 * Passes the fragment as the TaskCallback, which routes the task to onTaskCallback and so to
	 * stateManager.
	 */
	class RefreshTask extends AsyncLoadTask<Boolean, Void, WeatherInfo> {
		public RefreshTask(String uniqueID) {
			super(uniqueID, WeatherFragment.this);
		}

		/**
		 * isForce[0] is true for a swipe refresh and false for refresh(false). Any exception from
		 * the remote fetch is swallowed, and the city's local JSON is used in its place.
		 */
		@Override
		public WeatherInfo doInBackground(Boolean... isForce)
				throws WeatherException {
			adapter.clear();// 清空之前的数据
			WeatherInfo weatherInfo = null;
			if (shouldRefresh() || isForce[0]) {// 判断是否应该刷新，应该刷新尝试远程刷新。
				try {
					weatherInfo = fetchRemoteWeather();
				} catch (Exception e) {
					// nothing..
				}
				if (weatherInfo == null)
					weatherInfo = loadLocalWeather();
			} else {
				weatherInfo = loadLocalWeather();
			}
			// Whichever branch ran, a null result gets one more try from local data before it is
			// returned.
			if (weatherInfo == null) {
				weatherInfo = loadLocalWeather();
			}
			return weatherInfo;
		}

		@Override
		protected void onError(WeatherException ex) {
			super.onError(ex);
			// Shows the error message in a toast and schedules the spinner to hide.
			onRefreshState(RefreshState.falid, ex.getMessage());
		}

		@Override
		protected void onComplete() {
			super.onComplete();
			onRefreshState(RefreshState.finished, null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onRefreshState(RefreshState.prepare, null);
		}

		@Override
		protected void onSuccess(WeatherInfo data) {
			super.onSuccess(data);
			// The view is filled before the success state is set, so the spinner hides only after
			// the data is in place.
			showWeather(data);
			onRefreshState(RefreshState.success, null);
		}
	}

	/**
	 * Posted from onCreateView and setUserVisibleHint; each post is preceded by removeCallbacks,
	 * so at most one is pending.
	 */
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			loadIfNeeded();
		}
	};

	Runnable showRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			// Checking isRefreshing first avoids setting the spinner state again when it is
			// already showing.
			if (!swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}
	};

	Runnable hideRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	// 展示天气信息接口
	private void showWeather(WeatherInfo info) {
		// 检验空，空就不展示了
		if (info == null) {
			// Null info shows a toast and leaves the views and the refreshed flag unchanged.
			Toast.makeText(activity, "刷新失败...", Toast.LENGTH_SHORT).show();
			return;
		}
		refreshed = true;// 设置刷新标记为true
		Toast.makeText(activity, city.getName() + " 刷新成功...", Toast.LENGTH_SHORT)
				.show();

		weatherDescription.setText(info.getDescription());
		// Only a value with exactly one space is used, taking the part after it; for example "high
		// 12.0℃" gives "12.0℃" and then "12". Any other token count shows "--", so high 12 and low
		// 3 become "温度 12/3℃".
		String[] temps = info.getTempHigh().split(" ");
		String temp1 = "";
		if (temps.length == 2)
			temp1 = temps[1];
		else
			temp1 = "--";
		temps = info.getTempLow().split(" ");
		String temp2 = "";
		if (temps.length == 2)
			temp2 = temps[1];
		else
			temp2 = "--";
		Spannable span = new SpannableString("温度 "
				+ temp1.replace(".0℃", "") + "/" + temp2.replace(".0℃", "") + "℃");
		// Characters 0 to 3 cover the two-character label and its space, which are shown in the
		// accent color.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#d49968")), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tempHighLow.setText(span);
		Spannable span1 = new SpannableString("风向 " + info.getWindDirection()
				+ info.getWindLevel());
		span1.setSpan(new ForegroundColorSpan(Color.parseColor("#d49968")), 0,
				3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tempWind.setText(span1);

		Spannable span2 = new SpannableString("湿度 " + info.getHumidity());
		span2.setSpan(new ForegroundColorSpan(Color.parseColor("#d49968")), 0,
				3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		humidity.setText(span2);
		// Adds to an adapter that doInBackground has just cleared, so the list holds only this
		// result.
		adapter.addData(info);
		temperature.setText(info.getTemperature());
	}

	/**
	 * Returns the stored refreshTime for the postID row, or 0 when there is no row. A 0 makes
	 * shouldRefresh treat the city as stale, because now minus 0 is past both thresholds. The
	 * finally block closes the cursor even when the method returns early.
	 */
	private long getCachedRefreshTime(String postID) {
		Cursor cursor = database.query(new String[] { "refreshTime" },
				"postID=?", new String[] { postID }, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(cursor.getColumnIndex("refreshTime"));
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	/**
	 * The city is read from the arguments set by newInstance the first time it is needed;
	 * loadLocalWeather, fetchRemoteWeather and refresh use the same lazy read.
	 */
	private long getCityRefreshTime() {
		if (city == null) {
			city = this.getArguments().getParcelable("city");
		}
		return getCachedRefreshTime(city.getPostId());
	}

	private void initViews(View rootView) {
		weatherDescription = rootView.findViewById(R.id.weather_description);
		tempHighLow = rootView.findViewById(R.id.temp_high_low);
		tempWind = rootView.findViewById(R.id.temp_fx_fl);
		humidity = rootView.findViewById(R.id.temp_shidu);
		temperature = rootView.findViewById(R.id.temperature);

		rootView.findViewById(R.id.iv_clean_advertisement).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// When ads are off, a click does nothing; with the built-in browser,
						// WebViewActivity gets the URL and title as extras.
						if (!AdConfig.isAdEnabled()) {
							return;
						}
						if (!AdConfig.isExternalBrowser()) {// 内置浏览器
							Intent itt = new Intent(activity,
									WebViewActivity.class);
							itt.putExtra("_url", AdConfig.getAdUrl());
							itt.putExtra("_title", "close");
							startActivity(itt);
							return;
						}

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(AdConfig.getAdUrl());
						intent.setData(content_url);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Looks up the activities that can view the ad URL and takes the first one
						// whose app has FLAG_SYSTEM. If none has it, pos stays 0 and the first
						// match is used. If the list is empty, the intent stays implicit.
						List<ResolveInfo> resolveinfo = activity
								.getPackageManager().queryIntentActivities(
										intent, PackageManager.GET_RESOLVED_FILTER);
						if (resolveinfo.size() > 0) {
							// 查看是否存在系统自带浏览器，存在的话获取包名（packname）和类名（name）；
							int pos = 0; //定位点
							int count = resolveinfo.size();
							for (int i = 0; i < count; i++) {
								String packageName = resolveinfo.get(i).activityInfo.packageName;
								try {
									PackageInfo packageInfo = activity
											.getPackageManager()
											.getPackageInfo(packageName,
													0);
									if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
										pos = i;
										break;
									}
								} catch (PackageManager.NameNotFoundException e) {
									// A package that can't be found is logged and skipped, and the
									// search goes on.
									e.printStackTrace();
								}
							}
							String packageName = resolveinfo.get(pos).activityInfo.packageName;
							String className = resolveinfo.get(pos).activityInfo.name;
							intent.setClassName(packageName, className);
						}
						startActivity(intent);
					}
				});

	}

	private void setupView(View rootView) {

		// handleMessage ignores the message contents; every message triggers one 1300 ms shake of
		// cleanAdImage.
		animHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 在这里调用动画效果；
				playShakeAnimation(cleanAdImage, 0.8F, 1.0F, 1.1F, 1300);
			}
		};

		swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		listView = rootView.findViewById(R.id.drag_list);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.weather_current_condition, null);
		// 广告的处理, 广告图片View
		cleanAdImage = headerView.findViewById(R.id.iv_clean_advertisement);
		if (AdConfig.isCleanAdVisible()) {
			cleanAdImage.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the image's space in the header layout, unlike GONE.
			cleanAdImage.setVisibility(View.INVISIBLE);
		}
		// The false argument makes the header not selectable in the list.
		listView.addHeaderView(headerView, null, false);
		adapter = new WeatherAdapter(getActivity());
		listView.setAdapter(adapter);
		// A new thread starts each time setupView runs, which onCreateView allows only while
		// rootView is null.
		heartbeat = new Thread(new HeartbeatRunnable());
		heartbeat.start();// 广告的处理
		initViews(rootView);
	}

	public class HeartbeatRunnable implements Runnable {// 动画线程
		@Override
		public void run() {
			// It posts one message every 3000 ms until onDestroy interrupts it.
			try {
				// The loop ends only when an interrupt arrives, which makes sleep throw and run
				// returns.
				while (true) {
					Message message = new Message();
					message.what = 1;
					animHandler.sendMessage(message);
					Thread.sleep(3000);
				}

			} catch (InterruptedException e) {
				return;
			}
		}

	}

	/**
	 * Network type 1 allows a refresh after 30 min (1,800,000 ms) and type 2 after 2 h (7,200,000
	 * ms); type 0 or any other value never refreshes. For example, 40 min on type 1 is 2,400,000
	 * ms, which is over the limit, so it refreshes; on type 2 it does not.
	 */
	private boolean shouldRefresh() {
		if (!userVisible) {
			return false;
		}
		int networkType = NetworkUtils.getNetworkType(getActivity());
		if (networkType == 0)
			return false;
		long refreshTime = getCityRefreshTime();
		if (networkType == 1) {
			return System.currentTimeMillis() - refreshTime > 30 * 60 * 1000;
		} else if (networkType == 2) {
			return System.currentTimeMillis() - refreshTime > 2 * 60 * 60 * 1000;
		}
		return false;
	}

	private WeatherInfo loadLocalWeather() throws WeatherException {
		if (city == null) {
			city = this.getArguments().getParcelable("city");
		}
		WeatherInfo weatherInfo = null;
		try {
			// A JSONException is turned into a WeatherException of type resultIllegal.
			weatherInfo = WeatherInfo.fromJson(city.getWeatherInfo());
		} catch (JSONException e) {
			throw new WeatherException(
					WeatherException.ErrorType.resultIllegal.toString());
		}
		return weatherInfo;
	}

	private WeatherInfo fetchRemoteWeather() throws WeatherException,
			JSONException {
		// With no network this throws noneNetwork, which doInBackground catches before falling
		// back to local data.
		if (NetworkUtils.getNetworkType(activity) == 0)
			throw new WeatherException(
					WeatherException.ErrorType.noneNetwork.toString());
		if (city == null) {
			city = this.getArguments().getParcelable("city");
		}
		String cityName = city.getName();
		String postId = city.getPostId();
		String json = WeatherApi.getInstance().fetchWeather(cityName);
		// The response is stored only once it parses, so a malformed or empty one leaves the cache
		// as it was.
		WeatherInfo weatherInfo = WeatherInfo.fromJson(json);
		if (weatherInfo != null)
			saveWeather(postId, json);
		return weatherInfo;
	}

	public void onWeatherShown() {
	}

	public void onWeatherHidden() {
	}

	/**
	 * Every lazy city lookup reads the "city" argument, so instances should be made through this
	 * factory.
	 */
	public static WeatherFragment newInstance(City city) {
		WeatherFragment fragment = new WeatherFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("city", city);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returning false makes onDestroyView keep rootView and the flags, so onCreateView reuses the
	 * same view.
	 */
	protected boolean keepViewOnDestroy() {
		return false;
	}

	/**
	 * The first load after the view is created always calls refresh, but refresh(false) still goes
	 * remote only if shouldRefresh agrees. Later visits return early unless the data is stale.
	 */
	private void loadIfNeeded() {
		if (!viewCreated)
			return;
		if (refreshed) {
			// turning page, check if it need to be refresh;
			if (!shouldRefresh()) {
				return;
			}
		}
		refresh(false);
	}

	public void refresh(boolean isForce) {
		if (city == null) {
			city = this.getArguments().getParcelable("city");
		}
		// The task is keyed by the city's postId and reaches the state manager through onTaskCallback.
		new RefreshTask(city.getPostId())
				.execute(isForce);
	}

	protected void saveWeather(String postId, String weatherInfo) {
		long time = System.currentTimeMillis();
		// A write is skipped only when the current millisecond equals the stored time. update
		// changes only an existing postID row and never inserts one.
		if (time != getCachedRefreshTime(postId)) {
			ContentValues values = new ContentValues();
			values.put("refreshTime", time);
			values.put("pubTime", time);
			values.put("weatherInfo", weatherInfo);
			database.update(values, "postID=?", new String[] { postId });
		}
	}

	protected void onRefreshState(RefreshState state, Serializable arg) {
		// prepare shows the spinner at once. The other handled states hide it after 1000 ms, and
		// removing the pending hide first means success followed by finished leaves only the later
		// hide scheduled.
		if (state == RefreshState.prepare) {
			handler.removeCallbacks(showRefreshRunnable);
			handler.post(showRefreshRunnable);
		} else if (state == RefreshState.success) {
			handler.removeCallbacks(hideRefreshRunnable);
			handler.postDelayed(hideRefreshRunnable, 1000);
		} else if (state == RefreshState.canceled) {
			handler.removeCallbacks(hideRefreshRunnable);
			handler.postDelayed(hideRefreshRunnable, 1000);
		} else if (state == RefreshState.falid) {
			Toast.makeText(activity, "刷新失败..." + arg, Toast.LENGTH_SHORT).show();
			handler.removeCallbacks(hideRefreshRunnable);
			handler.postDelayed(hideRefreshRunnable, 1000);
		} else if (state == RefreshState.finished) {
			handler.removeCallbacks(hideRefreshRunnable);
			handler.postDelayed(hideRefreshRunnable, 1000);
		}
	}

	@Override
	public void onTaskCallback(AsyncLoadTask task) {
		// Registers the task with stateManager, which onSaveInstanceState saves to the bundle and
		// onCreate restores.
		stateManager.addTask(task);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateManager = new StateManager();
		if (savedInstanceState != null) {
			stateManager.restoreState(savedInstanceState);
		}
		// The cast requires a MainActivity host; any other host throws ClassCastException here.
		activity = (MainActivity) getActivity();
		database = new CityDao(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused; it is removed from its old parent, since a
		// view with a parent can't be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.weather_fragment, container,
					false);
			setupView(rootView);
			viewCreated = true;
			refreshed = false;
			handler.removeCallbacks(loadRunnable);
			handler.post(loadRunnable);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view and the flags are cleared only when keepViewOnDestroy returns true.
		if (keepViewOnDestroy()) {
			rootView = null;
			userVisible = false;
			viewCreated = false;
			refreshed = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (heartbeat != null) {
			// The interrupt ends the heartbeat loop.
			heartbeat.interrupt();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so the analytics page span matches the time the
		// fragment is resumed.
		MobclickAgent.onPageEnd("WeatherFragment");

	}

	@Override
	public void onRefresh() {
		// A swipe always forces the remote fetch, skipping the staleness check.
		refresh(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WeatherFragment");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (stateManager != null) {
			stateManager.saveState(outState);
		}
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Becoming visible schedules a load 500 ms later; becoming hidden cancels it, so paging
		// past quickly doesn't start a load.
		if (getUserVisibleHint()) {
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 500);
		} else {
			handler.removeCallbacks(loadRunnable);
		}
	}

}

/*
 * Shows every third-party app except this one with its auto-clean switch. onCreate builds the list
 * view around a shared backing list and starts LoadCleanProgressData, whose background pass reads
 * a process white list from assets, the installed apps and the stored switches from
 * CleanProgressDAO; apps with no stored record get one, switched off when white-listed and on
 * otherwise. onPostExecute swaps the sorted result into the shared list, and onDestroy cancels a
 * task that has not finished.
 */
package com.ralladex.jixiaomi.activity;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.adapter.AutoCleanListAdapter;
import com.ralladex.jixiaomi.bean.AppInfo;
import com.ralladex.jixiaomi.bean.ProcessWhiteBean;
import com.ralladex.jixiaomi.db.CleanProgressDAO;
import com.ralladex.jixiaomi.util.AppInfoTools;
import com.ralladex.jixiaomi.util.InfoTools;
import com.ralladex.jixiaomi.vo.CleanProgressVO;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动清理清单
 * 
 */
public class AutoCleanListActivity extends FragmentActivity {

	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread in
	 * onPostExecute, after which the adapter is notified.
	 */
	private List<AutoCleanListAdapter.AutoCleanBean> list;

	private AutoCleanListAdapter adapter;
	/**
	 * Header row padded 12 dp top and bottom; its text is set only after a non-empty load.
	 */
	private TextView listHeadView;
	private LoadCleanProgressData loadCleanProgressData;
	private CleanProgressDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_clean_list);
		dao = new CleanProgressDAO(this);
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		
		list = new ArrayList<AutoCleanListAdapter.AutoCleanBean>();
		listView = (ListView) findViewById(R.id.listView);
		listHeadView = new TextView(AutoCleanListActivity.this);
		listHeadView.setPadding(0, (int)InfoTools.dip2px(AutoCleanListActivity.this, 12), 0, (int)InfoTools.dip2px(AutoCleanListActivity.this, 12));
		listHeadView.setGravity(Gravity.CENTER);
		listHeadView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		listView.addHeaderView(listHeadView);
		adapter = new AutoCleanListAdapter(AutoCleanListActivity.this, list);
		listView.setAdapter(adapter);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setIndeterminate(false);

		loadCleanProgressData = new LoadCleanProgressData();
		loadCleanProgressData.execute();

	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the background thread, which the interrupt checks in
		// queryAppInfo and doInBackground turn into an early end.
		if (loadCleanProgressData != null && !loadCleanProgressData.isFinish()) {
			loadCleanProgressData.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * 从assets/cm_process_1.filter里读出的列表信息
	 * 
	 * @return
	 */
	private Map<String, ProcessWhiteBean> queryProcessWhiteList() {
		Map<String, ProcessWhiteBean> map = new HashMap<String, ProcessWhiteBean>();
		try {
			InputStream inputStream = this.getAssets().open("cm_process_1.filter");
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// Each line is package=level; a line with no = or more than one is skipped, a
					// later duplicate package replaces the earlier one, and a non-numeric level
					// throws, ending the read with the entries gathered so far.
					if (line.indexOf("=") >= 0) {
						String[] kav = line.split("=");
						if (kav != null && kav.length == 2) {
							ProcessWhiteBean processWhiteBean = new ProcessWhiteBean();
							processWhiteBean.setPackageName(kav[0]);
							processWhiteBean.setLevel(Integer.parseInt(kav[1]));
							map.put(kav[0], processWhiteBean);
						}
					}

				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 查询第三方App信息
	 * 
	 * @return
	 * @throws InterruptedException
	 */

	private List<AppInfo> queryAppInfo() throws InterruptedException {

		List<ApplicationInfo> applicationInfoList = AppInfoTools
				.getThirdApp(getBaseContext());
		List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
		AppInfo appInfo;
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			appInfo = new AppInfo();
			appInfo.setAppLabel(String.valueOf(applicationInfo
					.loadLabel(getPackageManager())));
			appInfo.setPkgName(applicationInfo.packageName);
			mlistAppInfo.add(appInfo);
		}

		return mlistAppInfo;
	}

	private class LoadCleanProgressData extends
			AsyncTask<Void, Void, List<AutoCleanListAdapter.AutoCleanBean>> {

		private volatile boolean isFinish = false;

		public boolean isFinish() {

			// True once onPostExecute or onCancelled has run, or as soon as cancel has been
			// requested.
			return isFinish || isCancelled();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<AutoCleanListAdapter.AutoCleanBean> doInBackground(
				Void... params) {

			Map<String, ProcessWhiteBean> processWhiteBeanList = queryProcessWhiteList();

			// This local list shadows the activity field, so the background thread never touches
			// the list the adapter is showing.
			List<AutoCleanListAdapter.AutoCleanBean> list = new ArrayList<AutoCleanListAdapter.AutoCleanBean>();
			AutoCleanListAdapter.AutoCleanBean bean;
			try {
				List<AppInfo> appInfos = queryAppInfo();
				CleanProgressVO cleanProgressVO;
				Map<String, CleanProgressVO> map = dao.findWithMap();
				int autoCleanSize = 0;
				for (AppInfo appInfo : appInfos) {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}
					String pkg = appInfo.getPkgName();
					String appLabel = appInfo.getAppLabel();
					// Apps without a package name or a label are left out, as is this app itself.
					if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appLabel)) {
						continue;
					}
					if (pkg.equals(getPackageName())) {
						continue;
					}
					bean = new AutoCleanListAdapter.AutoCleanBean();
					bean.setAppLabel(appInfo.getAppLabel());
					bean.setPkgName(appInfo.getPkgName());
					// A stored record always wins, so the white list affects an app only the first
					// time it is seen; after addProgress its switch comes from the DAO.
					cleanProgressVO = map.get(appInfo.getPkgName());

					if (null != cleanProgressVO) {
						bean.setpSwitch(cleanProgressVO.pSwitch);
					} else {
						cleanProgressVO = new CleanProgressVO();
						cleanProgressVO.packageName = appInfo.getPkgName();
						cleanProgressVO.progressName = appInfo.getAppLabel();
						ProcessWhiteBean processWhiteBean = processWhiteBeanList
								.get(cleanProgressVO.packageName);
						if (processWhiteBean != null) {
							// 把白名单里面的自动清理项关闭
							cleanProgressVO.pSwitch = false;
						} else {
							cleanProgressVO.pSwitch = true;
						}
						dao.addProgress(cleanProgressVO);
						bean.setpSwitch(cleanProgressVO.pSwitch);
					}

					// Each switched-off app sends one hx_1003 event with its package and label;
					// switched-on apps are only counted for the single hx_1004 event below.
					if (!bean.ispSwitch()) {
						HashMap<String, String> umengEventMap = new HashMap<String, String>();
						umengEventMap.put("package", bean.getPkgName());
						umengEventMap.put("appName", bean.getAppLabel());
						MobclickAgent.onEvent(getApplicationContext(),
								"hx_1003", umengEventMap);
					} else {
						autoCleanSize++;
					}
					list.add(bean);

				}

				if (autoCleanSize > 0) {
					HashMap<String, String> umengEventMap = new HashMap<String, String>();
					umengEventMap.put("size", autoCleanSize + "");
					MobclickAgent.onEvent(getApplicationContext(), "hx_1004",
							umengEventMap);
				}

				Comparator<AutoCleanListAdapter.AutoCleanBean> switchComparable = new Comparator<AutoCleanListAdapter.AutoCleanBean>() {

					@Override
					public int compare(AutoCleanListAdapter.AutoCleanBean t1,
							AutoCleanListAdapter.AutoCleanBean t2) {
						int ret = 0;
						// Orders by switch state only, on before off; Collections.sort is stable,
						// so within each group the app order from getThirdApp is kept.
						if (t1.ispSwitch() && !t2.ispSwitch()) {
							ret = -1;
						}
						if (!t1.ispSwitch() && t2.ispSwitch()) {
							ret = 1;
						}
						return ret;
					}
				};
				Collections.sort(list, switchComparable);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			isFinish = true;
		}

		@Override
		protected void onPostExecute(
				List<AutoCleanListAdapter.AutoCleanBean> cleanProgressVOs) {

			super.onPostExecute(cleanProgressVOs);
			progressBar.setVisibility(View.GONE);
			// On an empty result the header stays blank and the old rows remain.
			if (!cleanProgressVOs.isEmpty()) {
				listHeadView.setText(R.string.authorized_cleanup_list_tip);
				list.clear();
				list.addAll(cleanProgressVOs);
				adapter.notifyDataSetChanged();
			}
			// Marks completion so onDestroy does not cancel a task that has already delivered its
			// result.
			isFinish = true;
		}
	}

}

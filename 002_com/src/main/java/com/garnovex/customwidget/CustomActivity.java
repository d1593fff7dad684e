/*
 * Base activity that screens extend for shared behaviour: the theme and language are applied on
 * create, EventBus registration depends on is_initEvent, one reused Toast shows tips, and a
 * notification is shown while paused and cancelled on resume. ShowLoadingDialog shows a dialog
 * fragment and arms a retained TimerRetainFragment2. When that timer fires, OnProgressTimerOut
 * shows an optional timeout tip and calls HideLoadingDialog, which dismisses the dialog and
 * cancels the timer. The lock flag stops the show and hide routines from re-entering each other
 * and is saved with the instance state.
 */
package com.garnovex.customwidget;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.glue.GlobalEvent;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class CustomActivity extends FragmentActivity implements
		TimerRetainFragment2.ProgressDialogTimerOut {

	private SelectTemplateProgressDialog mLoadingDialog;
	private TimerRetainFragment2 mTimerFragment;

	/**
	 * Checked both in onCreate and in onDestroy, so a subclass must set it before calling this
	 * onCreate and leave it unchanged, or unregister will not match register.
	 */
	public boolean is_initEvent = true;
	
	private Toast mToast;

	/**
	 * 超时后，是否提示ParamSetTimeOut（因为有些页面在超时，要多做处理，因此，直接提供这个属性设置）
	 */
	public boolean mIsShowParamSetTimeOutTip = true;

	/**
	 * 更新通知窗口，是否显示
	 */
	public boolean mIsUpdateNotificationShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ControlDataSourceGlobalUtil.THEME);
		if (is_initEvent)
			EventBus.getDefault().register(this);
		ControlDataSourceGlobalUtil.setApplicationLauguageType(this,
				ProgramConfigWrapper.GetInstance(this).getLanguageMode());
		getActionBar().setDisplayShowHomeEnabled(false);
		// After a configuration change the retained fragment is found by its tag, so a running
		// timeout survives; a new one is added only when none exists.
		mTimerFragment = (TimerRetainFragment2) this
				.getSupportFragmentManager().findFragmentByTag("ProgressTimer");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (mTimerFragment == null) {
			mTimerFragment = new TimerRetainFragment2();
			getSupportFragmentManager().beginTransaction()
					.add(mTimerFragment, "ProgressTimer").commit();
		}
		getLowResolution();
	}

	/**
	 * Set while the loading dialog is shown or hidden; a second show or hide call during that
	 * window returns at once.
	 */
	boolean lock = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("LoadingLock", lock);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lock = savedInstanceState.getBoolean("LoadingLock");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notification stays up only while the activity is in the background: it is shown in
		// onPause and cancelled here.
		if (mIsUpdateNotificationShow) {
			ControlDataSourceGlobalUtil.s_NotificationExtend
					.cancelNotification();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIsUpdateNotificationShow) {
			ControlDataSourceGlobalUtil.s_NotificationExtend
					.setActivity(CustomActivity.this);
			ControlDataSourceGlobalUtil.s_NotificationExtend.setParam(
					R.drawable.logo, getString(com.zallerel.ui.R.string.app_name),
					getString(R.string.Notification_content));
			ControlDataSourceGlobalUtil.s_NotificationExtend.showNotification();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (is_initEvent)
			EventBus.getDefault().unregister(this);
	}

	/**
	 * 获取超时Fragment对象。
	 * 
	 * @return
	 */
	public TimerRetainFragment2 getTimer() {
		return mTimerFragment;
	}

	/**
	 * 设置控件文本
	 * 
	 * @param id
	 * @param txt
	 */
	public void setControlTxt(int id, String txt) {
		try {
			TextView control = (TextView) findViewById(id);
			// A missing view is ignored and null text becomes empty; an id that is not a TextView
			// throws ClassCastException, which is swallowed below.
			if (control != null) {
				if (txt == null) {
					txt = "";
				}
				control.setText(txt);
			}
		} catch (ClassCastException e) {
			// 应该不会发生，什么也不干
		}

	}

	public void ShowTipsInfo(int resId) {
		ShowTipsInfo(getString(resId));
	}

	public void ShowTipsInfo(String msg) {
		if (null != msg && msg.length() != 0) {
			// A single Toast is reused, so a new message replaces the one showing instead of
			// queueing behind it.
			if (null == mToast) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (null == mToast) {
				return;
			}

			mToast.setText(msg);
			mToast.show();
		}
	}

	public void ShowTipsInfoWithGravity(String msg, int gravity, int offsetX,
			int offsetY) {
		if (null != msg && msg.length() != 0) {
			if (null == mToast) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (null == mToast) {
				return;
			}
			mToast.setText(msg);
			// The gravity stays on the shared Toast, so later ShowTipsInfo calls use this position
			// too.
			mToast.setGravity(gravity, offsetX, offsetY);
			mToast.show();
		}
	}

	/**
	 * 显示Loading对话框
	 */
	public void ShowLoadingDialog(int resMsg, long timerOut) {
		ShowLoadingDialog(resMsg, timerOut, "");
	}

	public void ShowLoadingDialog(int resMsg, long timerOut, String msg) {
		if (lock)
			return;
		lock = true;
		if (mLoadingDialog == null) {
			// After recreation the dialog fragment may already be in the fragment manager; it is
			// looked up by tag before a new one is created.
			mLoadingDialog = (SelectTemplateProgressDialog) this
					.getSupportFragmentManager().findFragmentByTag(
							"CustomLoadingDialog");
			if (mLoadingDialog == null) {
				mLoadingDialog = SelectTemplateProgressDialog.newInstance(msg);
			}
		}

		if (!mLoadingDialog.isVisible()) {
			if (null != msg && msg.length() > 0) {
				mLoadingDialog.setMessage(msg);
			}
			// A negative timeout selects the default once_wait_time: -1 becomes once_wait_time,
			// while 0 is passed through unchanged.
			mTimerFragment
					.setTimerOut(timerOut >= 0 ? timerOut : ControlDataSourceGlobalUtil.once_wait_time);// 一次超时设定
			// The isAdded check keeps the same fragment from being added to the manager a second
			// time.
			if (!mLoadingDialog.isAdded())
				mLoadingDialog.show(getSupportFragmentManager(),
						"CustomLoadingDialog");
		}
		lock = false;
	}

	public void ResertLoadingDialogTimer(long timerOut) {
		// Acts only while a timer is running: it cancels that timer and then hands the new timeout
		// to setTimerOut.
		if (mTimerFragment.timerIsRunning()) {
			mTimerFragment.cancelTimer();
			mTimerFragment.setTimerOut(timerOut);
		}
	}

	public void SetLoadingMessage(String message) {
		if (mLoadingDialog == null) {
			return;
		}
		mLoadingDialog.setMessage(message);
	}

	/**
	 * 隐藏Loading对话框
	 */
	public void HideLoadingDialog() {
		if (lock)
			return;
		lock = true;
		if (mLoadingDialog == null) {
			mLoadingDialog = (SelectTemplateProgressDialog) this
					.getSupportFragmentManager().findFragmentByTag(
							"CustomLoadingDialog");
		}
		if (mLoadingDialog != null) {
			if (mLoadingDialog.getDialog() != null)
				mLoadingDialog.getDialog().dismiss();
			if (mTimerFragment != null)
				mTimerFragment.cancelTimer();
		}
		lock = false;
	}

	/**
	 * 复位超时时间
	 */
	public void ResetLoadingDialogReset(int timerOut) {
		// Unlike ResertLoadingDialogTimer, this neither checks whether the timer is running nor
		// cancels it first.
		if (mTimerFragment == null) {
			return;
		}

		mTimerFragment.setTimerOut(timerOut);
	}

	/**
	 * 加载等待界面超时
	 */
	public void OnLoadingDialogTimeOut() {
		if (mIsShowParamSetTimeOutTip) {
			ShowTipsInfo(R.string.ParamSetTimeOut);
		}

		HideLoadingDialog();
	}

	/**
	 * 打开测试定位服务错误事件
	 */
	public void onEventMainThread(
			GlobalEvent.TestProviderLocationExceptionEvent event) {
		if (event == null) {
			return;
		}
		ShowTipsInfo(R.string.ErrorNoOpenTestLocationProvider);
	}

	@Override
	public void OnProgressTimerOut() {
		OnLoadingDialogTimeOut();
		mTimerFragment.cancelTimer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action-bar up arrow closes the screen, and the item still goes on to the superclass.
		if (itemId == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// Every finish, including the one from the up arrow, plays the same slide-out animation
		// pair.
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0,
				R.anim.push_left_0_100);
	}

	protected void overridePendingTransition() {
		overridePendingTransition(R.anim.push_left_n100_0,
				R.anim.push_left_0_100);
	}

	protected int mnWidth = 0; // 画面的宽度
	protected int mnHeight = 0; // 画面的高度

	@TargetApi(13)
	public boolean getLowResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		mnWidth = point.x;
		mnHeight = point.y;
		// Also stores the current size in mnWidth and mnHeight. For example, a 480x640 portrait
		// screen returns true; the same screen in landscape (640x480) returns false because its
		// width of 640 exceeds 480.
		return mnHeight <= 640 && mnWidth <= 480;
	}
}

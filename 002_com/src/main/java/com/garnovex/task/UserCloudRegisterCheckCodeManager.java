/*
 * Runs one shared 60-second countdown that ticks once per second on a Handler and decides when
 * another check code may be requested. startTiming starts it only when no countdown is active. The
 * registered listener receives a start callback, the remaining time on each tick and a completion
 * callback, and stopTiming ends the countdown early.
 */
package com.garnovex.task;

import android.os.Handler;

public class UserCloudRegisterCheckCodeManager {
    private long watingTime;
    private long currentTime;
    private boolean canGetCheckCode;
    private static volatile UserCloudRegisterCheckCodeManager userCloudRegisterCheckCodeManager;
    private Handler handler;
    private Runnable runnable;
    private CheckCodeTimingListener checkCodeTimingListener;
    private boolean forceExit;

    public interface CheckCodeTimingListener{
        void onStartTiming();               //用户开始发送验证码
        void onTick(long nLeftTimeNow);     //剩余时间显示
        void onComplete();                  //时间计时结束
    }


    private UserCloudRegisterCheckCodeManager(){
        // Countdown length in milliseconds; currentTime grows by 1000 on each step.
        watingTime = 1000 * 60;
        currentTime = 0;

        canGetCheckCode = true;
        checkCodeTimingListener = null;
        forceExit = false;

        // Bound to the looper of the thread that first calls getInstance, and every tick runs on
        // that thread.
        handler = new Handler();
    }

    /**
     * 获取单实例对象
     */
    public static synchronized UserCloudRegisterCheckCodeManager getInstance(){
        if(userCloudRegisterCheckCodeManager == null){
            synchronized (UserCloudRegisterCheckCodeManager.class){
                if(userCloudRegisterCheckCodeManager == null){
                    userCloudRegisterCheckCodeManager = new UserCloudRegisterCheckCodeManager();
                }
            }
        }

        return userCloudRegisterCheckCodeManager;
    }

    /**
     * 开始倒计时
     */
    public synchronized void startTiming(){
        if(!canGetCheckCode){       //已经有用户开始计时
            return;
        }

        forceExit = false;
        canGetCheckCode = false;
        // Each run adds one second, so the first run already reports 59000 ms left. When
        // currentTime reaches 60000 the timer completes and currentTime is reset to 0.
        runnable = () -> {
            if(forceExit){
                timerComplete();
                return;
            }

            currentTime += 1000;
            if(currentTime < watingTime){
                if(checkCodeTimingListener != null){
                    long nLastTimeNow = watingTime - currentTime;
                    checkCodeTimingListener.onTick(nLastTimeNow);
                }

                if(!forceExit){
                    handler.postDelayed(runnable,1000);
                }
            }else{
                timerComplete();
            }
        };

        // post only queues the first step, so when called on the handler's thread, onStartTiming
        // fires before the first onTick.
        handler.post(runnable);

        if(checkCodeTimingListener != null){
            checkCodeTimingListener.onStartTiming();
        }
    }

    /**
     * 获取是否可以操作验证码
     */
    public boolean isCanGetCheckCode(){
        return canGetCheckCode;
    }

    /**
     * 监听倒计时的改变
     */
    public void registerCheckCodeTimingListener(CheckCodeTimingListener checkCodeTimingListener) {
        this.checkCodeTimingListener = checkCodeTimingListener;
    }

    private void timerComplete(){
        canGetCheckCode = true;
        currentTime = 0;

        if(checkCodeTimingListener != null){
            checkCodeTimingListener.onComplete();
        }
    }

    /**
     * 关闭计时器
     */
    public void stopTiming() {
        // forceExit also stops a step that is already running from rescheduling itself. If no
        // runnable exists, nothing happens and onComplete is not called.
        forceExit = true;
        if(runnable != null){
            try{
                handler.removeCallbacks(runnable);      //移除
            }catch (Exception e){

            }finally {
                runnable = null;
                canGetCheckCode = true;
                timerComplete();
            }
        }
    }
}

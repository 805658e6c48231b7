/*
 * Listens for connectivity, Wi-Fi state and boot-completed broadcasts, checks whether the network
 * is available, and then either asks EmailService to check mail or stops it. Each broadcast goes
 * through checkNetworkAndStart, which wraps the availability check in an Observable retried via
 * RetryWithDelay and passes the outcome to handleNetworkState. The static checking flag is shared
 * by every receiver instance, so a broadcast that arrives while a check is still pending is
 * dropped.
 */
package com.lannoro.sigma.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.lannoro.lib.retry.RetryWithDelay;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.mail.intentservice.EmailService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 功能:启动广播,在开机时检测网络是否连接，如已连接，则开启IntentService服务
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Set when a check starts and cleared in onNext or onError; it is static because the system
     * may deliver each broadcast to a fresh receiver object.
     */
    private static boolean checking = false;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (null == intent || null == intent.getAction()) {
            return;
        }

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){//网络发生变化
            // Network changes pass 3 and 10000 to RetryWithDelay, while boot passes the larger 6
            // and 20000.
            checkNetworkAndStart(context, 3, 10000);
        } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
            checkNetworkAndStart(context, 6, 20000);
        }

    }

    private void checkNetworkAndStart(final Context context, int retry, int delay) {
        if (!checking) {
            checking = true;
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                    if (isConnected) {
                        subscriber.onNext(isConnected);
                    } else {
                        // Failing with an error instead of emitting false is what lets retryWhen
                        // run the check again; once the retries are used up, onError stops the
                        // service.
                        subscriber.onError(new Exception("The network is not connected."));
                    }
                }
            }).retryWhen(new RetryWithDelay(retry,delay))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            checking = false;
                            handleNetworkState(context, false);
                        }

                        @Override
                        public void onNext(Boolean isConnected) {
                            checking = false;
                            handleNetworkState(context, isConnected);
                        }
                    });
        }
    }

    private void handleNetworkState(final Context context, final boolean connected) {

        if (connected){//网络已连接，开启对应的服务
            EmailService.checkMail(context);
        } else {//停止对应的服务
            EmailService.stopService(context);
        }

    }


}

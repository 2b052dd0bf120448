/*
 * Reads a device's info over a Bluetooth RFCOMM socket and broadcasts it inside the app. Each
 * start command carrying a MAC address becomes a Task pushed into a ReplaySubject. The pipeline
 * built in onCreate runs each task on an io thread and delivers the results on the looper of the
 * creating thread. concatMapEager lets tasks run concurrently while keeping results in queue
 * order. Each result is broadcast through LocalBroadcastManager, after which the service drops its
 * foreground state or stops itself for that start id.
 */
package com.obsatro.mydrive.pndconnection.information;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.obsatro.mydrive.commons.events.PndInfo;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.pndconnection.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.io.IOException;
import java.util.UUID;

import com.obsatro.mydrive.commons.logging.Logger;

public class BtPndInfoService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "com.obsatro.mydrive.ServiceNotification";
    private static final String NOTIFICATION_CHANNEL = "TomTom Communication Service";
    private static final String APPLICATION_ID = "com.obsatro.mydrive.applink";

    private static final int NOTIFICATION_ID = 66;

    /**
     * Intent extra holding the MAC address; ACLConnectListener fills it in.
     */
    public static final String KEY_BLUETOOTH_MAC = "key_btmac";

    private static final UUID PNDINFO_UUID = UUID.fromString("EF09F7BC-60C8-11E6-8B77-86F30CA893D3");

    /**
     * Emits one Task per start command; as a ReplaySubject it keeps every task queued so far for
     * the life of the service.
     */
    private ReplaySubject<Task> mSubject;
    private Disposable mSubscription;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * One unit of work: the start id from onStartCommand, later passed to stopSelf, and the MAC of
     * the device to read.
     */
    private static class Task {
        private final int mStartId;
        private final String mMacAddress;

        Task(final int aStartId, final String aMacAddress) {
            mStartId = aStartId;
            mMacAddress = aMacAddress;
        }
    }

    private static class TaskResult {
        private final int mStartId;
        private final PndInfo mPndInfo;

        public TaskResult(final int aStartId, final PndInfo aPndInfo) {
            mStartId = aStartId;
            mPndInfo = aPndInfo;
        }

        public int getStartId() {
            return mStartId;
        }

        public PndInfo getPndInfo() {
            return mPndInfo;
        }
    }

    /**
     * Wraps each task in its own Observable subscribed on an io thread, so concatMapEager can run
     * several tasks at once.
     */
    private static class TaskToTaskResultObservable implements Function<Task, Observable<TaskResult>> {

        @Override
        public Observable<TaskResult> apply(@NonNull final Task aTask) throws Exception {
            return Observable.just(aTask)
                      .subscribeOn(Schedulers.io()) // prepare task on io thread
                      .map(new TaskToTaskResult());
        }
    }

    /**
     * Does the blocking work for one task: open an RFCOMM socket, connect, parse the TLV stream,
     * then close. A null socket or an IOException gives a result with null PndInfo, which the
     * subscriber logs as a failure. Exceptions of other types are not caught here and reach
     * ErrorHandler, and that error terminates the RxJava pipeline.
     */
    private static class TaskToTaskResult implements Function<Task, TaskResult> {

        @Override
        public TaskResult apply(@NonNull final Task aTask) throws Exception {
            final BluetoothSocket socket = openBluetoothSocket(aTask.mMacAddress);
            if (socket != null) {
                try {
                    socket.connect();
                    final PNDInfoEventHandler eventHandler = new PNDInfoEventHandler(aTask.mMacAddress);
                    // Returns after the end marker, the end of the stream or a read error. The
                    // parser reports errors to the handler instead of throwing them, so the socket
                    // is closed on the next line in each of these cases.
                    TLVParser.parse(socket.getInputStream(), eventHandler);
                    socket.close();
                    return new TaskResult(aTask.mStartId, eventHandler.getPndInfo());
                } catch (IOException e) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // nothing more to do
                    }
                    // fall through and report no PndInfo
                }
            }
            return new TaskResult(aTask.mStartId, null);
        }

        @Nullable
        private static BluetoothSocket openBluetoothSocket(String aBtMac) {
            // checkBluetoothAddress accepts only the colon-separated, upper-case hex form. An
            // invalid address, a missing adapter or a failed socket creation all lead to null.
            if (BluetoothAdapter.checkBluetoothAddress(aBtMac)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    BluetoothDevice device = adapter.getRemoteDevice(aBtMac);
                    if (device != null) {
                        try {
                            return device.createRfcommSocketToServiceRecord(PNDINFO_UUID);
                        } catch (IOException e) {
                            Logger.d("Error connecting to device " + aBtMac);
                        }
                    }
                }
            }
            Logger.d("Could not open bluetooth socket to " + aBtMac);
            return null;
        }
    }

    private static class ErrorHandler implements Consumer<Throwable> {

        @Override
        public void accept(@NonNull final Throwable aThrowable) throws Exception {
            Logger.e("Got error " + aThrowable);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        mSubject = ReplaySubject.create();

        // Captured here so that results are handled on the thread that created the service, which
        // is normally the main thread.
        final Looper looper = Looper.myLooper();
        mSubscription = mSubject
                      .observeOn(Schedulers.io()) // schedule this subscriber on io threads
                      .concatMapEager(new TaskToTaskResultObservable())
                      .observeOn(AndroidSchedulers.from(looper)) // run results on correct thread
                      .subscribe(new Consumer<TaskResult>() {
                          @Override
                          public void accept(@NonNull final TaskResult aTaskResult) throws Exception {
                              // The broadcast action is PndInfo's class name and the info travels
                              // in the "key_pndinfo" extra, so receivers must register for that
                              // exact action.
                              if (aTaskResult.getPndInfo() != null) {
                                  Logger.d("Got PNDInfo " + aTaskResult.getPndInfo());
                                  Intent extras = new Intent(PndInfo.class.getName());
                                  extras.putExtra("key_pndinfo", aTaskResult.getPndInfo());
                                  mLocalBroadcastManager.sendBroadcast(extras);
                              } else {
                                  Logger.d("Failed to read PNDInfo");
                              }

                              // On O and above only the foreground notification is removed and the
                              // service keeps running. Below O, stopSelf(startId) stops the
                              // service only if no later start id has arrived since.
                              if(MyDriveUtils.isAndroidOAndAbove()){
                                  stopForeground(true);
                              } else {
                                  stopSelf(aTaskResult.getStartId());
                              }
                          }
                      }, new ErrorHandler()); // take care of error handling
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            // After disposal no further task results reach the subscriber.
            mSubscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Enters the foreground on every start, because a service started with startForegroundService
     * must call startForeground soon or it is stopped. Only after that is the task queued.
     * START_REDELIVER_INTENT makes the system resend the last intent if the process is killed, so
     * an unfinished read is queued again.
     */
    @Override
    public int onStartCommand(Intent aIntent, int flags, int aStartId) {
        if(MyDriveUtils.isAndroidOAndAbove()){
            final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationChannel existingChannel = manager.getNotificationChannel(APPLICATION_ID);
            if(existingChannel != null && existingChannel.getImportance() == NotificationManager.IMPORTANCE_HIGH){
                manager.deleteNotificationChannel(APPLICATION_ID);
            }

            manager.createNotificationChannel(channel);
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                      .setOngoing(true)
                      .setSmallIcon(R.drawable.ic_launcher)
                      .setContentTitle(getString(R.string.tt_mobile_notification_title))
                      .setPriority(Notification.PRIORITY_MAX)
                      .setCategory(Notification.CATEGORY_SERVICE)
                      .build());
        }else{
            startForeground(NOTIFICATION_ID,
                      new NotificationCompat.Builder(this)
                      .setContentTitle(getString(R.string.app_name))
                      .setContentText(NOTIFICATION_CHANNEL)
                      .setPriority(Notification.PRIORITY_DEFAULT)
                      .setAutoCancel(true)
                      .build());
        }

        // A null intent or a missing MAC still leaves the service in the foreground, with nothing
        // queued.
        if (aIntent != null) {
            final String btMac = aIntent.getStringExtra(KEY_BLUETOOTH_MAC);
            if (btMac != null) {
                // queue a new task to read the PndInfo from a given device
                Logger.d("Starting task " + aStartId + " for " + btMac);
                mSubject.onNext(new Task(aStartId, btMac));
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent aIntent) {
        return null;
    }

}

/*
 * Forwards phone status bar notifications to a connected PND over the notification Bluetooth
 * server and keeps a local cache of them. Posted notifications always go into
 * statusBarNotifications. While the manager is running, a notification passes only if storage
 * marks its package enabled and its package filter accepts it. It then gets a new internal id, is
 * stored in mActiveNotificationMessages and is sent as a protobuf message. Removal drops every
 * entry with the same key from both collections and tells the PND each removed id. start must run
 * before forwarding: it builds the per-package filters and adapters, registers the endpoint
 * handlers, starts the server and creates the SMS and phone-call managers, which stop and destroy
 * tear down again.
 */
package com.obsatro.mydrive.notifications;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obsatro.mydrive.notifications.asr.GoogleNowASREndpointHandler;
import com.obsatro.mydrive.notifications.callnotifications.PhoneCallAnsweringHandler;
import com.obsatro.mydrive.notifications.callnotifications.PhoneCallController;
import com.obsatro.mydrive.notifications.callnotifications.PhoneCallNotificationsManager;
import com.obsatro.mydrive.notifications.connection.CapabilitiesEndpointHandler;
import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer;
import com.obsatro.mydrive.notifications.connection.NotificationClientEndpointHandler;
import com.obsatro.mydrive.notifications.model.NotificationGroup;
import com.obsatro.mydrive.notifications.persistence.NotificationStorage;
import com.obsatro.mydrive.notifications.sms.SmsClientEndpointHandler;
import com.obsatro.mydrive.notifications.sms.SmsNotificationsManager;
import com.obsatro.mydrive.notifications.stelvio.ActiveCallStateHandler;
import com.obsatro.mydrive.notifications.stelvio.AnswerRejectEndCallHandler;
import com.obsatro.mydrive.notifications.stelvio.IncomingMissedCallClientHandler;
import com.obsatro.mydrive.notifications.utils.NotificationHelper;
import com.obsatro.mydrive.notifications.utils.NotificationSettings;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import io.reactivex.schedulers.Schedulers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Manages the notifications that are sent to the PND
 */
@ParametersAreNonnullByDefault
public class NotificationsManager implements ActiveNotificationLookUp, NotificationCache{

    /**
     * Application context, used for resources, permission checks, package labels and the handlers
     * and managers created in start.
     */
    private final Context mContext;

    private final NotificationBluetoothServer mNotificationBluetoothServer;

    /**
     * Holds the per-package enabled flags. Reads here use blocking calls, so the calling thread
     * waits until storage emits a value.
     */
    private final NotificationStorage notificationStorage;

    /**
     * Created anew by each start and shared with the ASR handler and the SMS and phone-call
     * managers. The send and remove methods ask it whether the client supports endpoint 10, so it
     * is null until start has run.
     */
    CapabilitiesEndpointHandler mCapabilitiesEndpointHandler;

    private GoogleNowASREndpointHandler mGoogleNowASREndpointHandler;

    /**
     * Notifications forwarded to the PND, keyed by the N_ID sent with them. An entry stays until
     * onNotificationRemoved sees a notification with the same key.
     */
    final SparseArray<StatusBarNotification> mActiveNotificationMessages = new SparseArray<>();

    /**
     * Last N_ID handed out. Starting at -1 makes the first id 0.
     */
    private int mLastNotificationMessageReceivedCounter = -1;

    /**
     * Used for any package that has no entry in mSpecificNotificationFilters.
     */
    private final NotificationFilter mDefaultNotificationFilter = new DefaultNotificationFilter();

    /**
     * Per-package filters and builder adapters keyed by package name and filled by start. A
     * repeated start replaces the values under the same keys.
     */
    private final HashMap<String, NotificationFilter> mSpecificNotificationFilters = new HashMap<>();
    private final HashMap<String, PhoneNotificationAdapter> mSpecificNotificationAdapters = new HashMap<>();

    private PhoneCallNotificationsManager mPhoneCallNotificationsManager;
    private SmsNotificationsManager mSmsNotificationsManager;

    private boolean enableLogging = true;

    private boolean detailedLogs = false;

    /**
     * Every posted notification until it is removed, whether or not it was forwarded to the PND or
     * the server was running. This is the list getAllNotifications returns.
     */
    private ArrayList<StatusBarNotification> statusBarNotifications = new ArrayList<>();

    /**
     * Set at the end of start and cleared by destroy. onNotificationPosted forwards nothing while
     * it is false.
     */
    private boolean running = false;

    public NotificationsManager(final Context context,
                                final NotificationBluetoothServer notificationBluetoothServer,
                                final NotificationStorage notificationStorage) {
        mContext = context;
        mNotificationBluetoothServer = notificationBluetoothServer;
        this.notificationStorage = notificationStorage;


        // Runs on the RxJava io scheduler so the blocking storage read does not hold the
        // constructing thread. Defaults are written only when storage has no notification groups
        // at all, so groups already stored are never overwritten.
        Schedulers.io().scheduleDirect(() -> {
            if(notificationStorage.getNotifications().blockingFirst().isEmpty()) {
                enableDefaultNotifications(context);
            }
        });
    }

    /**
     * Starts accepting connections on the notification bluetooth server
     *
     * @param stateListener listener for BT server state
     */
    public void start(final NotificationBluetoothServer.StateListener stateListener) {
        // A second start first tears down the running server and managers. destroy clears running,
        // so the setup block below still runs.
        if (running) {
            destroy();
        }
        if (!running) {
            // Create filters where necessary
            {
                // The package named by the whatsapp_package_name resource gets its own filter.
                // That package and the facebook and line resource packages each get a
                // SupportedAppsNotificationAdapter, which fills an empty sender name from the
                // title.
                final String whatsappPackageName = mContext.getResources().getString(R.string.whatsapp_package_name);
                mSpecificNotificationFilters.put(whatsappPackageName,
                                                 new WhatsAppNotificationFilter());
                PhoneNotificationAdapter phoneNotificationAdapter = new SupportedAppsNotificationAdapter();
                mSpecificNotificationAdapters.put(whatsappPackageName, phoneNotificationAdapter);
                phoneNotificationAdapter = new SupportedAppsNotificationAdapter();
                final String facebookPackageName = mContext.getResources().getString( R.string.facebook_package_name );
                mSpecificNotificationAdapters.put( facebookPackageName, phoneNotificationAdapter );
                phoneNotificationAdapter = new SupportedAppsNotificationAdapter();
                final String linePackageName = mContext.getResources().getString( R.string.line_package_name );
                mSpecificNotificationAdapters.put( linePackageName, phoneNotificationAdapter );
            }

            // Register endpoint handlers
            final NotificationClientEndpointHandler notificationClientEndpointHandler
                    = new NotificationClientEndpointHandler(mContext, this,
                                                            mNotificationBluetoothServer);
            mNotificationBluetoothServer.registerEndpointHandler(notificationClientEndpointHandler);

            // One controller is shared by the call-answering handler and the answer/reject/end
            // handler.
            PhoneCallController phoneCallController = new PhoneCallController(this);
            // The SMS and call-answering endpoints are registered only when the device reports SMS
            // capability and SEND_SMS is granted. Otherwise the client cannot reach them.
            if (NotificationSettings.isSmsCapabilityAvailableInSystem(mContext)
                && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS)
                             == PackageManager.PERMISSION_GRANTED)) {

                SmsClientEndpointHandler smsClientEndpointHandler
                        = new SmsClientEndpointHandler(mContext, mNotificationBluetoothServer);
                mNotificationBluetoothServer.registerEndpointHandler(smsClientEndpointHandler);
                PhoneCallAnsweringHandler phoneCallAnsweringHandler
                        = new PhoneCallAnsweringHandler(mContext, phoneCallController);
                mNotificationBluetoothServer.registerEndpointHandler(phoneCallAnsweringHandler);
            }

            // Built before the ASR handler and the two managers because each of them takes it.
            mCapabilitiesEndpointHandler = new CapabilitiesEndpointHandler();
            mGoogleNowASREndpointHandler =
                    new GoogleNowASREndpointHandler(mContext, mNotificationBluetoothServer,
                                                    mCapabilitiesEndpointHandler);

            mNotificationBluetoothServer.registerEndpointHandler(new ActiveCallStateHandler());
            mNotificationBluetoothServer
                    .registerEndpointHandler(new AnswerRejectEndCallHandler(mContext,
                                                                            phoneCallController));
            mNotificationBluetoothServer
                    .registerEndpointHandler(new IncomingMissedCallClientHandler());

            mNotificationBluetoothServer.registerEndpointHandler(mCapabilitiesEndpointHandler);
            mNotificationBluetoothServer.registerEndpointHandler(mGoogleNowASREndpointHandler);

            Logger.d("==================STARTING NOTIFICATION SERVER=========================");
            // The server is started only after every handler above is registered.
            mNotificationBluetoothServer.start(stateListener);

            // The SMS and phone-call managers are created after the server starts. destroy
            // releases them.
            mSmsNotificationsManager = new SmsNotificationsManager(mContext,
                                                                   mNotificationBluetoothServer,
                                                                   mCapabilitiesEndpointHandler,
                                                                   notificationStorage);

            mPhoneCallNotificationsManager =
                    new PhoneCallNotificationsManager(mContext, mNotificationBluetoothServer,
                                                      mCapabilitiesEndpointHandler,
                                                      notificationStorage);
            running = true;
        }
    }

    public void stop(){
        if(running) {
            destroy();
        }
    }

    public void enableDefaultNotifications(Context context){
        // Each group uses the same string as its id and its name. SMS and PHONE are enabled when
        // isSmsCapabilityAvailableInSystem returns true, and every package in
        // notification_supported_apps starts enabled.
        setNotificationDefaultStatus("SMS", NotificationSettings.isSmsCapabilityAvailableInSystem(context));
        setNotificationDefaultStatus("PHONE", NotificationSettings.isSmsCapabilityAvailableInSystem(context));

        for(String app:Arrays.asList(context.getResources().
                getStringArray(R.array.notification_supported_apps))){
            setNotificationDefaultStatus(app, true);
        }
    }

    private void setNotificationDefaultStatus(String id, boolean status){
        // blockingAwait makes each insert finish before the next starts, so the caller waits until
        // all defaults are stored.
        notificationStorage.insertNotification(new NotificationGroup(id, id, status)).blockingAwait();
    }

    /**
     * Prints useful debug info to <code>writer</code>
     *
     * @param writer  output target
     */
    public void dump(final PrintWriter writer){
        // The capability list and state come from the server at the moment of the call.
        final List<P2PMessaging.EndpointNumber> capabilities = mNotificationBluetoothServer.getCapabilities();

        writer.println("TomTom SPN manager");
        writer.println("  *  Bluetooth server:");
        writer.println("       UUID: " + NotificationBluetoothServer.NOTIFICATION_UUID);
        writer.println("       State: " + mNotificationBluetoothServer.getState());
        writer.println("  *  Capabilities:");
        for (final P2PMessaging.EndpointNumber capability : capabilities) {
            writer.println("       " + capability.name());
        }
    }

    /**
     * A null package name counts as disabled. Otherwise the result is the first value storage
     * emits for that package, and the call blocks until it arrives.
     */
    boolean isNotificationEnabled(final StatusBarNotification statusBarNotification) {
        final String packageName = statusBarNotification.getPackageName();

        boolean result = false;
        if(packageName != null) {
            result = notificationStorage.isEnabled(packageName).blockingFirst();
        }
        if (!result) {
            Logger.d("Notification filtered because app "
                                      + packageName + " is not enabled");
            return false;
        }
        return true;
    }

    boolean isNotificationAllowed(final StatusBarNotification statusBarNotification) {
        // This manager is passed as the ActiveNotificationLookUp, so a filter can compare the
        // candidate with notifications already forwarded.
        NotificationFilter notificationFilter = getNotificationFilter(statusBarNotification.getPackageName());
        return notificationFilter.isNotificationAllowed(statusBarNotification, this);
    }

    private NotificationFilter getNotificationFilter(final String packageName) {
        NotificationFilter result = mDefaultNotificationFilter;
        if (mSpecificNotificationFilters.containsKey(packageName)) {
            result = mSpecificNotificationFilters.get(packageName);
        }
        return result;
    }

    /**
     * Returns null for packages that have no adapter, and toPhoneNotification then skips the
     * adapter step.
     */
    private PhoneNotificationAdapter getNotificationAdapter(final String packageName) {
        PhoneNotificationAdapter result = null;
        if (mSpecificNotificationAdapters.containsKey(packageName)) {
            result = mSpecificNotificationAdapters.get(packageName);
        }
        return result;
    }

    public static String getNotificationKey(final StatusBarNotification statusBarNotification) {
        String result;
        // From Lollipop on, the platform key is used. Before that the key is the concatenation of
        // id, tag and package name. For example, id 3, a null tag and package a.b give "3nulla.b".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = statusBarNotification.getKey();
        }
        else {
            result = statusBarNotification.getId() + statusBarNotification.getTag() +
                     statusBarNotification.getPackageName();
        }
        return result;
    }

    /**
     * SparseArray.indexOfKey returns a negative value for an absent key, so any non-negative index
     * means the id is already in use.
     */
    private static boolean isExistingId(final int notificationIndex) {
        return notificationIndex >= 0;
    }

    /**
     * Can be called before start, because both managers are null-checked. Unregistering all
     * endpoints lets the next start register a fresh set of handlers.
     */
    public void destroy(){
        if(mPhoneCallNotificationsManager != null) {
            mPhoneCallNotificationsManager.destroy();
        }
        if(mSmsNotificationsManager != null) {
            mSmsNotificationsManager.destroy();
        }
        mNotificationBluetoothServer.stop();
        mNotificationBluetoothServer.unregisterAllEndpoints();
        running = false;
    }

    /**
     * @return the list of notification IDs that are associated with the given statusBarNotification
     */
    private ArrayList<Integer> findNotificationMessagesInRepository(final StatusBarNotification
                                                                            statusBarNotification) {

        // A linear scan by key. It can return several ids, because each accepted post of the same
        // key gets its own id.
        final ArrayList<Integer> result = new ArrayList<Integer>();

        for (int i = 0, l = mActiveNotificationMessages.size(); i < l; i++){
            final int id = mActiveNotificationMessages.keyAt(i);
            final StatusBarNotification sbn = mActiveNotificationMessages.get(id);
            if (getNotificationKey(statusBarNotification).equals(getNotificationKey(sbn))) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Implements ActiveNotificationsLookUp
     */
    @Override
    public StatusBarNotification findNotificationFromId(final int notificationId) {
        // Returns null when no forwarded notification has this id.
        return mActiveNotificationMessages.get(notificationId);
    }

    /**
     * Implements ActiveNotificationsLookUp.
     * <p>
     * Checks if another active notification (with a different key) exists for the same package.
     */
    @Override
    public boolean hasOtherNotificationsForGivenNotificationApp(final StatusBarNotification statusBarNotification) {

        // Returns true at the first forwarded notification from the same package whose key
        // differs. Entries with the candidate's own key are ignored.
        for (int i = 0, l = mActiveNotificationMessages.size(); i < l; i++){
            final StatusBarNotification sbn = mActiveNotificationMessages.valueAt(i);
            if (sbn.getPackageName().equals(statusBarNotification.getPackageName()) &&
                ! getNotificationKey(statusBarNotification).equals(getNotificationKey(sbn))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implements ActiveNotificationsLookUp.
     * <p>
     * Checks if an active notification with the same key, text and title already exists.
     */
    @Override
    public boolean hasSameNotificationAlready(final StatusBarNotification statusBarNotification) {
        // A match needs the same key and equal, non-null title and text. A candidate with a null
        // title or null text is therefore never treated as a duplicate.
        final String sbnId = getNotificationKey(statusBarNotification);
        final String sbnText = NotificationHelper.getNotificationText(statusBarNotification);
        final String sbnTitle = NotificationHelper.getNotificationTitle(statusBarNotification);

        for (int i = 0, l = mActiveNotificationMessages.size(); i < l; i++){
            final StatusBarNotification sbn = mActiveNotificationMessages.valueAt(i);
            if (sbnId.equals(getNotificationKey(sbn))) {
                String text = NotificationHelper.getNotificationText(sbn);
                String title = NotificationHelper.getNotificationTitle(sbn);
                if ((sbnText != null) &&
                    sbnText.equals(text) &&
                    (sbnTitle != null) &&
                    sbnTitle.equals(title)) {
                    Logger.d(
                            "Notification filtered due to WhatsApp duplicate detection");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generate a new unique N_ID (notification ID) for the NMP
     */
    private int createNewNotificationId() {
        if(mActiveNotificationMessages.size() >= Integer.MAX_VALUE) {
            throw new IndexOutOfBoundsException("Can't add more notifications to data structure, limit of Integer has been reached");
        }

        // Note that mLastNotificationMessageReceivedCounter will store the new, unique, sequence number
        do {
            // The counter advances and wraps from Integer.MAX_VALUE to 0, skipping ids still in
            // use. For example, with ids 0 and 1 active and the counter at Integer.MAX_VALUE, the
            // loop tries 0, then 1, and returns 2.
            if (mLastNotificationMessageReceivedCounter >= Integer.MAX_VALUE) {
                mLastNotificationMessageReceivedCounter = 0;
            } else {
                mLastNotificationMessageReceivedCounter++;
            }
        }
        while (isExistingId(mActiveNotificationMessages.indexOfKey(mLastNotificationMessageReceivedCounter)));

        return mLastNotificationMessageReceivedCounter;
    }

    /**
     * Send a notification message to the PND
     * @param notificationId N_ID
     * @param statusBarNotification Notification to send
     */
    void sendNotificationMessageToPND(final int notificationId, final StatusBarNotification statusBarNotification) {
        // If the client has not advertised endpoint 10, the notification stays in
        // mActiveNotificationMessages but nothing is sent.
        if (mCapabilitiesEndpointHandler.doesClientSupportEndpoint(10)) {
            final PhoneNotificationAdapter phoneNotificationAdapter =
                    getNotificationAdapter(statusBarNotification.getPackageName());

            // The adapter may be null, and the conversion handles that.
            final P2PMessaging.PhoneNotification phoneNotification =
                    PNDNotificationAdapter.toPhoneNotification(mContext, notificationId, statusBarNotification, phoneNotificationAdapter);

            final P2PMessaging.NotificationServerContainer.Builder builder =
                    P2PMessaging.NotificationServerContainer.newBuilder();
            builder.setPhoneNotification(phoneNotification);
            Logger.d("Sending notification with id " + notificationId + " to PND");
            mNotificationBluetoothServer.sendMessage(10, builder.build());
        }
        else {
            Logger.d(
                    "Not sending notification, as the client does not support the endpoint");
        }
    }

    /**
     * Send a remove notification message to the PND
     * @param notificationId N_ID
     */
    void removeNotificationMessageFromPND(final int notificationId) {
        // Uses the same endpoint check as sending. Without the endpoint the PND is not told, but
        // the caller has already dropped the id locally.
        if (mCapabilitiesEndpointHandler.doesClientSupportEndpoint(10)) {

            final P2PMessaging.NotificationServerContainer.Builder builder =
                    P2PMessaging.NotificationServerContainer.newBuilder();

            builder.setPhoneNotificationRemoved(P2PMessaging.PhoneNotificationRemoved
                                                        .newBuilder()
                                                        .setNotificationId(notificationId));

            mNotificationBluetoothServer.sendMessage(10, builder.build());
        }
        else {
            Logger.d(
                    "Not removing notification, as the client does not support the endpoint");
        }
    }

    private void outputNotificationDebugInfo(final Context context,
                                             final StatusBarNotification statusBarNotification) {

        final NotificationHelper helper = new NotificationHelper(statusBarNotification);

        final Notification notification = statusBarNotification.getNotification();
        Logger.d("Notification debug:");
        Logger.d("  - Key: " + NotificationsManager.getNotificationKey(statusBarNotification));
        Logger.d("  - Package: " + statusBarNotification.getPackageName());
        Logger.d("  - Title: " + helper.getNotificationTitle());
        Logger.d("  - Text: " + helper.getNotificationText());
        Logger.d("  - Allows reply: " + helper.isNotificationAllowingReply());

        final StringBuilder flags = new StringBuilder(64);
        final int notificationFlags = notification.flags;
        if ((notificationFlags & Notification.FLAG_SHOW_LIGHTS) != 0) {
            flags.append("SHOW_LIGHTS |");
        }
        if ((notificationFlags & Notification.FLAG_ONGOING_EVENT) != 0) {
            flags.append("ONGOING_EVENT |");
        }
        if ((notificationFlags & Notification.FLAG_INSISTENT) != 0) {
            flags.append("INSISTENT |");
        }
        if ((notificationFlags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
            flags.append("ONLY_ALERT_ONCE |");
        }
        if ((notificationFlags & Notification.FLAG_AUTO_CANCEL) != 0) {
            flags.append("AUTO_CANCEL |");
        }
        if ((notificationFlags & Notification.FLAG_NO_CLEAR) != 0) {
            flags.append("NO_CLEAR |");
        }
        if ((notificationFlags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
            flags.append("FOREGROUND_SERVICE |");
        }
        if ((notificationFlags & Notification.FLAG_LOCAL_ONLY) != 0) {
            flags.append("LOCAL_ONLY |");
        }
        if ((notificationFlags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            flags.append("GROUP_SUMMARY |");
        }
        String priority;
        switch (notification.priority) {
        case Notification.PRIORITY_DEFAULT:
            priority = "Default";
            break;

        case Notification.PRIORITY_HIGH:
            priority = "High";
            break;

        case Notification.PRIORITY_LOW:
            priority = "Low";
            break;

        case Notification.PRIORITY_MAX:
            priority = "Max";
            break;

        case Notification.PRIORITY_MIN:
        default:
            priority = "Min";
            break;
        }
        Logger.d("  - Flags: " + flags);
        Logger.d("  - Priority: " + priority);
        Logger.d("  - Category: " + NotificationCompat.getCategory(notification));
        Logger.d("  - Group: " + NotificationCompat.getGroup(notification));
        Logger.d("  - IsSummary: " + NotificationCompat.isGroupSummary(notification));

        final NotificationHelper.ContactInfo contact = NotificationHelper.extractContact(context, notification);
        Logger.d("  - Contact: " + ((contact == null) ? "<Not found>"
                                                                  : (contact.mPhoneNumber + " (" + contact.mName + ")")));

        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(notification);
        final List<Notification> pages = wearableExtender.getPages();
        Logger.d("  - Nr pages: " + pages.size());
        for (final Notification page : pages) {
            Logger.d("    - Page " + pages.indexOf(page) + ":");
            Logger.d("      - Title:" + NotificationCompat.getExtras(page).get(Notification.EXTRA_TITLE));
            Logger.d("      - Text:" + NotificationCompat.getExtras(page).get(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Check if notification is enabled and allowed to be sent to the PND, if so --> send it.
     * @param statusBarNotification Notification
     */
    public void onNotificationPosted(final StatusBarNotification statusBarNotification){
        // The cache entry is added before any check, even while the manager is stopped, so
        // getAllNotifications covers notifications that were never forwarded.
        statusBarNotifications.add(statusBarNotification);
        NotificationHelper notificationHelper = new NotificationHelper(statusBarNotification);
        String title = notificationHelper.getNotificationTitle();
        Logger.d("Notification :" + title);
        if(running) {
            if (isNotificationEnabled(statusBarNotification) && isNotificationAllowed(statusBarNotification)) {
                    // Every accepted post gets a new id, even when its key was forwarded before,
                    // unless its filter rejects it as a duplicate.
                    final int notificationId = createNewNotificationId();
                    mActiveNotificationMessages.put(notificationId, statusBarNotification);
                    Logger.d(
                            "New notification posted. Internal id = " + notificationId);
                    sendNotificationMessageToPND(notificationId, statusBarNotification);
            }
        }
    }

    /**
     * Remove a notification from the PND
     * @param statusBarNotification Notification
     */
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification){
        // Walks the cache from the end so that remove(i) does not shift the indices still to be
        // checked. Every entry with the removed key is dropped.
        final String removedKey = getNotificationKey(statusBarNotification);
        for (int i = statusBarNotifications.size() - 1; i >= 0; i--) {
            if (removedKey.equals(getNotificationKey(statusBarNotifications.get(i)))) {
                statusBarNotifications.remove(i);
            }
        }
        // Each matching id is dropped locally and then a removal is sent to the PND for it.
        ArrayList<Integer> foundIds = findNotificationMessagesInRepository(statusBarNotification);
        for (Integer id : foundIds) {
            mActiveNotificationMessages.remove(id);
            removeNotificationMessageFromPND(id);
        }
    }

    /**
     * @return Implement Notification Cache. List of notifications for assist when not specified.
     */
    @Override
    public ArrayList<StatusBarNotification> getAllNotifications() {
        // Recreates the list if it is null, so callers always get a non-null list.
        if(statusBarNotifications == null) {
            statusBarNotifications = (new ArrayList<>());
        }

        return statusBarNotifications;
    }

    @Override
    public void clearNotifications() {
        // clear empties the list object handed out earlier, so callers that still hold it see it
        // empty. Later posts go to the new list.
        if(statusBarNotifications != null){
            statusBarNotifications.clear();
            statusBarNotifications = null;
        }
        statusBarNotifications = new ArrayList<>();
    }
}

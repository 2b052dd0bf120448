/*
 * Pulls the title, the text and a free-form reply action out of a posted status bar notification,
 * and resolves contacts either from a phone number or from the person URIs that a notification
 * carries. An instance scans the wearable actions once at construction, and sendReply then fills
 * the RemoteInput it found with text and fires that action's PendingIntent, so replying depends on
 * that scan having succeeded. The static helpers query the Android contacts provider and return a
 * ContactInfo whose name or number may be null.
 */
package com.obsatro.mydrive.notifications.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.obsatro.mydrive.notifications.utils.logging.Logger;

import java.util.List;

/**
 * Reads title, text, reply action and contact info from a notification.
 */
public class NotificationHelper {

  /**
   * Set only when getNotificationInfo finds a free-form RemoteInput; otherwise it stays false.
   */
  private boolean mAllowsReply;
  private final String mNotificationTitle;
  private final String mNotificationText;
  /**
   * mRemoteInput and mAction are set together with mAllowsReply and stay null when no reply action
   * exists.
   */
  private RemoteInput mRemoteInput;
  private NotificationCompat.Action mAction;

  public boolean isNotificationAllowingReply() {
      return mAllowsReply;
    }

  public String getNotificationTitle() {
        return mNotificationTitle;
    }

  public String getNotificationText() {
        return mNotificationText;
    }

  public NotificationCompat.Action getAction() {
        return mAction;
    }

  /**
   * Instantiates a new Notification helper.
   *
   * @param statusBarNotification the status bar notification
   */
  public NotificationHelper(StatusBarNotification statusBarNotification) {
        // This call sets only the reply fields, so its order relative to the two final assignments
        // below does not matter.
        getNotificationInfo(statusBarNotification);
        mNotificationTitle = getNotificationTitle(statusBarNotification);
        mNotificationText = getNotificationText(statusBarNotification);
    }

    /**
   * Gets notification title.
   *
   * @param statusBarNotification the status bar notification
   * @return the notification title
   */
  public static String getNotificationTitle(StatusBarNotification statusBarNotification) {
        // Returns null when the notification carries no title extra.
        return NotificationCompat.getExtras(statusBarNotification.getNotification()).getString(NotificationCompat.EXTRA_TITLE);
    }

    public static String getNotificationText(StatusBarNotification statusBarNotification) {
        // Text may be a styled CharSequence, so it is read as one and flattened with toString;
        // null means no text extra.
        CharSequence text = NotificationCompat.getExtras(statusBarNotification.getNotification()).getCharSequence(NotificationCompat.EXTRA_TEXT);
        return (text != null) ? text.toString() : null;
    }

public static ContactInfo extractContactFromPhoneNumber(Context context, String otaPhoneNumber) {
    String contactName = null;

    // Encoding keeps characters such as '+' or '#' in the number from breaking the appended path
    // segment.
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(otaPhoneNumber));
    Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

    // Only the first matching row is read. With no match, contactName stays null but the number is
    // still returned, so this method always returns a ContactInfo.
    if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToNext();
        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    }
    if (cursor != null) {
        cursor.close();
    }
    return new ContactInfo(contactName, otaPhoneNumber);
}

  /**
   * Walks the wearable-extender actions in order and stops at the first RemoteInput that allows
   * free-form input, so when several actions can reply only the first is kept.
   */
  private void getNotificationInfo(StatusBarNotification statusBarNotification) {
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(statusBarNotification.getNotification());
        List<NotificationCompat.Action> actions = wearableExtender.getActions();

        for (NotificationCompat.Action act : actions) {
            RemoteInput[] remoteInputs = act.getRemoteInputs();
            // Actions without inputs return null here and are skipped.
            if (remoteInputs != null) {
                for (RemoteInput remoteIn : remoteInputs) {
                    if (remoteIn.getAllowFreeFormInput()) {
                        mAllowsReply = true;
                        mRemoteInput = remoteIn;
                        mAction = act;
                        return;
                    }
                }
            }
        }
    }

  /**
   * Needs a reply action found at construction: with mAction and mRemoteInput still null this
   * throws NullPointerException, so check isNotificationAllowingReply first.
   */
  public void sendReply(Context context, String text) {
        Intent localIntent = new Intent();
        Bundle localBundle = new Bundle();

        localBundle.putCharSequence(mRemoteInput.getResultKey(), text);
        // Results are attached for all of the action's inputs, while the bundle holds a value only
        // under the chosen input's key.
        RemoteInput.addResultsToIntent(mAction.getRemoteInputs(), localIntent, localBundle);
        try {
            // The filled intent lets the posting app read the reply; a cancelled PendingIntent is
            // only logged.
            mAction.actionIntent.send(context, 0, localIntent);
        } catch (PendingIntent.CanceledException e) {
            Logger.e("Error when sending the message: " + e);
        }
    }

  /**
   * Resolves one person URI into a name and a preferred number: first the contact row with id,
   * name and has-phone flag, then that contact's phone rows.
   */
  private static ContactInfo getContactPhoneNumberAndName(Context context, String contactLookupKey) {
    String mobileNumber = null;
    String name = null;

    Logger.d("getContactName called with key " + contactLookupKey);

    Uri personUri = Uri.parse(contactLookupKey);
    String[] projection = {ContactsContract.Contacts._ID,
                           ContactsContract.Contacts.DISPLAY_NAME,
                           ContactsContract.Contacts.HAS_PHONE_NUMBER};
    try {
      Cursor contactCursor = context.getContentResolver().query(personUri,
                                             projection,
                                             null,
                                             null,
                                             null);

      if (contactCursor != null) {
        // No row means the URI matched nothing, so the cursor is closed and null returned.
        if (contactCursor.moveToNext()) {

          // extract information about contact
          name = contactCursor.getString(1);
          // Without a phone number the contact's name is still returned, paired with a null
          // number.
          if (contactCursor.getInt(2) == 1) {
            Logger.d("Contact seems to have at least one phone number");

            String contactId = contactCursor.getString(0);
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                                null,
                                                null);
            if (phones != null) {
              // Keeps the last number seen unless a mobile number appears, which ends the loop;
              // rows home, work give the work number, while rows home, mobile, work give the
              // mobile one.
              while (phones.moveToNext()) {
                mobileNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                  break;  // found mobile number
                }
              }
              phones.close();
            }
          }
        } else {
          contactCursor.close();
          return null;
        }
        contactCursor.close();
        return new ContactInfo(name, mobileNumber);
      }
    } catch (Exception e) {
      // Any exception from the queries is logged and leads to the null below.
      Logger.d("getContactPhoneNumberAndName error: " + e);
    }
    // Also reached when the contact query returns a null cursor.
    return null;
  }

  /**
   * Gets contact name and phone from contact info inside given notification.
   *
   * @param context      the context
   * @param notification the notification
   * @return contact name and phone
   */
  public static ContactInfo extractContact(Context context, Notification notification) {
    // Tries each person URI in order and returns the first contact that has a phone number;
    // contacts without a number are passed over, and null comes back when none qualifies or the
    // extra is absent.
    String[] personUris = NotificationCompat.getExtras(notification).getStringArray(NotificationCompat.EXTRA_PEOPLE);
    if (personUris != null) {
      for (String personUri : personUris) {
        ContactInfo contactInfo = getContactPhoneNumberAndName(context, personUri);
        if (contactInfo != null && contactInfo.mPhoneNumber != null) {
          return contactInfo;
        }
      }
    }
    return null;
  }

  /**
   * Data holder for contact information
   */
  public static class ContactInfo {

    /**
     * Name of the contact
     */
    public final String mName;

    /**
     * Phone number of the contact
     */
    public final String mPhoneNumber;

    /**
     * Instantiates a new Contact info.
     *
     * @param name        the name
     * @param phoneNumber the phone number
     */
    public ContactInfo(String name, String phoneNumber) {
      this.mName = name;
      this.mPhoneNumber = phoneNumber;
    }
  }
}

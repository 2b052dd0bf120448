/*
 * Shows the notification settings list, where each row is either an application with an on/off
 * toggle or a section heading with a description. The view type of each row is chosen from the
 * runtime class of its list item, and onBindViewHolder casts the holder and item to match. A tap
 * on an application row reports the inverted toggle state through the UserActions callback and
 * then asks for a partial re-bind with the APP_STATE_CHANGE payload. Application icons load on a
 * background scheduler and are shown on the main thread. The pending load is disposed when the
 * holder is recycled, and the result is dropped if the holder has been bound to a different
 * application in the meantime.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem;
import com.obsatro.mydrive.gui.activities.recyclerview.SectionTitleItem;
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsContract;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ApplicationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_APPLICATION = 0;
    private static final int VIEW_TYPE_SECTION_TITLE = 1;
    /**
     * The payload is a byte, so contains() boxes it to a Byte, and Byte.equals matches only
     * another Byte of value 2; this works because notifyItemChanged below passes this same
     * constant.
     */
    private static final byte APP_STATE_CHANGE = 2;

    /**
     * The list passed to the constructor is kept by reference, so the caller must notify this
     * adapter after changing it.
     */
    private final List<DisplayableListItem> mAppsList;
    private final NotificationsSettingsContract.UserActions mUserActions;

    public ApplicationsListAdapter(List<DisplayableListItem> appsList,
            NotificationsSettingsContract.UserActions userActions) {
        mAppsList = appsList;
        mUserActions = userActions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_APPLICATION) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_settings_list_app_item, parent, false);
            return new AppItemViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_settings_list_section_title_item, parent, false);
            return new SectionTitleItemViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return mAppsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a ListedApplicationItem is given the section type, and binding then
        // casts it to SectionTitleItem, so any other DisplayableListItem subtype would fail with a
        // ClassCastException.
        final DisplayableListItem listItem = mAppsList.get(position);
        if (listItem instanceof ListedApplicationItem) {
            return VIEW_TYPE_APPLICATION;
        } else { // instanceof SectionTitleItem:
            return VIEW_TYPE_SECTION_TITLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type is used here; it was set from getItemViewType for the same
        // position, so the casts below match the item.
        final int itemViewType = holder.getItemViewType();
        final DisplayableListItem item = mAppsList.get(position);
        switch (itemViewType) {
        case VIEW_TYPE_APPLICATION:
            bindAppItem((ListedApplicationItem) item, (AppItemViewHolder) holder);
            break;
        case VIEW_TYPE_SECTION_TITLE:
            bindSectionTitleItem((SectionTitleItem) item, (SectionTitleItemViewHolder) holder);
            break;
        default:
            throw new IllegalArgumentException("View holder contains an unknown item type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // With no payload the row is fully bound; with APP_STATE_CHANGE on an application row,
        // only the toggle's drawable state is refreshed.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.contains(APP_STATE_CHANGE) && holder instanceof AppItemViewHolder) {
                ((AppItemViewHolder) holder).getAppToggle().refreshDrawableState();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Disposing the icon load stops a result from arriving for a view that is about to show
        // another row.
        if (holder instanceof AppItemViewHolder) {
            final AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
            final Disposable subscription = appItemViewHolder.mLoadingIconSubscription;
            if (subscription != null) {
                subscription.dispose();
            }
        }
    }

    private static void bindSectionTitleItem(SectionTitleItem item, SectionTitleItemViewHolder holder) {
        holder.getTitle().setText(item.getTitle());
        holder.getDescription().setText(item.getDescription());
    }

    private void bindAppItem(ListedApplicationItem item, AppItemViewHolder holder) {
        final String uniqueAppID = item.getUniqueAppID();
        // The id is stored before the icon load starts, so the async callback can compare it
        // against the id the holder shows when the result arrives.
        holder.setUniqueAppID(uniqueAppID);
        final CheckedTextView appToggle = holder.getAppToggle();
        appToggle.setText(item.getAppName());
        appToggle.setChecked(item.isEnabled());

        bindAppIcon(holder, uniqueAppID, item.getAppInfo());
        // The requested state is the inverse of what the toggle shows now, and the toggle is not
        // changed here. The adapter position is read at click time, not captured at bind time,
        // because rows may have moved since the holder was bound.
        holder.getAppViewItem().setOnClickListener((View view) -> {
            mUserActions.setAppNotificationEnabled(item, !appToggle.isChecked());
            notifyItemChanged(holder.getAdapterPosition(), APP_STATE_CHANGE);
        });
    }

    /**
     * An ApplicationInfo triggers an async load. Without one, an id equal to "SMS" in any letter
     * case gets the built-in SMS drawable, and any other id clears the image so a recycled row
     * keeps no stale icon.
     */
    private static void bindAppIcon(AppItemViewHolder holder, String uniqueAppID, @Nullable ApplicationInfo appInfo) {
        final ImageView appIcon = holder.getAppIcon();
        if (appInfo != null) {
            holder.loadIcon(appIcon, appInfo, uniqueAppID);
        } else {
            if (uniqueAppID.equalsIgnoreCase("SMS")) {
                appIcon.setImageDrawable(ContextCompat.getDrawable(appIcon.getContext(), R.drawable.ic_menu_sms));
            } else {
                appIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * Holds the title and description views of a section heading row, found once when the holder
     * is created.
     */
    private static class SectionTitleItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView mDescription;

        public SectionTitleItemViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mDescription = itemView.findViewById(R.id.tv_notifications_settings_section_description);
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getDescription() {
            return mDescription;
        }
    }

    /**
     * Holds an application row's views, plus the state needed to handle icon loads that finish
     * after the row has been re-bound.
     */
    private static class AppItemViewHolder extends RecyclerView.ViewHolder {
        private final View mAppViewItem;
        private final ImageView mAppIcon;
        private final CheckedTextView mAppToggle;

        @Nullable
        private Disposable mLoadingIconSubscription;
        @Nullable
        private String mUniqueAppID; // for safety in view recycling operations

        public AppItemViewHolder(View itemView) {
            super(itemView);
            mAppViewItem = itemView;
            mAppIcon = itemView.findViewById(R.id.iv_app_icon);
            mAppToggle = itemView.findViewById(R.id.ctv_app_notification_enabled);
        }

        public void setUniqueAppID(String uniqueAppID) {
            mUniqueAppID = uniqueAppID;
        }

        public View getAppViewItem() {
            return mAppViewItem;
        }

        public ImageView getAppIcon() {
            return mAppIcon;
        }

        public CheckedTextView getAppToggle() {
            return mAppToggle;
        }

        public void loadIcon(ImageView view, ApplicationInfo appInfo, String uniqueAppID) {
            // The icon is fetched from the PackageManager on the computation scheduler and
            // delivered on the main thread. The returned Disposable is kept so onViewRecycled can
            // cancel the load.
            mLoadingIconSubscription = Single.fromCallable(() -> {
                final Context context = view.getContext();
                final PackageManager packageManager = context.getPackageManager();
                return packageManager.getApplicationIcon(appInfo);
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(appIcon -> {
                        // the holder may have been rebound to another app meanwhile
                        if (uniqueAppID.equals(mUniqueAppID)) {
                            // The icon is applied only if the id captured when the load started
                            // still matches the holder's current id.
                            view.setImageDrawable(appIcon);
                        }
                    }, error -> {
                        throw new OnErrorNotImplementedException(AppItemViewHolder.class.getName(), error);
                    });
        }
    }
}

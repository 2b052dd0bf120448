/*
 * Feeds a RecyclerView with one row per ListedFeatureItem, each built from the same layout with an
 * icon, a title, a secondary text and a link icon. Binding looks up the item at the position and
 * passes it through three steps: bindIcon picks a drawable from the feature type and icon status,
 * bindTitle picks a string from the type alone, and bindFeatureItem sets the sub text, the link
 * visibility and the click handler. A click hands the bound item to the user actions. If no
 * drawable matches a type and status pair, binding throws IllegalStateException.
 */
package com.obsatro.mydrive.gui.activities.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem.FeatureType;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem.IconStatus;
import com.obsatro.mydrive.gui.activities.status.StatusContract;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * FeaturesListAdapter
 *
 * Adapter for list view to display list of features available in the current MyDrive configuration.
 *
 */
@ParametersAreNonnullByDefault
public class FeaturesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the reference passed in, so the caller and the adapter share one list; item changes
     * show only after a notify call and a rebind.
     */
    private final List<ListedFeatureItem> mFeaturesList;
    /**
     * Receives the bound item when its row is clicked.
     */
    private final StatusContract.UserActions mUserActions;

    /**
     * Constructor
     *
     * @param featureList List of features to be listed.
     * @param userActions User actions if selecting the feature should trigger an action.
     */
    public FeaturesListAdapter(List<ListedFeatureItem> featureList, StatusContract.UserActions userActions) {
        mFeaturesList = featureList;
        mUserActions = userActions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every position uses this one layout, so the view type is ignored; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_control_with_icon_and_secondary_text, viewGroup, false);
        return new FeatureItemViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Uses the feature type's ordinal as the item id, for example CAMERAS gives 1, so items of
        // the same type share an id; positions past the end fall back to the base id,
        // RecyclerView.NO_ID.
        return (position < mFeaturesList.size()) ? mFeaturesList.get(position).getType().ordinal() : super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mFeaturesList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ListedFeatureItem feature = mFeaturesList.get(i);

        // onCreateViewHolder only creates FeatureItemViewHolder, so this check passes for every
        // holder it creates.
        if (viewHolder instanceof FeatureItemViewHolder) {
            bindFeatureItem(feature, (FeatureItemViewHolder) viewHolder);
        }
    }

    private void bindFeatureItem(final ListedFeatureItem feature, FeatureItemViewHolder holder) {

        FeatureType type = feature.getType();
        IconStatus iconStatus = feature.getIconStatus();

        bindIcon(type, iconStatus, holder);
        bindTitle(type, holder);
        holder.getSubText().setText(feature.getSubText());
        // GONE also frees the link icon's space in the row, which INVISIBLE would keep.
        int visibility = (feature.isVisualLinkEnabled() ? View.VISIBLE : View.GONE);
        holder.getVisualLink().setVisibility(visibility);
        // The lambda captures the item bound now; rebinding the holder replaces the listener, so a
        // recycled row reports its current item.
        holder.getViewItem().setOnClickListener(v -> mUserActions.onFeatureSelected(feature));
    }

    private static void bindTitle(FeatureType type, FeatureItemViewHolder holder) {
        switch (type) {
            case TRAFFIC:
                holder.getName().setText(R.string.tt_status_connected_traffic_feature);
                break;
            case MYDRIVE_ACCOUNT:
                holder.getName().setText(R.string.tt_status_connected_mydrive_feature);
                break;
            case NOTIFICATIONS:
                holder.getName().setText(R.string.tt_status_connected_notifications_feature);
                break;
            case CAMERAS:
                holder.getName().setText(R.string.tt_status_connected_cameras_feature);
                break;
            // HANDS_FREE_CALLING is the only enum value not listed above.
            default:
                holder.getName().setText(R.string.tt_status_connected_hands_free_calling_feature);
        }
    }

    private static void bindIcon(FeatureType type, IconStatus iconStatus, FeatureItemViewHolder holder) {
        // -1 marks that no drawable has been chosen yet; the check below turns it into an error.
        int iconRes = -1;

        switch (type) {
            case TRAFFIC:
                switch (iconStatus) {
                    case ERROR:
                        iconRes = R.drawable.ic_menu_traffic_error;
                        break;
                    case INACTIVE:
                        iconRes = R.drawable.ic_menu_traffic_off;
                        break;
                    case ACTIVE:
                        iconRes = R.drawable.ic_menu_traffic;
                        break;
                }
                break;
            // The account icon is the same for every status.
            case MYDRIVE_ACCOUNT:
                iconRes = R.drawable.ic_menu_mydrive;
                break;
            case NOTIFICATIONS:
                switch (iconStatus) {
                    case ERROR:
                    // ERROR falls through, so notifications show the off icon for both ERROR and
                    // INACTIVE.
                    case INACTIVE:
                        iconRes = R.drawable.ic_menu_notifications_off;
                        break;
                    case ACTIVE:
                        iconRes = R.drawable.ic_menu_notifications;
                        break;
                }
                break;
            case CAMERAS:
                switch (iconStatus) {
                    case ERROR:
                        iconRes = R.drawable.ic_menu_speedcams_error;
                        break;
                    case INACTIVE:
                        iconRes = R.drawable.ic_menu_speedcams_off;
                        break;
                    case ACTIVE:
                        iconRes = R.drawable.ic_menu_speedcams;
                        break;
                }
                break;
            // Handles HANDS_FREE_CALLING, the only enum value not matched above.
            default:
                switch (iconStatus) {
                    case ERROR:
                        // Hands-free calling currently supports no error status icon.
                        break;
                    case INACTIVE:
                        iconRes = R.drawable.ic_menu_calls_off;
                        break;
                    case ACTIVE:
                        iconRes = R.drawable.ic_menu_calls;
                        break;
                }
        }

        // For example, HANDS_FREE_CALLING with ERROR leaves iconRes at -1 and makes this bind
        // throw.
        if (iconRes == -1) {
            throw new IllegalStateException("Icon status " + iconStatus + " was illegal for feature type " + type);
        }
        holder.getIcon().setImageResource(iconRes);
    }

    /**
     * ViewHolder for FeatureItem
     */
    private static class FeatureItemViewHolder extends RecyclerView.ViewHolder {

        private final View mViewItem;
        private final ImageView mIcon;
        private final TextView mName;
        private final TextView mSubText;
        private final ImageView mVisualLink;

        public FeatureItemViewHolder(View view) {
            super(view);

            mViewItem = view;
            // The child views are looked up once per holder and reused on every bind; itemView is
            // the same view that was passed to super.
            mIcon = itemView.findViewById(R.id.iv_list_control_icon);
            mName = itemView.findViewById(R.id.tv_list_control_primary);
            mSubText = itemView.findViewById(R.id.tv_list_control_secondary);
            mVisualLink = itemView.findViewById(R.id.iv_list_item_link_icon);
        }

        public View getViewItem() {
            return mViewItem;
        }

        public ImageView getIcon() {
            return mIcon;
        }

        public TextView getName() {
            return mName;
        }

        public TextView getSubText() {
            return mSubText;
        }

        public  ImageView getVisualLink() {
            return mVisualLink;
        }
    }
}

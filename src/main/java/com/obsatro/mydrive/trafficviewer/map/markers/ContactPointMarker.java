/*
 * A map marker for a contact that stacks the contact's circular thumbnail over the generic contact
 * pin, and falls back to the plain pin when there is no uri or no thumbnail could be made.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.contact.ContactThumbnail;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

public class ContactPointMarker extends MADMarker {
    protected ContactBundle mContactBundle;

    public ContactPointMarker(MADCoordinates initialCoordinates) {
        super(MarkerType.CONTACT, initialCoordinates);
    }

    /**
     * Lets subclasses reuse the contact drawing with another marker type.
     */
    public ContactPointMarker(MADCoordinates initialCoordinates, MarkerType markerType) {
        super(markerType, initialCoordinates);
    }

    public void setContactBundle(ContactBundle contactBundle) {
        mContactBundle = contactBundle;
    }

    public void initializeDrawable(Context context, Uri uri) {
        // With no uri, only the pin icon is used.
        if (uri == null) {
            setMarkerDrawable(getMarkerIcon(context));
        }
        else {
            setMarkerDrawable(
                    getContactDrawable(
                            context,
                            ContactThumbnail.circleMarkerDrawable(context, uri)));
        }
    }

    /**
     * LayerDrawable draws layers in array order, so the thumbnail at index 1 is painted over the
     * pin.
     */
    private Drawable getContactDrawable(Context pContext, Drawable contactThumbnail) {
        Drawable pFullDrawable;

        Drawable markerImage = getMarkerIcon(pContext);
        if (contactThumbnail == null) {
            pFullDrawable = markerImage;
        }
        else {
            Drawable[] layers = new Drawable[2];
            layers[0] = markerImage;
            layers[1] = contactThumbnail;
            pFullDrawable = new LayerDrawable(layers);
        }

        return pFullDrawable;
    }

    private static Drawable getMarkerIcon(Context context) {
        // Loads a fresh drawable from resources on every call, so each marker gets its own
        // instance.
        return context.getResources().getDrawable(R.drawable.ic_map_contacts_noic_pressed);
    }
}

// Stand-in for the android-image-picker library (com.esafirm.imagepicker, not served here): the
// builder of a pick request and the reader of its result. Only the members the app calls.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public class ImagePicker {

    static final String EXTRA_INCLUDE_VIDEO = "imagepicker.include_video";
    static final String EXTRA_RETURN_MODE = "imagepicker.return_mode";
    static final String EXTRA_FOLDER_MODE = "imagepicker.folder_mode";
    static final String EXTRA_SINGLE = "imagepicker.single";
    static final String EXTRA_SELECTED_IMAGES = "imagepicker.selected_images";

    private boolean includeVideo = true;
    private ReturnMode returnMode = ReturnMode.NONE;
    private boolean folderMode;
    private boolean single;

    public static ImagePicker create(final Activity activity) {
        return new ImagePicker();
    }

    public ImagePicker includeVideo(final boolean include) {
        includeVideo = include;
        return this;
    }

    public ImagePicker returnMode(final ReturnMode mode) {
        returnMode = mode;
        return this;
    }

    public ImagePicker folderMode(final boolean folders) {
        folderMode = folders;
        return this;
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    /** The intent that opens the picker with this request. */
    public Intent getIntent(final Context context) {
        return new Intent(context, ImagePickerActivity.class)
                .putExtra(EXTRA_INCLUDE_VIDEO, includeVideo)
                .putExtra(EXTRA_RETURN_MODE, returnMode.name())
                .putExtra(EXTRA_FOLDER_MODE, folderMode)
                .putExtra(EXTRA_SINGLE, single);
    }

    /** The images picked, from the picker's result; null when there is none. */
    public static List<Image> getImages(final Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
    }
}

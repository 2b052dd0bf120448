// Stand-in for the android-image-picker library (com.esafirm.imagepicker, not served here): lists
// the device's images (MediaStore) and returns the one tapped (or, unless "single", every image
// tapped until back). No camera, no folders.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private final List<Image> images = new ArrayList<>();
    private final ArrayList<Image> picked = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of the request's extras only the single flag is read. The include-video, return-mode and
        // folder-mode extras are ignored, so videos are never listed, whereas the library honours
        // these settings.
        final boolean single = getIntent().getBooleanExtra(ImagePicker.EXTRA_SINGLE, false);
        final List<String> names = new ArrayList<>();
        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                final Image image = new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                images.add(image);
                names.add(image.getName());
            }
        } catch (SecurityException e) {
            // no permission to read images: the list stays empty
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            picked.add(images.get(position));
            if (single) {
                finishWithResult();
            }
        });
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, picked));
        finish();
    }
}

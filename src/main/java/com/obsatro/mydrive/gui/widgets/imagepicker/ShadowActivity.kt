/*
 * An invisible go-between that passes its extras to ImagePickerActivity, waits for the result,
 * hands the picked images to RxImagePicker and then finishes. Callers build its launch intent with
 * getStartIntent, which attaches the picker bundle that onCreate copies onward without animation.
 */
package com.obsatro.mydrive.gui.widgets.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ImagePickerActivity

class ShadowActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtras(getIntent().extras!!)
        startActivityForResult(intent, RC_IMAGE_PICKER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result code reaches RxImagePicker, cancellation included, and a null image list is
        // sent as an empty list.
        RxImagePicker.onHandleResult(ImagePicker.getImages(data) ?: ArrayList())
        finish()
    }

    companion object {
        const val RC_IMAGE_PICKER = 123

        fun getStartIntent(context: Context?, bundle: Bundle?) =
                Intent(context, ShadowActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtras(bundle!!)
    }

}

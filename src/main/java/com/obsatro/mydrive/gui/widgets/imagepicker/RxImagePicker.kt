package com.obsatro.mydrive.gui.widgets.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Opens the image picker through ShadowActivity and hands its result out as an Observable: one
 * list of picked images (empty when nothing was picked), then completion.
 */
object RxImagePicker {

    private var pending: PublishSubject<List<Image>>? = null

    fun start(context: Context, imagePicker: ImagePicker): Observable<List<Image>> {
        val subject = PublishSubject.create<List<Image>>()
        pending = subject
        val intent = ShadowActivity.getStartIntent(context, imagePicker.getIntent(context).extras)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return subject
    }

    fun onHandleResult(images: List<Image>) {
        pending?.let {
            pending = null
            it.onNext(images)
            it.onComplete()
        }
    }
}

/*
 * Shows one photo full size in an ImageView, with an indeterminate progress bar over it while
 * Glide loads the image. The url comes only from the fragment arguments that newInstance sets.
 * Both Glide callbacks hide the progress bar, so it goes away whether the load succeeds or fails.
 */
package com.obsatro.mydrive.gui.fragments.preview.photos

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obsatro.mydrive.R

class PhotoFragment : Fragment() {

    /**
     * Read from the arguments on each access rather than stored, so it is still there after the
     * system recreates the fragment.
     */
    private val url: String get() = arguments!!.getString(KEY_URL)!!
    private lateinit var loadingIndicator: ProgressBar

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String): PhotoFragment {
            val fragment = PhotoFragment()
            // The url goes in the arguments, which the system keeps when it recreates the
            // fragment; a PhotoFragment created any other way throws when onCreateView reads it.
            fragment.arguments = Bundle().apply { putString(KEY_URL, url) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_photo, container, false)
        loadingIndicator = fragmentView.findViewById(R.id.pb_loading)
        val photo = fragmentView.findViewById<ImageView>(R.id.iv_photo)
        loadingIndicator.isIndeterminate = true

        // Each literal %7Bsize%7D in the url becomes original, so a url ending in
        // /%7Bsize%7D/a.jpg loads /original/a.jpg; a url without that text loads unchanged.
        Glide.with(photo)
            .load(url.replace("%7Bsize%7D", "original"))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    loadingIndicator.visibility = View.GONE
                    // Returning false lets Glide go on with its normal failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    loadingIndicator.visibility = View.GONE
                    // Returning false lets Glide put the drawable into the ImageView as usual.
                    return false
                }
            })
            .into(photo)

        return fragmentView
    }
}

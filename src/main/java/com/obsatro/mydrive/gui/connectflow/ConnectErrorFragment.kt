/*
 * Shows one error screen whose title and message are string resources passed in at creation, with
 * a fixed error image and a done button that asks the flow navigator to go back. Callers build it
 * through newInstance, which packs both resource ids into the arguments bundle. onCreateView later
 * reads them back under the same keys, so the two must stay in step.
 */
package com.obsatro.mydrive.gui.connectflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import com.obsatro.mydrive.R
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator

import dagger.android.support.DaggerFragment

import javax.inject.Inject

class ConnectErrorFragment : DaggerFragment() {

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.connect_error_screen, container, false)
        view.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_prato_error)
        // Assumes the fragment was built with newInstance; if it has no arguments, the !! throws
        // here.
        view.findViewById<TextView>(R.id.tv_title).setText(arguments!!.getInt(KEY_TITLE_RESOURCE))
        view.findViewById<TextView>(R.id.tv_error_message).setText(arguments!!.getInt(KEY_MESSAGE_RESOURCE))
        view.findViewById<Button>(R.id.btn_done).setOnClickListener { navigator.back() }
        return view
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        private const val KEY_TITLE_RESOURCE = "title_resource"
        private const val KEY_MESSAGE_RESOURCE = "message_resource"

        /**
         * The ids live in the arguments bundle rather than in fields, because arguments survive
         * fragment re-creation.
         */
        fun newInstance(@StringRes titleResource: Int, @StringRes messageResource: Int): ConnectErrorFragment {
            val fragment = ConnectErrorFragment()
            val arguments = Bundle()
            arguments.putInt(KEY_TITLE_RESOURCE, titleResource)
            arguments.putInt(KEY_MESSAGE_RESOURCE, messageResource)
            fragment.arguments = arguments
            return fragment
        }
    }

}

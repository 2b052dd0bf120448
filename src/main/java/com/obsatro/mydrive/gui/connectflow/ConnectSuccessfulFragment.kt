/*
 * Shows the closing screen of a successful connect flow, with a title, an image and a done button
 * that asks the navigator to finish with success.
 */
package com.obsatro.mydrive.gui.connectflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obsatro.mydrive.R
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator

import dagger.android.support.DaggerFragment

import javax.inject.Inject

import jonathanfinerty.once.Once

class ConnectSuccessfulFragment : DaggerFragment() {

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.connect_end_screen, container, false)
        rootView.findViewById<TextView>(R.id.tv_title).setText(R.string.tt_connect_end_title)
        rootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_prato_set)
        rootView.findViewById<Button>(R.id.btn_done).let { button ->
            Once.markDone("SkipStartUpFlow")
            button.setOnClickListener { navigator.finishWithSuccess() }
        }
        return rootView
    }

    companion object {

        fun newInstance() = ConnectSuccessfulFragment()
    }

}

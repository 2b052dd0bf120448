/*
 * Builds the connect flow's help screen: a toolbar whose back action goes through the flow
 * navigator, a fixed image, and two text views holding HTML links, one to a video and one to FAQs.
 * Each link string is a format resource filled with its visible link text. The FAQ string also
 * takes an address from LinksUtils. Both results are parsed with Html.fromHtml before display.
 */
package com.obsatro.mydrive.gui.connectflow

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.commons.utils.LinksUtils
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.initializeToolbar

import dagger.android.support.DaggerFragment

import javax.annotation.ParametersAreNonnullByDefault
import javax.inject.Inject

@Log(tag = "ConnectHelpFragment")
@ParametersAreNonnullByDefault
class ConnectHelpFragment : DaggerFragment() {

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.connect_help_screen, container, false)

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        initializeToolbar(toolbar, View.OnClickListener { _ -> navigator.back() })

        rootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_prato_connect)

        val videoView = rootView.findViewById<TextView>(R.id.tv_video).apply {
            // LinkMovementMethod is what makes the anchors in the parsed HTML respond to taps;
            // without it they show as styled but inert text.
            movementMethod = LinkMovementMethod.getInstance()
            text = Html.fromHtml(getString(R.string.tt_pairing_instruction_help_video_link,
                    getString(R.string.tt_pairing_instruction_help_video_link_text)))
        }

        val faqView = rootView.findViewById<TextView>(R.id.tv_faqs).apply {
            movementMethod = LinkMovementMethod.getInstance()
            // The FAQ address is derived from a partial link resource, then substituted into a
            // second format string together with the visible link text.
            val faqLink = LinksUtils.getFAQLinkForConnectFlow(
                    getString(R.string.tt_pairing_instruction_help_faq_link_partial_link))
            val faqTextAndHyperlink = getString(R.string.tt_pairing_instruction_help_faq_link_partial_http,
                    faqLink, getString(R.string.tt_pairing_instruction_help_faq_link_text))
            text = Html.fromHtml(faqTextAndHyperlink)
        }

        return rootView
    }

    companion object {

        /**
         * Takes no arguments, since all content comes from fixed resources.
         */
        fun newInstance() = ConnectHelpFragment()
    }

}

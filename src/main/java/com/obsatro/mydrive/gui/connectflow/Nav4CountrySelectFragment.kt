/*
 * Asks a yes/no question on a single screen and passes the answer to the connect flow navigator.
 * Yes opens the Nav4 SPP instructions, no opens the no-need-to-pair screen, and the toolbar goes
 * back.
 */
package com.obsatro.mydrive.gui.connectflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import dagger.android.support.DaggerFragment
import javax.inject.Inject

@Log(tag = "ConnectNav4CountrySelectFragment")
class Nav4CountrySelectFragment : DaggerFragment() {

    companion object {
        fun newInstance(): Nav4CountrySelectFragment {
            return Nav4CountrySelectFragment()
        }
    }

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(
            R.layout.connect_nav4_country_selection_screen, container, false
        ) as ViewGroup
        initializeToolbar(layout) {
            navigator.back()
        }
        layout.findViewById<ImageView>(R.id.iv_image)
            .setImageResource(R.drawable.ic_prato_locale)

        // Both answers only navigate; the fragment keeps no state of its own.
        layout.findViewById<View>(R.id.btn_yes).setOnClickListener {
            navigator.openNav4SppInstructions()
        }

        layout.findViewById<View>(R.id.btn_no).setOnClickListener {
            navigator.openNoNeedToPair()
        }

        return layout
    }
}

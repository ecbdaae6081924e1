package com.dorromex.jzfw.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * An empty page behind each category tab of the home screen; the tabs open other screens, so
 * the page itself shows nothing.
 */
class HomeBlankFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A bare View with no layout: the tab needs a page to exist, not content.
        return View(inflater.context)
    }

    companion object {
        fun newInstance(args: Bundle?): HomeBlankFragment {
            val fragment = HomeBlankFragment()
            // Kept as arguments so they come back when the fragment is recreated; null leaves it
            // without arguments.
            fragment.arguments = args
            return fragment
        }
    }
}

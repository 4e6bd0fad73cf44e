/*
 * Gives each screen a progress overlay and error snackbars driven by its view model. A subclass
 * returns attachView(its root) from onCreateView, so the bar exists before onViewCreated starts
 * observing isLoading and loadFailure with the view's lifecycle. Without attachView the observers
 * still run, but the bar calls are skipped. onDestroyView drops the bar along with the view.
 */
package com.telteren.shababmall.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.example.baseapp.makeGone
import com.example.baseapp.makeVisible
import com.google.android.material.snackbar.Snackbar
import com.telteren.shababmall.R

abstract class BaseFragment : Fragment() {

    private var progressBar: ProgressBar? = null

    abstract fun getViewModel(): BaseViewModel

    /**
     * Lays a progress bar over the fragment's view, shown while its view model loads.
     */
    fun attachView(view: View): View {
        val frame = FrameLayout(requireContext())
        frame.addView(view)
        // Starts hidden; only isLoading turning true shows it.
        progressBar = ProgressBar(requireContext()).apply { makeGone() }
        frame.addView(progressBar, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewModel().isLoading.observe(viewLifecycleOwner) {
            if (it) progressBar?.makeVisible() else progressBar?.makeGone()
        }
        getViewModel().loadFailure.observe(viewLifecycleOwner) {
            showSnackbarMessage(it.message ?: getString(R.string.message_error))
        }
    }

    fun showSnackbarMessage(message: String) {
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressBar = null
    }
}

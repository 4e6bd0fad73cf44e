/*
 * Runs the startup screen: it shows the splash layout, reads a "logout" flag from the host
 * activity's intent, then asks SplashViewModel either to clear the stored login or to choose
 * between the login screen and the Unity activity. The results come back through three
 * observables. openLogin navigates to the login fragment, openUnity starts MainUnityActivity, and
 * countFullError shows a "mall full" alert. Observers are attached in onViewCreated before the
 * view model is asked, because the view model can emit its result synchronously.
 */
package com.telteren.shababmall.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseFragment
import com.telteren.shababmall.base.BaseViewModel
import com.telteren.shababmall.databinding.FragmentSplashBinding
import com.telteren.shababmall.ui.unity.MainUnityActivity
import com.telteren.shababmall.utils.AppUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashFragment : BaseFragment() {
    /**
     * Only valid between onCreateView and onDestroyView; outside that window _binding is null and
     * this throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentSplashBinding? = null
    private var logout = false
    private val splashViewModel: SplashViewModel by viewModel()
    override fun getViewModel(): BaseViewModel = splashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentSplashBinding.inflate(inflater, container, false)
        // True only when the host activity exists and its intent carries "logout" set to true; a
        // missing activity, intent or extra gives false.
        logout = activity?.intent?.getBooleanExtra("logout", false) == true
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede openLoginOrUnity so that openLogin or openUnity, which may be set
        // synchronously, already has an observer.
        setObservers()
        openLoginOrUnity()
    }

    fun openLoginOrUnity() {
        // The logout path clears saved credentials and always ends in openLogin rather than the
        // usual startup check.
        if (logout) {
            splashViewModel.logout()
        } else {
            splashViewModel.openLoginOrUnity()
        }

    }

    private fun setObservers() {
        splashViewModel.openLogin.observe(viewLifecycleOwner) {
            // Only a true value navigates.
            if (it) {
                AppUtils.navigateToFragment(
                    this, R.id.action_splashFragment_to_loginFragment
                )
            }
        }
        splashViewModel.openUnity.observe(viewLifecycleOwner) {
            // A null or empty user string is ignored, so Unity never starts without user data.
            if (!it.isNullOrEmpty()) loadUnity(it)
        }
        // Shows the alert for any emitted value; the value itself is not checked.
        splashViewModel.countFullError.observe(viewLifecycleOwner) {
            AppUtils.showAlertDialog(requireContext(), getString(R.string.message_mall_full))
        }
    }

    fun loadUnity(user: String) {
        var myIntent = Intent(activity, MainUnityActivity::class.java)
        myIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        myIntent.putExtra("User", user)
        // availableFloor is 1 unless the floor-count request returned a floor.
        myIntent.putExtra("floor", splashViewModel.availableFloor)
        activity?.startActivity(myIntent)
        // Finishing the host activity removes the splash screen, so Back does not return to it.
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume, letting the window extend past the screen decorations.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after its view is destroyed.
        _binding = null
    }
}

package com.telteren.shababmall

import android.os.Bundle
import androidx.navigation.findNavController
import com.telteren.shababmall.base.BaseActivity
import com.telteren.shababmall.databinding.ActivityMainBinding

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only run when this activity is the root of its task
        if (!isTaskRoot) {
            // A second launch that is not the task root closes itself, so no layout or navigation
            // is set up for it.
            finish()
            return
        }

        // binding is only assigned past the root check. The early return leaves it uninitialised.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val navController = findNavController(R.id.nav_host_fragment_activity_main)
    }

}

/*
 * Shows one user's schedule in a window sized like a dialog. The layout and adapter are in place
 * before loading starts. The user id comes from the intent and is passed to ScheduleViewModel, and
 * the activity then observes its schedule LiveData to fill the list.
 */
package com.telteren.shababmall.ui.schedule

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.telteren.shababmall.R
import com.telteren.shababmall.base.BaseActivity
import com.telteren.shababmall.databinding.ActivityScheduleBinding
import com.example.baseapp.makeGone
import org.koin.androidx.viewmodel.ext.android.viewModel

private const val ARG_IMAGE = "ImageURL"

class ScheduleActivity : BaseActivity() {

    val viewModel by viewModel<ScheduleViewModel>()
    lateinit var binding: ActivityScheduleBinding

    private lateinit var adapter: UserScheduleAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val params: WindowManager.LayoutParams = window.attributes
        // Width comes from a dimension resource in pixels and is truncated to an Int, while height
        // wraps the content.
        params.width = resources.getDimension(R.dimen.activity_dialog_width).toInt()
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        window.attributes = params

        binding =
            ActivityScheduleBinding.inflate(layoutInflater)
        adapter = UserScheduleAdapter()
        binding.rvSchedules.adapter = adapter
        setContentView(binding.root)

        // A missing "userId" extra yields -1, which is still sent to the view model.
        val userId = intent.getIntExtra("userId", -1)
        viewModel.getUserSchedule(userId)

        // An empty list changes nothing, so the no-items view and any earlier rows stay as they
        // were.
        viewModel.schedule.observe(this) { schedule ->
            if (schedule.isNotEmpty()) {
                binding.tvNoItems.makeGone()
                adapter.clear()
                adapter.setItems(schedule)
            }

        }

    }
}

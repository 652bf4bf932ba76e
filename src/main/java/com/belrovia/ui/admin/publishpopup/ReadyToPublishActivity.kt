/*
 * Opens a ReadytoPublishFragment for a workout passed in the launching intent when tvDialog is
 * tapped. onCreate reads the serializable "workout" extra into the lateinit field, and showDialog
 * forwards it to the fragment under the same key.
 */
package com.belrovia.ui.admin.publishpopup

import android.os.Bundle
import android.widget.TextView

import com.belrovia.R
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.BaseActivity

class ReadyToPublishActivity : BaseActivity() {
    lateinit var workout: Workouts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ready_to_publish)

        if(intent != null && intent.hasExtra("workout")){
            // showDialog reads workout, so this screen must be started with a "workout" extra
            // holding a Workouts.
            workout = (intent.extras?.getSerializable("workout") as? Workouts)!!
        }
        findViewById<TextView>(R.id.tvDialog).setOnClickListener { showDialog() }
    }

    fun showDialog(){
        val bundle = Bundle()
        bundle.putSerializable("workout",workout)
        val readyToPublishFragment = ReadytoPublishFragment()
        readyToPublishFragment.arguments = bundle
        readyToPublishFragment.show(supportFragmentManager,"readytoPublishFragment")
    }
}

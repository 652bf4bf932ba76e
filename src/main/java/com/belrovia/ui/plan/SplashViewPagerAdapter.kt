/*
 * Holds slide fragments in the order they were added and gives ViewPager2 the stored instance for
 * each position; titleList grows in step with fragmentList.
 */
package com.belrovia.ui.plan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class SplashViewPagerAdapter(fragmentManager: FragmentActivity) :
        FragmentStateAdapter(fragmentManager) {
    val fragmentList = ArrayList<Fragment>()
    val titleList = ArrayList<String>()
    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * The title defaults to an empty string, which keeps both lists the same length.
     */
    fun addFragment(fragment: Fragment, title: String = "") {
        fragmentList.add(fragment)
        titleList.add(title)
    }
}

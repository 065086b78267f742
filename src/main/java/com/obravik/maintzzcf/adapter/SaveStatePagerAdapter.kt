package com.obravik.maintzzcf.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages over a fixed list of fragments. Being a FragmentStatePagerAdapter, a page's state is
 * saved when its fragment is dropped and given back when the page is built again. Titles, when
 * given, are the page titles a TabLayout reads through setupWithViewPager; without them every
 * title is null.
 */
class SaveStatePagerAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    // The pager is not needed to build pages; it is taken in the form the callers use.
    viewPager: ViewPager,
    private val fragments: List<Fragment>,
    private val titles: List<String>? = null
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)
}

/*
 * Shows a full-screen photo pager. It takes a list of image sources and a start index from the
 * intent. Each page is an ImageView that is created and added in instantiateItem, filled by Glide,
 * and removed in destroyItem. The view itself serves as the page key. Tapping any image closes the
 * activity.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import kotlinx.android.synthetic.main.activity_photo.*

class PhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        ImmersionBar.with(this).init()

        val photoList = intent.getStringArrayListExtra(MSG)
        val currentPosition = intent.getIntExtra(MSG1,0)

        viewpager.adapter = object :PagerAdapter(){
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // This works because instantiateItem returns the ImageView itself as the page
                // object.
                return view==`object`
            }

            override fun getCount(): Int {
                // A missing list extra makes this throw as soon as the pager asks for its page
                // count.
                return photoList!!.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@PhotoActivity)
                container.addView(imageView)
                // The extra ? is redundant, since getCount has already required a non-null list.
                Glide.with(this@PhotoActivity).load(photoList?.get(position)).into(imageView)
                imageView.setOnClickListener { finish() }
                return imageView
            }
        }
        // Passing false jumps straight to the tapped photo without a scroll animation.
        viewpager.setCurrentItem(currentPosition,false)

    }
}

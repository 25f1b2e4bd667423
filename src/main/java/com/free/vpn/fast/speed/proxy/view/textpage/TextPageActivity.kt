/*
 * Fills its two text views from the launching intent once, in onCreate, and closes itself from the
 * back image. An extra that is missing reads as null, which leaves that view empty.
 */
package com.free.vpn.fast.speed.proxy.view.textpage

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.view.BaseActivity

/**
 * Shows a text page (terms, privacy): the "pageHead" and "pageBody" extras.
 */
class TextPageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_page)
        findViewById<TextView>(R.id.pageHeadText).text = intent.getStringExtra("pageHead")
        findViewById<TextView>(R.id.pageBodyText).text = intent.getStringExtra("pageBody")
        // Tapping the back image finishes the activity and returns to the screen that started it.
        findViewById<ImageView>(R.id.backImg).setOnClickListener { finish() }
    }
}

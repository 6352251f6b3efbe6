/*
 * Shows a rating of zero to three stars by setting the selected state of three image views
 * inflated from a layout.
 */
package com.xh.daily.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.xh.daily.R
import com.xh.dict.common.wrapper.inflate

class ViewStar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var ivStar1: ImageView
    private var ivStar2: ImageView
    private var ivStar3: ImageView

    init {
        inflate(R.layout.view_star_layout, true)
        ivStar1 = findViewById(R.id.iv_star1)
        ivStar2 = findViewById(R.id.iv_star2)
        ivStar3 = findViewById(R.id.iv_star3)
    }

    fun setStar(num: Int) {
        // Values outside 0 to 3 leave the stars unchanged, while setStar(2) selects the first two
        // stars and deselects the third.
        if (num < 0 || num > 3) return
        ivStar1.isSelected = (num >= 1)
        ivStar2.isSelected = (num >= 2)
        ivStar3.isSelected = (num >= 3)
    }
}

// Stand-in for the rich-text library's PowerTextCore: keeps the application context.
package com.daltezo.text

import android.content.Context

object PowerTextCore {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}

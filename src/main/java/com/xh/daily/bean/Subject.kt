/*
 * Holds a subject's display name and its numeric id.
 */
package com.xh.daily.bean

data class Subject(
    var name : String,
    var id : Int
)

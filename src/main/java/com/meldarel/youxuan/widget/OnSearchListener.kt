/*
 * Receives a search from SearchView: the view and the field's current text.
 */
package com.meldarel.youxuan.widget

import android.text.Editable
import android.view.View

interface OnSearchListener {
    fun onSearch(v: View, text: Editable)
}

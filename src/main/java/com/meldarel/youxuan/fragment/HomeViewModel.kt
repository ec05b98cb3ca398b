/*
 * Empty ViewModel subclass with no state or methods.
 */
package com.meldarel.youxuan.fragment

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

}

@file:JvmName("BindHelper")

package com.dalrivio.common.helper

import android.app.Activity
import androidx.fragment.app.Fragment

/** A property read once from the activity's intent extra [key], else [default]. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.bindExtra(key: String, default: T? = null): Lazy<T> =
    lazy { (intent?.extras?.get(key) ?: default) as T }

/** A property read once from the fragment's argument [key], else [default]. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Fragment.bindArgument(key: String, default: T? = null): Lazy<T> =
    lazy { (arguments?.get(key) ?: default) as T }

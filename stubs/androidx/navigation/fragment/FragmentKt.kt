/*
 * Stand-in for androidx.navigation:navigation-fragment-ktx's Fragment.findNavController()
 * extension: that artifact is not served here. It hands on to the real navigation-fragment.
 */
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)

/*
 * Slides the view upward by its own height over one second when run, then sets it GONE so it no
 * longer takes layout space.
 */
package app.auth.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SlideOutHider(private val view: View) : Runnable {

	override fun run() {
		view.animate()
		 .setDuration(1000)
		 .yBy(-view.height.toFloat())
		 .setListener(object : AnimatorListenerAdapter() {
             override fun onAnimationEnd(animation: Animator) {
                 view.visibility = View.GONE
             }
         })
	}
}

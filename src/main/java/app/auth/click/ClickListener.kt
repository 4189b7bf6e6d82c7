package app.auth.click

import android.view.View

/**
 * Hands a click to the binding that created it, with the id it was given.
 */
class ClickListener(private val handler: ClickHandler, private val id: Int) : View.OnClickListener {

    interface ClickHandler {
        fun onClick(id: Int, view: View)
    }

    override fun onClick(view: View) {
        handler.onClick(id, view)
    }
}

/*
 * Builds and shows a non-cancellable modal dialog from a layout: an icon glyph, a coloured
 * divider, a title, a message and a vertical stack of buttons that each run an optional callback
 * and then close the dialog. Builder starts from a success look with no buttons, and failure()
 * swaps in an error icon, colour and title plus a single OK button. TextSpec and ColorSpec hold
 * text and colour sources and resolve them only when applied to a view. show() posts the work to
 * the main dispatcher, fills the views, shows the dialog and then sets its window to full width.
 */
package app.ui.modal

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import au.gov.welsarix.centrelink.mygovauthenticator.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ModalDialog private constructor(
    private val icon: TextSpec,
    private val dividerColor: ColorSpec,
    @StyleRes private val iconStyle: Int,
    private val title: TextSpec,
    private val message: TextSpec,
    private val buttons: List<ModalButton>
) {
    /**
     * Scales a dp value by the screen density and truncates to an int, so 8dp at density 2.0 gives
     * 16 px and 24dp at 1.5 gives 36.
     */
    fun dpToPx(context: Context, value: Float): Int {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.displayMetrics).toInt()
    }

    fun show(context: Context) {
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = Dialog(context).apply {
                setCancelable(false)
                setContentView(R.layout.mygov_dialog_message_modal)

                val iconTextView = findViewById<TextView>(R.id.tv_modal_image)
                val dividerView = findViewById<View>(R.id.tv_divider_modal)
                val titleTextView = findViewById<TextView>(R.id.tv_modal_title)
                val messageTextView = findViewById<TextView>(R.id.tv_modal_body)

                icon.applyTo(iconTextView)
                // setTextAppearance(int) exists only from API 23, so older devices get the icon
                // font and a 24dp size set directly instead of the style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    iconTextView.setTextAppearance(iconStyle)
                } else {
                    iconTextView.typeface = ResourcesCompat.getFont(context, R.font.fa_solid_900)
                    iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 24f).toFloat())
                }
                // The same ColorSpec tints the icon text and fills the divider, so both always
                // share one colour.
                dividerColor.applyTextColor(iconTextView)
                dividerColor.applyBackground(dividerView)
                title.applyTo(titleTextView)
                message.applyTo(messageTextView)
                // The title is checked after applyTo, so a title resolving to empty text collapses
                // rather than leaving a blank gap.
                if (TextUtils.isEmpty(titleTextView.text)) {
                    titleTextView.visibility = View.GONE
                }

                val buttonLayout = findViewById<LinearLayout>(R.id.ll_dialog_buttons)
                buttons.forEach { modalButton ->
                    val button = MaterialButton(ContextThemeWrapper(context, modalButton.styleRes), null, modalButton.styleRes)
                    modalButton.label.applyTo(button)
                    // The callback runs before dismiss(); a button with a null onClick only closes
                    // the dialog.
                    button.setOnClickListener {
                        modalButton.onClick?.invoke()
                        dismiss()
                    }
                    // A fresh button with no layout params falls back to full width and content
                    // height, and the 8dp top margin spaces the stacked buttons apart.
                    val lps = (button.layoutParams as? LinearLayout.LayoutParams)
                        ?: LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lps.topMargin = dpToPx(context, 8f)
                    button.layoutParams = lps
                    buttonLayout.addView(button)
                }
            }
            // The dialog window's current attributes are copied, widened to match the parent, and
            // assigned after show().
            val windowParams = WindowManager.LayoutParams()
            windowParams.copyFrom(dialog.window?.attributes)
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window?.attributes = windowParams
        }
    }

    class ModalButton(@StringRes resId: Int, val styleRes: Int, val onClick: (() -> Unit)?) {
        val label: TextSpec = TextSpec(resId)
    }

    class TextSpec {
        @StringRes
        val resId: Int
        val text: String?
        val spannable: Spannable?
        val spanned: Spanned?

        @JvmOverloads
        constructor(
            @StringRes resId: Int = 0,
            text: String? = null,
            spannable: Spannable? = null,
            spanned: Spanned? = null
        ) {
            this.resId = resId
            this.text = text
            this.spannable = spannable
            this.spanned = spanned
        }

        /**
         * Sources are tried in order spannable, text, spanned; the resource id is used only when
         * all three are null, so TextSpec(resId, "Hi") shows "Hi".
         */
        fun applyTo(textView: TextView) {
            val text = spannable ?: text ?: spanned
            if (text == null) {
                textView.setText(resId)
            } else {
                textView.text = text
            }
        }
    }

    /**
     * A non-zero colorRes takes priority over colorValue. On first use it is resolved into
     * colorValue and reset to 0, so later calls skip the lookup. With both left at 0, the colour 0
     * (fully transparent) is applied.
     */
    class ColorSpec @JvmOverloads constructor(
        @ColorRes private var colorRes: Int = 0,
        @ColorInt private var colorValue: Int = 0
    ) {
        fun applyBackground(view: View) {
            if (colorRes != 0) {
                colorValue = ContextCompat.getColor(view.context, colorRes)
                colorRes = 0
            }
            view.setBackgroundColor(colorValue)
        }

        fun applyTextColor(textView: TextView) {
            if (colorRes != 0) {
                colorValue = ContextCompat.getColor(textView.context, colorRes)
                colorRes = 0
            }
            textView.setTextColor(colorValue)
        }
    }

    /**
     * The defaults give a success dialog with a check icon, success colour and title, placeholder
     * message and an empty button list.
     */
    class Builder {
        var icon = TextSpec(R.string.mygov_check_circle)
        var iconColor = ColorSpec(R.color.mygov_success_colour)
        @StyleRes
        var iconStyle = R.style.mygov_modal_success_icon_solid
        var title = TextSpec(R.string.mygov_success)
        var message = TextSpec(R.string.mygov_short_lorem_ipsum)
        val buttons: MutableList<ModalButton> = mutableListOf()

        /**
         * A null id leaves the current title unchanged.
         */
        fun setTitle(@StringRes resId: Int?) = apply {
            if (resId != null) {
                this.title = TextSpec(resId)
            }
        }

        fun build(): ModalDialog = ModalDialog(icon, iconColor, iconStyle, title, message, buttons)
    }

    companion object {
        /**
         * iconStyle keeps the Builder default; the button list is cleared first, so the dialog
         * ends with exactly one OK button.
         */
        fun failure(): Builder = Builder().apply {
            this.icon = TextSpec(R.string.mygov_exclamation_circle)
            this.iconColor = ColorSpec(R.color.mygov_error_colour)
            this.setTitle(R.string.mygov_failed)
            this.buttons.clear()
            this.buttons += ModalButton(R.string.mygov_ok, R.style.mygov_button_primary_failure, null)
        }
    }
}

/*
 * Provides a side-menu row view built on a text view, with padding from dimension resources and
 * the theme's selectableItemBackground as its background. The text, icon and click setters each
 * ignore null, so a null argument leaves the row as it was. Both the text and the icon use the
 * theme colour colorOnSurface.
 */
package com.belronex.passengerapp.presentation.menu

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import com.apcurium.MK.CasinoTaxi.R
import com.google.android.material.textview.MaterialTextView
import common.dpToPx
import common.getColorFromAttr
import h0.a_2

class MenuItemView(context: Context, attrs: AttributeSet?) : MaterialTextView(context, attrs, android.R.attr.textViewStyle) {

    companion object {

        const val DEFAULT_STATE = 0
    }

    init {
        val paddingTopBottom = resources.getDimensionPixelSize(R.dimen.menu_item_padding_top_bottom)
        val paddingStartEnd = resources.getDimensionPixelSize(R.dimen.menu_item_padding_start_end)
        setPadding(paddingStartEnd, paddingTopBottom, paddingStartEnd, paddingTopBottom)

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        background = context.getDrawable(outValue.resourceId)
    }

    fun setMenuText(menuText: String?) {
        if (menuText != null) {
            text = menuText
            setTextColor(
                getColorFromAttr(
                    context,
                    com.stripe.android.R.attr.colorOnSurface,
                )
            )
        }
    }

    fun setMenuIcon(drawable: Drawable?) {
        if (drawable != null) {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other users of the same drawable.
            val icon = a_2.h(drawable.mutate())
            icon.setTint(
                getColorFromAttr(
                    context,
                    com.stripe.android.R.attr.colorOnSurface,
                )
            )

            // Leaves a 16 dp gap between the start icon and the text.
            compoundDrawablePadding = dpToPx(16)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    /**
     * A null handler leaves any existing click listener in place rather than clearing it.
     */
    fun setMenuClick(onClick: (() -> Unit)?) {
        onClick?.let {
            setOnClickListener {
                onClick()
            }
        }
    }
}

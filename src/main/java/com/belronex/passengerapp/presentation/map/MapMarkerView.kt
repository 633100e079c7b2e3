/*
 * Custom map pin built on a card. It shows one of an icon, a progress spinner or an ETA number,
 * plus an optional label with a caret. The init block inflates the layout and caches the child
 * views. setMarker then applies a MarkerData's colors, icon or ETA, label and label width in one
 * pass. The other setters change single parts afterwards: setMarkerEtaLoading and setMarkerEta
 * switch the icon slot, and setMarkerLoading and setMarkerText hide or fill the label. Each branch
 * that changes the slot leaves exactly one of its three views visible.
 */
package com.belronex.passengerapp.presentation.map

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import marker.MarkerData
import marker.MarkerType
import com.apcurium.MK.CasinoTaxi.R
import theme.resolveColor

class MapMarkerView(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {

    private val iconContainer: FrameLayout
    private val icon: ImageView
    private val etaContainer: LinearLayout
    private val etaValue: TextView
    private val etaBase: TextView
    private val progress: ProgressBar
    private val text: TextView
    private val caret: ImageView

    private fun showEta(eta: String) {
        progress.visibility = View.INVISIBLE
        icon.visibility = View.INVISIBLE
        etaContainer.visibility = View.VISIBLE
        etaValue.text = eta
    }

    /**
     * A theme attribute takes priority over a color resource. The result is null when the marker
     * is null or has neither, and then the current colors stay.
     */
    private fun resolveTextColor(marker: MarkerData?): Int? {
        return marker?.textColorAttr?.let { context.resolveColor(it) }
            ?: marker?.textColorRes?.let { ContextCompat.getColor(context, it) }
    }

    fun setMarker(marker: MarkerData?) {
        val isCompact = marker?.isCompact == true
        // True only for a compact marker whose label is null or empty. It picks the fully rounded
        // background and skips the label sizing below.
        val missingText = isCompact && marker?.label.isNullOrEmpty()
        val backgroundColor = marker?.backgroundColorAttr?.let { context.resolveColor(it) }
            ?: marker?.backgroundColorRes?.let { ContextCompat.getColor(context, it) }

        if (backgroundColor != null) {
            // The eight values are x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Without text all four corners are rounded. With text only the
            // left two are, and the right side stays square.
            val radii = when (missingText) {
                true -> floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                false -> floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            }

            val background = GradientDrawable().apply {
                // The drawable is new here, so mutate only ensures this instance's color and radii
                // are not shared.
                mutate()
                shape = GradientDrawable.RECTANGLE
                setColor(backgroundColor)
                cornerRadii = radii
            }
            iconContainer.background = background
        }

        resolveTextColor(marker)?.let {
            etaValue.setTextColor(it)
            etaBase.setTextColor(it)
        }

        // While the spinner is visible, the icon slot is left as it is, so a loading state set
        // earlier is not overwritten. With etaMinutes = 5 it would otherwise show "5".
        if (progress.visibility != View.VISIBLE) {
            if (marker?.etaMinutes != null) {
                showEta(marker.etaMinutes.toString())
            } else {
                marker?.iconDrawable?.also { drawable ->
                    resolveTextColor(marker)?.let(drawable::setTint)
                    icon.setImageDrawable(drawable)
                }

                progress.visibility = View.INVISIBLE
                etaContainer.visibility = View.INVISIBLE
                icon.visibility = View.VISIBLE
            }
        }

        // A null label keeps the previous text rather than clearing it.
        marker?.label?.also {
            text.text = it
        }

        if (!missingText) {
            // REGULAR and a null type share the regular width, and MINI uses the mini width. Any
            // other type leaves the current width unchanged.
            val width = when (marker?.type) {
                MarkerType.REGULAR, null -> R.dimen.map_marker_view_regular_text_width
                MarkerType.MINI -> R.dimen.map_marker_view_mini_text_width
                else -> null
            }?.let(resources::getDimensionPixelSize)
            if (width != null) {
                val params = text.layoutParams
                params.width = width
                text.layoutParams = params
            }

            // This only ever shows the label and caret. An empty label does not hide them if they
            // were visible before.
            if (!marker?.label.isNullOrEmpty()) {
                text.visibility = View.VISIBLE
                caret.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null ETA returns the slot to the icon.
     */
    fun setMarkerEta(markerEta: Int?) {
        if (markerEta != null) {
            showEta(markerEta.toString())
        } else {
            progress.visibility = View.INVISIBLE
            etaContainer.visibility = View.INVISIBLE
            icon.visibility = View.VISIBLE
        }
    }

    /**
     * Passing false does nothing. The spinner stays until setMarkerEta or setMarker changes the
     * slot.
     */
    fun setMarkerEtaLoading(isLoading: Boolean) {
        if (isLoading) {
            progress.visibility = View.VISIBLE
            etaContainer.visibility = View.INVISIBLE
            icon.visibility = View.INVISIBLE
        }
    }

    /**
     * Loading clears the text, so setMarkerText must run before setMarkerLoading(false). Otherwise
     * the empty text keeps the label and caret hidden.
     */
    fun setMarkerLoading(isLoading: Boolean) {
        if (isLoading) {
            text.text = ""
            text.visibility = View.GONE
            caret.visibility = View.GONE
        } else {
            if (text.text.isNotEmpty()) {
                text.visibility = View.VISIBLE
                caret.visibility = View.VISIBLE
            }
        }
    }

    fun setMarkerText(markerText: String?) {
        text.text = markerText
    }

    /**
     * The fields have no initializers and are assigned only here, once the layout is inflated into
     * this card.
     */
    init {
        inflate(context, R.layout.view_map_marker, this)

        iconContainer = findViewById(R.id.view_map_marker_icon_container)
        icon = findViewById(R.id.view_map_marker_icon)
        etaContainer = findViewById(R.id.view_map_marker_eta_container)
        etaValue = findViewById(R.id.view_map_marker_eta_value)
        etaBase = findViewById(R.id.view_map_marker_eta_base)
        progress = findViewById(R.id.view_map_marker_progress)
        text = findViewById(R.id.view_map_marker_text)
        caret = findViewById(R.id.view_map_marker_caret)
        // The card corner radius set here is the same value setMarker reuses for the icon
        // container's corners.
        radius = context.resources.getDimension(R.dimen.radius_small)
        cardElevation = context.resources.getDimension(R.dimen.map_marker_view_elevation)
    }
}

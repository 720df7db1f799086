/*
 * Shows one row per site from the push data list, each with an icon, a name and a checkbox drawn
 * with custom drawables. Tapping a row flips that item's enabled flag in the shared list,
 * recolours the row through setCheckBoxAndTitleState and reports the new value to the PushChanges
 * callback. remove deletes an entry from the same list and reports its locationId. Colours depend
 * on whether the app runs as the chayns app and on dark mode.
 */
package com.Renrivo.android.slitte.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SitesPushPreferenceAdapter(val pushData: MyChaynsPushDatas) :
        RecyclerView.Adapter<SitesPushPreferenceAdapter.ViewHolder>() {

    /**
     * Set through registerForPushChanges; while null, toggles and removals still change the list
     * but nobody is told.
     */
    internal var pushChangesCallback: PushChanges? = null

    class ViewHolder(itemView: LinearLayout, val ivSiteIcon: ImageView, val tvTitle: TextView, var cbCheckBox: CheckBox) : RecyclerView.ViewHolder(itemView)

    interface PushChanges {
        fun onRemoveSitePushSettings(locationId: Int)
        fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checkboxpreference_sitessetting, parent, false) as LinearLayout
        val ivSiteIcon = layout.findViewById(R.id.site_icon) as ImageView
        val tvTitle = layout.findViewById(R.id.tvtitle) as TextView
        val checkbox = layout.findViewById(R.id.checkbox_checked) as CheckBox
        return ViewHolder(layout, ivSiteIcon, tvTitle, checkbox)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = pushData.datas[position]

        // A null entry returns early, so the recycled row keeps whatever it showed before.
        if (null == item) {
            return
        }

        // Disk and memory caching are both off, so every bind loads the icon again.
        Glide.with(SlitteApp.getAppContext())
                .load(item.iconUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(holder.ivSiteIcon)

        holder.tvTitle.text = item.name

        val checkBox = holder.cbCheckBox
        checkBox.layoutParams.height = SlitteApp.getAppContext().resources.getDimension(R.dimen.preference_checkbox_size).toInt()
        checkBox.layoutParams.width = SlitteApp.getAppContext().resources.getDimension(R.dimen.preference_checkbox_size).toInt()

        val foregroundDrawable = SlitteApp.getAppContext().resources.getDrawable(R.drawable.custom_checkbox)
        if (foregroundDrawable != null) {
            // View.foreground needs API 23 (M); older versions get the drawable as background,
            // which the background drawable below may then replace.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                checkBox.foreground = foregroundDrawable
            }
            else {
                checkBox.background = foregroundDrawable
            }
        }

        // outside the chayns app the background is skipped in dark mode
        val backgroundDrawable = SlitteApp.getAppContext().resources.getDrawable(R.drawable.custom_checkbox_background)
        // Inside the chayns app the background is always set; outside it, only when the colour
        // mode isn't DARK.
        if (backgroundDrawable != null && !SlitteApp.isChaynsApp()) {
            if (ColorManager.getINSTANCE().mode != ColorManager.MODE.DARK)
                checkBox.background = backgroundDrawable
        }
        else if (backgroundDrawable != null) {
            checkBox.background = backgroundDrawable
        }

        // Removes the platform check mark so only the custom drawables show the state.
        checkBox.buttonDrawable = null
        checkBox.requestLayout()

        setCheckBoxAndTitleState(item.enabled, holder.tvTitle, holder.cbCheckBox)

        // The listener captures this item, so rebinding the holder replaces it with the new
        // position's item.
        holder.itemView.setOnClickListener {
            item.enabled = !item.enabled
            setCheckBoxAndTitleState(item.enabled, holder.tvTitle, holder.cbCheckBox)
            pushChangesCallback?.onUpdateSitePushSettings(item.locationId, item.enabled)
        }
    }

    /**
     * Disabled always gives grey text; enabled text is white only in the chayns app with dark mode
     * on, otherwise dark.
     */
    internal fun setCheckBoxAndTitleState(enabled: Boolean, title: TextView, checkbox: CheckBox) {
        if (!enabled) {
            title.setTextColor(SlitteApp.getAppContext().resources.getColor(R.color.text_color_grey))
            checkbox.isChecked = false
        }
        else if (SlitteApp.isChaynsApp() && isDarkModeOn()) {

            title.setTextColor(SlitteApp.getAppContext().resources.getColor(R.color.white))
            checkbox.isChecked = true
        }
        else {
            title.setTextColor(SlitteApp.getAppContext().resources.getColor(R.color.text_color_dark))
            checkbox.isChecked = true
        }
    }

    override fun getItemCount(): Int {
        return pushData.datas.size
    }

    /**
     * The activity's location colour mode decides when it is DARK; otherwise the app-wide setting
     * decides.
     */
    fun isDarkModeOn(): Boolean {
        if (SlitteActivity.getInstance() != null && (SlitteActivity.getInstance().locationColorMode == ColorManager.MODE.DARK))
            return true

        return SlitteApp.isDarkModeOn(SlitteApp.getAppContext())
    }

    fun remove(position: Int) {
        val data = pushData.datas
        // position must be in range, or this access throws.
        val item = data[position]
        if (data.contains(item)) {
            data.removeAt(position)
            notifyItemRemoved(position)
            if (pushChangesCallback != null) {
                pushChangesCallback!!.onRemoveSitePushSettings(item.locationId)
            }
        }
    }

    fun registerForPushChanges(pushChangesCallback: PushChanges) {
        this.pushChangesCallback = pushChangesCallback
    }

}

/*
 * Shows a list of profiles, one row layout per profile, and marks the row whose id matches the
 * profile id stored in the application prefs. Callers fill it through updateAdapter, which refills
 * the held list in place and redraws, or through setModelList, which swaps the reference without
 * redrawing. setProfileEditMode switches the click mode: normally the whole row reports its
 * position to the listener, while in edit mode only the edit icon does. The icon shows on every
 * row when amIParent is true, and otherwise only on the stored profile's row.
 */
package com.belrovia.ui.profilesettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brivoza.app.listener.OnListItemClickListener
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.ProfileListResponse
import com.belrovia.utils.ProfileUtils
import kotlinx.android.synthetic.main.row_profile_list.view.*

class SwitchProfileAdapter : RecyclerView.Adapter<SwitchProfileAdapter.SwitchProfilesViewHolder>() {
    private var listener: OnListItemClickListener? = null
    // updateAdapter clears and refills this same instance, so a list passed in through
    // setModelList is changed by later updates.
    private var modelList = ArrayList<ProfileListResponse.User.Profile>()
    private var isEditMode = false
    private var amIParent = false

    fun getModelList(): ArrayList<ProfileListResponse.User.Profile> {
        return modelList
    }

    fun setModelList(modelList: ArrayList<ProfileListResponse.User.Profile>) {
        this.modelList = modelList
    }

    fun getListener(): OnListItemClickListener? {
        return listener
    }

    fun setListener(listener: OnListItemClickListener?) {
        this.listener = listener
    }

    fun isEditMode(): Boolean {
        return isEditMode
    }

    // Like setAmIParent, this does not call notifyDataSetChanged, so rows already on screen keep
    // their old state until rebound; setProfileEditMode sets both flags and redraws.
    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
    }

    fun getAmIParent(): Boolean {
        return amIParent
    }

    fun setAmIParent(amIParent: Boolean) {
        this.amIParent = amIParent
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchProfilesViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_profile_list, parent, false)
        return SwitchProfilesViewHolder(view)
    }

    override fun onBindViewHolder(holder: SwitchProfilesViewHolder, position: Int) {
        val data = modelList[position]
        holder.itemView.run {
            if (isEditMode) {
                // In edit mode only the edit icon reacts to clicks
                ivEdit?.setOnClickListener {
                    // The position is the one captured at bind time and is passed to the listener
                    // as is.
                    listener?.onListItemClicked(position)
                }
                setOnClickListener { }
                if (amIParent){
                    ivEdit?.visibility = View.VISIBLE
                }else{
                    if(data?.id==Power20Application.prefs?.profileId){
                        ivEdit?.visibility = View.VISIBLE
                    }else{
                        ivEdit?.visibility = View.GONE
                    }
                }
            } else {
                setOnClickListener {
                    listener?.onListItemClicked(position)
                }
                ivEdit?.setOnClickListener { }
                ivEdit?.visibility = View.GONE
            }
            data?.icon?.run {
                ProfileUtils.loadDp(this, context, ivProfileImage)
            }
            data?.name?.run {
                tvProfile?.text = this
            }
            data?.id?.run {
                // Elvis binds tighter than ==, so a null prefs or profileId compares the id
                // against the literal "profid".
                if (this == Power20Application.prefs?.profileId ?: "profid") {
                    // When the profile id is null this block is skipped, and the selector keeps
                    // whatever visibility the recycled view last had.
                    ivProfileSelector.visibility = View.VISIBLE
                } else {
                    ivProfileSelector.visibility = View.GONE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return modelList.size
    }


    inner class SwitchProfilesViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    fun updateAdapter(
        newModelList: List<ProfileListResponse.User.Profile>,
        listener: OnListItemClickListener
    ) {
        this.listener = listener
        modelList.clear()
        modelList.addAll(newModelList)
        notifyDataSetChanged()
    }

    fun getProfileCount(): Int {
        return modelList.size
    }


    fun setProfileEditMode(enable: Boolean, amIParent: Boolean) {
        isEditMode = enable
        this.amIParent = amIParent
        notifyDataSetChanged()
    }

}

/*
 * Shows ShoppingModel rows in a RecyclerView, each with a checkbox, a remove button and a tappable
 * area that toggles a line across the title. Checked titles are stored in the "CHECKED_ITEMS"
 * preferences under numeric string keys, and counter tracks the largest key so each new check gets
 * the next key. Each bind rereads that file to re-check matching titles. A removal updates this
 * list and the activity's mutableList, and rewrites the activity's "list<index>" entries. mContext
 * is cast to MainItemListActivity throughout, so the adapter only works when created by that
 * activity.
 */
package com.belronia.listfy

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

/**
 * shoppingList is the caller's list object, so removeAt here also removes the item from the
 * caller's list.
 */
class ShoppingAdapter (context: Context, private var shoppingList: ArrayList<ShoppingModel>) : RecyclerView.Adapter<ShoppingAdapter.MyViewHolder>() {
    private var mContext=context
    private var PRIVATE_MODE =Context.MODE_PRIVATE
    private var PREF_NAME="BASIC_LIST"

    /**
     * Largest numeric key written to CHECKED_ITEMS; it is incremented before each write, so with
     * keys "1" and "4" stored, the next check is saved under "5".
     */
    var counter=0
    var checkBoxStateArray= SparseBooleanArray()
    private var isStrokeShowing=false
    /**
     * Titles read from CHECKED_ITEMS, rebuilt from scratch on every bind.
     */
    var checkedItemsArray = mutableListOf<String>()
    /**
     * Stays -1 while no keys are stored; otherwise it is one past the largest key.
     */
    var mySize=-1
    private var lastPosition=-1
    /**
     * Declared inner so its listeners can reach shoppingList, mContext and the adapter's methods.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var relativeLayoutRow: RelativeLayout=view.findViewById(R.id.relativeLayoutRow)
        var btnRemove: ImageButton =view.findViewById(R.id.btnRemove)
        var frameLayoutForTextStroke: FrameLayout =view.findViewById(R.id.frameLayoutForTextStroke)
        var title:TextView = view.findViewById(R.id.title)
        var stroke: View = view.findViewById(R.id.stroke)
        var checkbox: CheckBox = view.findViewById(R.id.checkBox)
        init {
            //the init is all about what happens when we click intheplace of the remove icon
            // and all about setting the line effect accross the text (strokedoutEffect)
            btnRemove.setOnClickListener {
                // A second tap while the row is being removed finds no position and does nothing.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The title is read before removeItem, because after removal the same position
                // holds the next item.
                Toast.makeText(view.context,"${shoppingList[adapterPosition].getTitle()} removed",Toast.LENGTH_SHORT).show()
                removeItem(adapterPosition)


                // The preference name is fetched from the activity on every removal, replacing the
                // default.
                PREF_NAME=(mContext as MainItemListActivity).getPreferenceName()
              // The list is rewritten only if this file already holds a saved list.
              if( view.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE).contains("list0")){
                  // Clearing first keeps the keys contiguous: removing B from A,B,C leaves list0=A
                  // and list1=C, with no stale list2.
                  view.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit()

                  for ((index, value) in shoppingList.withIndex()) {
                      val settings =  view.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                      val editor= settings.edit()
                      editor.putString("list${index}", value.getTitle())
                      editor.commit()
                  }
              }
                // Tells the activity whether any rows remain: false when the list is empty.
                if (shoppingList.size==0){
                    (mContext as MainItemListActivity).setViewVisibility(false)
                }else{
                    (mContext as MainItemListActivity).setViewVisibility(true)
                }


            }
            checkbox.setOnClickListener{
                checkbox.setOnCheckedChangeListener { _, isChecked ->
                    shoppingList[adapterPosition].setSelected(isChecked)
                }
                // At this point the click has already toggled the checkbox, so the stored entry
                // follows its new state.
                updateSharedPreferenceFile(checkbox,adapterPosition)

            }

            // The model flag records the stroke so onBindViewHolder can restore it when this
            // holder is reused.
            frameLayoutForTextStroke.setOnClickListener {

                if (!shoppingList[adapterPosition].getStroked()) {
                    shoppingList[adapterPosition].setStroked(true)
                    stroke.visibility=View.VISIBLE
                }
                else if(shoppingList[adapterPosition].getStroked()){
                    shoppingList[adapterPosition].setStroked(false)
                    stroke.visibility=View.GONE
                }


            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_row,parent,false)
        )
        //here viewtype wont be used further .
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //bind data to your view
        val model= shoppingList[position]
        holder.title.text = model.getTitle()
        holder.relativeLayoutRow.tag= position
        holder.btnRemove.tag= position
        holder.frameLayoutForTextStroke.tag=position
        holder.title.tag=position
        holder.stroke.tag=position
        holder.checkbox.tag = position
        holder.checkbox.text=model.getPick()
        // The old listener captures the previously bound model, so it is dropped before isChecked
        // is set; otherwise setting the state would change the selection of a recycled row's
        // former item.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked=model.getSelected()
        holder.checkbox.setOnCheckedChangeListener { _, isChecked ->
            model.setSelected(isChecked)
        }


        val settings=mContext.getSharedPreferences("CHECKED_ITEMS", Context.MODE_PRIVATE)
       if (settings.all.isNotEmpty()){
            checkedItemsArray.clear()
            mySize=-1
            // Every key must parse as an integer; toInt throws NumberFormatException otherwise.
            for (key in settings.all.keys) {
                val value = settings.getString(key, "")
                // mySize ends as the largest key, since the map yields its keys in no order.
                mySize=maxOf(mySize, key.toInt())
                if (value != null) {
                    checkedItemsArray.add(value)
                }
            }
            // counter keeps the largest stored key, mySize moves one past it
            if (mySize>=0){
                counter=mySize
                mySize++
            }
           for (k in 0 until checkedItemsArray.size) {
               // Matching is by title, so every row whose title is stored gets checked. Setting
               // isChecked also sets the model's selection through the listener.
               if (model.getTitle()==checkedItemsArray[k]){
                   holder.checkbox.isChecked=true
                   holder.checkbox.setOnCheckedChangeListener { _, isChecked ->
                       model.setSelected(isChecked)
                   }
               }
           }
       }



        // Holders are recycled, so the line's visibility is reset from the model on every bind.
        if(model.getStroked()){
            holder.stroke.visibility = View.VISIBLE

        }
        else{
            holder.stroke.visibility=View.GONE
        }

    }

    override fun getItemCount(): Int {
        return shoppingList.size
    }
    /**
     * The activity's mutableList loses the same index, so the two lists must stay aligned by
     * position.
     */
    fun removeItem(position: Int) {
        shoppingList.removeAt(position)
       notifyItemRemoved(position)
        (mContext as MainItemListActivity).mutableList.removeAt(position)
    }
/**
 * On check, the title is written under counter+1. On uncheck, every key whose value exactly
 * matches the title (case-sensitive) is removed, so duplicate entries go too.
 */
fun updateSharedPreferenceFile(view: CheckBox, position: Int){
    val settings=mContext.getSharedPreferences("CHECKED_ITEMS", Context.MODE_PRIVATE)
    val editor = settings.edit()
    if (view.isChecked){
        counter++
        val itemA=shoppingList[position].getTitle()
        editor.putString("${counter}", itemA )
        editor.commit()
    }
    else if (!view.isChecked){
        val itemB=shoppingList[position].getTitle()
        val getVals: Map<String, *> = settings.all
        for (key in getVals.keys){
            if (settings.getString(key,"").equals(itemB, false)){
                editor.remove(key)
            }
            editor.commit()
        }


    }
}
}

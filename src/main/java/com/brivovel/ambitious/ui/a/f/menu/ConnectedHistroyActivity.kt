/*
 * Shows the saved connection history from GuardPrefs in a vertical list and lets the user delete
 * entries. setupViews loads the list once, marks every entry as chosen, and sets the empty-state
 * views and the delete button from the list's size. Tapping a row flips that entry's choose flag.
 * Pressing delete removes every chosen entry from the same list the adapter shows, refreshes the
 * adapter and writes what remains back to GuardPrefs.
 */
package com.brivovel.ambitious.ui.a.f.menu

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.httpretrofit.data.ConnectedData

import unnamed.ConnectedAdapter
import unnamed.GuardPrefs

@SuppressLint("NotifyDataSetChanged")
class ConnectedHistroyActivity : GuardActivity() {


    /**
     * Shared by the adapter, the row-click listener and onClick. The entries left here after a
     * delete are the ones saved back to GuardPrefs.
     */
    private var connectedList: MutableList<ConnectedData?>? = null




    private var backButton: ImageView? = null
    private var deleteButton: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyImage: ImageView? = null
    private var emptyLabel: TextView? = null
    private var adapter: ConnectedAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.brivovel.ambitious.R.layout.activity_connected_histroy)
        setupViews()
    }

    private fun setupViews() {
        backButton = findViewById(com.brivovel.ambitious.R.id.back_icon)
        deleteButton = findViewById(com.brivovel.ambitious.R.id.delete_text)
        emptyImage = findViewById(com.brivovel.ambitious.R.id.empty_image)
        emptyLabel = findViewById(com.brivovel.ambitious.R.id.empty_label)
        recyclerView = findViewById(com.brivovel.ambitious.R.id.recycle_view)
        connectedList = GuardPrefs.getConnectedData(this).toMutableList()
        // A non-empty list hides the empty-state views and enables delete. With zero entries,
        // delete is greyed out and disabled so it can't be pressed.
        if (connectedList?.size!! > 0 && connectedList != null) {
            emptyImage?.visibility = View.GONE
            emptyLabel?.visibility = View.GONE
            deleteButton?.setBackgroundResource(com.brivovel.ambitious.R.drawable.selector_button)
            deleteButton?.isEnabled = true
        } else {
            emptyImage?.visibility = View.VISIBLE
            emptyLabel?.visibility = View.VISIBLE
            deleteButton?.setBackgroundResource(com.brivovel.ambitious.R.drawable.shape_gray_rect)
            deleteButton?.isEnabled = false
        }
        // Every entry starts chosen, so pressing delete without tapping any row clears the whole
        // history.
        for (i in connectedList?.indices!!) {
            connectedList!![i]!!.choose = true
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView?.setLayoutManager(linearLayoutManager)
        adapter = ConnectedAdapter(this, connectedList)
        recyclerView?.setAdapter(adapter)
        adapter!!.setOnItemClickListener(object : ConnectedAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A tap flips only that entry's flag, and the whole list is then redrawn to show
                // the new state.
                if (connectedList?.get(position)?.choose == true) {
                    connectedList!![position]!!.choose = false
                } else {
                    connectedList?.get(position)?.choose = true
                }
                adapter?.notifyDataSetChanged()
            }
        })
        backButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == com.brivovel.ambitious.R.id.back_icon) {
            finishActivity()
        } else if (view?.id == com.brivovel.ambitious.R.id.delete_text) {
            // Walks from the end so that removeAt does not shift entries not yet checked. For
            // example, with three entries and only index 1 unchosen, it removes index 2 and then
            // index 0, leaving the former index 1 entry.
            for (i in connectedList?.size!! - 1 downTo 0) {
                if (connectedList?.get(i)?.choose == true) connectedList?.removeAt(
                    i
                )
            }
            // When entries remain, the views are left as setupViews set them.
            if (connectedList?.size!! <= 0 || connectedList == null) {
                emptyImage?.visibility = View.VISIBLE
                emptyLabel?.visibility = View.VISIBLE
                deleteButton?.setBackgroundResource(com.brivovel.ambitious.R.drawable.shape_gray_rect)
                deleteButton?.isEnabled = false
            }
            adapter?.setItems(connectedList)
            // Persists the pruned list, so deleted entries stay gone the next time setupViews
            // loads from GuardPrefs.
            GuardPrefs.setConnectedData(connectedList, this)
        }
    }


}

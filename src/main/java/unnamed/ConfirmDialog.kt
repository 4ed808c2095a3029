/*
 * Shows a titleless confirmation dialog whose views are built once from the constructor. Tapping
 * either button dismisses it, and only the confirm button then calls the listener registered
 * through setOnConfirmListener. With no listener set, confirm just closes the dialog.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.brivovel.ambitious.R

/**
 * Confirmation dialog box
 */
class ConfirmDialog(context: Context) : Dialog(context) {
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null
    private var clickListener: OnConfirmListener? = null

    init {
        initViews()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    /**
     * Dismisses first, so the listener runs after the dialog has already started closing.
     */
    private fun onConfirmClick(view: View?) {
        dismiss()
        clickListener?.onConfirm()
    }

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(click: OnConfirmListener) {
        clickListener = click
    }

    @SuppressLint("MissingInflatedId")
    private fun initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.ic_corner)
        // Back presses and outside touches are both disabled, so the two buttons are the only way
        // to close it.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_confirm)

        confirmButton = findViewById(R.id.btnConfirm)
        cancelButton = findViewById(R.id.btnCancel)

        confirmButton?.setOnClickListener { view: View -> this.onConfirmClick(view) }
        cancelButton?.setOnClickListener { view: View -> this.onCancelClick(view) }
    }
}

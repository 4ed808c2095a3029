/*
 * Non-cancellable dialog that shows a loading layout in a titleless window with a custom
 * background, set up once from init.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.brivovel.ambitious.R

class LoadingDialog(context: Context) : Dialog(context) {
    /**
     * 初始化配置
     */
    fun configure() {
        // requestWindowFeature has to come before setContentView, so the title is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.forbid_dialog_bg)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.include_loading_view)
    }

    init {
        configure()
    }
}

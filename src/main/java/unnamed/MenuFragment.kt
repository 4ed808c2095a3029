/*
 * Shows the menu screen and routes taps on its seven rows to other screens. onCreateView inflates
 * the layout, onViewCreated looks up each row and registers the fragment itself as their click
 * listener, and onClick picks the action by the tapped view's id. Every branch first asks
 * AppProcess for the VPN state; while it reads 3 the tap only shows a long toast and nothing
 * opens. Otherwise it starts the matching activity, or for the share row a plain-text share
 * chooser.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.f.home.a.VpnServersActivity
import com.brivovel.ambitious.ui.a.f.menu.ConnectedHistroyActivity
import com.brivovel.ambitious.ui.a.f.menu.PasswordGenerationActivity
import com.brivovel.ambitious.ui.a.f.setting.a.AboutActivity
import com.brivovel.ambitious.ui.a.f.setting.a.PrivacyPolicyActivity
import com.brivovel.ambitious.ui.a.f.setting.a.ProblemActivity

class MenuFragment : EventBusFragment() {
    /**
     * Nullable because they are set only in onViewCreated; a lookup that finds no view leaves the
     * field null and the safe call skips its listener.
     */
    private var vpnServersLayout: ConstraintLayout? = null
    private var shareLayout: ConstraintLayout? = null
    private var privacyLayout: ConstraintLayout? = null
    private var aboutLayout: ConstraintLayout? = null
    private var problemLayout: ConstraintLayout? = null
    /**
     * These two rows are typed as plain View, since only click handling is needed from them.
     */
    private var historyView: View? = null
    private var passwordView: View? = null

    /**
     * Passes false so the inflated view is not attached to the container here; the fragment
     * machinery adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    /**
     * Runs after onCreateView, so the inflated layout is available for the id lookups.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vpnServersLayout = view.findViewById(R.id.clVPNServers)
        shareLayout = view.findViewById(R.id.clShare)
        privacyLayout = view.findViewById(R.id.clPrivacyPolicy)
        aboutLayout = view.findViewById(R.id.clAbout)
        problemLayout = view.findViewById(R.id.clProblem)
        historyView = view.findViewById(R.id.lLConnectHistory)
        passwordView = view.findViewById(R.id.lLPasswordGenerator)
        // One listener serves all seven rows, so onClick must tell them apart by view id.
        vpnServersLayout?.setOnClickListener(this)
        shareLayout?.setOnClickListener(this)
        privacyLayout?.setOnClickListener(this)
        aboutLayout?.setOnClickListener(this)
        problemLayout?.setOnClickListener(this)
        historyView?.setOnClickListener(this)
        passwordView?.setOnClickListener(this)
    }

    /**
     * A null view or an id not listed below matches no branch, so the tap does nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.clVPNServers->{
                // The same guard repeats in every branch: state 3 shows the toast and skips the
                // navigation entirely.
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else{
                    val intent=Intent(context,VpnServersActivity::class.java)
                    // The only branch that adds an extra; every other screen is started with a
                    // bare intent.
                    intent.putExtra("server",true)
                    startActivity(intent)
                }
            }

            R.id.clShare->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else{
                    // Builds an ACTION_SEND with the store listing as text/plain and wraps it in a
                    // chooser titled "share", so the user picks the receiving app.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.brivovel.ambitious")
                    intent.type = "text/plain"
                    startActivity(Intent.createChooser(intent, "share"))
                }
            }

            R.id.clPrivacyPolicy->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else {
                    startActivity(Intent(context, PrivacyPolicyActivity::class.java))
                }
            }

            R.id.clAbout->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else {
                    startActivity(Intent(context, AboutActivity::class.java))
                }

            }

            R.id.clProblem->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else {
                    startActivity(Intent(context, ProblemActivity::class.java))
                }
            }

            R.id.lLConnectHistory->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else {
                    startActivity(Intent(context, ConnectedHistroyActivity::class.java))
                }
            }

            R.id.lLPasswordGenerator->{
                if(AppProcess.getVpnState() == 3){
                    Toast.makeText(context,"Connecting,please try again later.", Toast.LENGTH_LONG).show()
                }else {
                    startActivity(Intent(context, PasswordGenerationActivity::class.java))
                }
            }
        }
    }
}

/*
 * Collects feedback text and posts it as a JSON body through the API service. The body holds the
 * text, a device id and fixed fields. The screen closes once the reply's turnBack is 200. Views
 * are bound in initViews after setContentView, and both the back image and the submit text send
 * taps to this activity's onClick. Empty input only shows a toast and sends nothing.
 */
package com.brivovel.ambitious.ui.a.f.setting.a

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.brivovel.ambitious.ui.a.GuardActivity
import java.util.HashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import unnamed.ApiServiceProvider
import unnamed.DeviceIdProvider

class ProblemActivity : GuardActivity() {
    private var backButton: ImageView? = null
    private var submitButton: TextView? = null
    private var feedbackInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.brivovel.ambitious.R.layout.activity_problem)

        initViews()
    }

    private fun initViews() {
        backButton = findViewById(com.brivovel.ambitious.R.id.iv_question_back)
        submitButton = findViewById(com.brivovel.ambitious.R.id.tv_question_submit)
        feedbackInput = findViewById(com.brivovel.ambitious.R.id.et_question_text)

        backButton?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
    }

    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        when (v?.id) {
            com.brivovel.ambitious.R.id.iv_question_back -> {
                finishActivity()
            }

            com.brivovel.ambitious.R.id.tv_question_submit -> {
                val feedbackText = feedbackInput?.text?.toString()

                // TextUtils.isEmpty is true for both null and empty text, so a missing view or an
                // empty field takes the toast branch. Whitespace-only text is still sent.
                if (!TextUtils.isEmpty(feedbackText)) {
                    // 调用反馈API
                    val params = HashMap<String, String>()

                    params["appsId"] = "YOUR_APPS_ID"
                    // The text is read again here; the empty-string fallback only matters if the
                    // view is null.
                    params["substance"] = feedbackInput?.text?.toString() ?: ""
                    // When getDeviceId returns null, getAndroidId's kept fallback id is sent.
                    params["macId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
                    params["icon"] = ""
                    params["postageStamp"] = ""
                    params["headline"] = ""
                    params["verCall"] = "1.0.3"
                    params["betterParam"] = "gsdferf"
                    params["unitForm"] = "gskuykyu"
                    val gson = Gson()

                    // Gson turns the string map into one flat JSON object, for example
                    // {"substance":"hi",...}, sent with an application/json media type.
                    val requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(params))
                    val apiService = ApiServiceProvider.getApiService()

                    // The request runs on the io scheduler and its reply is handled on the main
                    // thread.
                    apiService.submitFeedback(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Only a turnBack of 200 closes the screen; any other value or an
                            // error leaves the user here with their text.
                            if (it.turnBack == 200) {
                                finishActivity()
                            }
                        }, {})
                } else {
                    Toast.makeText(this, "Please input feedback", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

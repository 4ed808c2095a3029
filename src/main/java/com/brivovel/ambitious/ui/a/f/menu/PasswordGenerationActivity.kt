/*
 * Builds random passwords from checkbox options: four character-type boxes and two length boxes,
 * for 6 or 8 characters. The close, refresh, copy and generate views are told apart by view id in
 * onClick. Refresh and generate both run generatePassword, which reads the boxes afresh, checks
 * that a type and a length are picked and passes them to PasswordGenerator. The result is shown in
 * the password text, and copyPassword puts it on the clipboard. onCheckedChanged keeps the two
 * length boxes exclusive, while the type boxes are only read at generate time.
 */
package com.brivovel.ambitious.ui.a.f.menu

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity

import unnamed.PasswordGenerator

class PasswordGenerationActivity : GuardActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * These flags are refreshed from the checkboxes at the start of every generatePassword call,
     * so they only mirror the boxes as they stood at the last generation.
     */
    private var lowercaseEnabled = false
    private var uppercaseEnabled = false
    private var lengthSelected = false
    private var sixLength = false
    private var eightLength = false
    private var digitsEnabled = false
    private var symbolsEnabled = false
    private var anyTypeSelected = false
    /**
     * Stays 0 until a length is picked. It keeps its last value if both length boxes are later
     * cleared, but is then unused because lengthSelected is false.
     */
    private var passwordLength = 0
    private var lowercaseBox: CheckBox? = null
    private var uppercaseBox: CheckBox? = null
    private var digitsBox: CheckBox? = null
    private var symbolsBox: CheckBox? = null
    private var sixLengthBox: CheckBox? = null
    private var eightLengthBox: CheckBox? = null
    private var passwordText: TextView? = null
    private var closeButton: ImageView? = null
    private var refreshButton: ImageView? = null
    private var copyButton: TextView? = null
    private var generateButton: TextView? = null
    /**
     * Fetched once in onCreate, before initViews wires the copy button that writes through it.
     */
    private var clipboardManager: ClipboardManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_generation)
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        initViews()
    }

    @SuppressLint("SetTextI18n")
    fun initViews() {
        closeButton = findViewById(R.id.iv_back_icon)
        lowercaseBox = findViewById(R.id.checkbox_lowercase)
        uppercaseBox = findViewById(R.id.checkbox_uppercase)
        digitsBox = findViewById(R.id.checkbox_digits)
        symbolsBox = findViewById(R.id.checkbox_symbols)
        // The symbols box's label is replaced with a list of symbol characters, so the user sees
        // which characters that option stands for.
        symbolsBox?.text = "()`!@#$%^&*_-+=|{}[]:;'<>,.?"
        sixLengthBox = findViewById(R.id.checkbox_six_length)
        eightLengthBox = findViewById(R.id.checkbox_eight_length)
        passwordText = findViewById(R.id.tv_generate_password)
        refreshButton = findViewById(R.id.btn_refresh)
        copyButton = findViewById(R.id.btn_copy)
        generateButton = findViewById(R.id.btn_generate)
        lowercaseBox?.setOnCheckedChangeListener(this)
        uppercaseBox?.setOnCheckedChangeListener(this)
        digitsBox?.setOnCheckedChangeListener(this)
        symbolsBox?.setOnCheckedChangeListener(this)
        sixLengthBox?.setOnCheckedChangeListener(this)
        eightLengthBox?.setOnCheckedChangeListener(this)
        // All four views share this activity as their click listener, and onClick separates them
        // by view id.
        closeButton?.setOnClickListener(this)
        refreshButton?.setOnClickListener(this)
        copyButton?.setOnClickListener(this)
        generateButton?.setOnClickListener(this)
    }

    fun generatePassword() {
        // The !! makes each read throw if that box was not found in the layout.
        lowercaseEnabled = lowercaseBox?.isChecked!!
        uppercaseEnabled = uppercaseBox?.isChecked!!
        digitsEnabled = digitsBox?.isChecked!!
        symbolsEnabled = symbolsBox?.isChecked!!
        sixLength = sixLengthBox?.isChecked!!
        eightLength = eightLengthBox?.isChecked!!
        anyTypeSelected = lowercaseEnabled || uppercaseEnabled || digitsEnabled || symbolsEnabled
        lengthSelected = sixLength || eightLength
        // If both boxes were checked, the later assignment would win and give 8. onCheckedChanged
        // keeps both from being checked through the UI.
        if (sixLength) passwordLength = 6
        if (eightLength) passwordLength = 8
        if (anyTypeSelected && lengthSelected) {
            // 所有约束通过，生成密码
            val password = PasswordGenerator.generate(
                passwordLength,
                lowercaseEnabled,
                uppercaseEnabled,
                digitsEnabled,
                symbolsEnabled
            )
            passwordText?.text = password
        } else {
            // The type is checked before the length, so only one message shows at a time. For
            // example, length 6 with no type gives the type message, while a type with no length
            // gives the length message.
            if (!anyTypeSelected) {
                Toast.makeText(this, "Select the type of password to generate", Toast.LENGTH_LONG).show()
                return
            }
            if (!lengthSelected) {
                Toast.makeText(
                    this,
                    "Select the length of password to generate password",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun copyPassword() {
        val password = passwordText?.text.toString()
        // An empty label means nothing has been generated yet, so the user is prompted instead of
        // an empty string being copied.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please click Generate Password", Toast.LENGTH_LONG).show()
            return
        }
        // The clip label is only descriptive; the password itself is the clip's text.
        clipboardManager?.setPrimaryClip(ClipData.newPlainText("Generated Password", password))
        Toast.makeText(this, "Successful replication", Toast.LENGTH_LONG).show()
    }

    // 处理复选框点击事件
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking one length box unchecks the other. That setter fires this callback again for
        // the other box with isChecked false, which only sets it false again, so the chain stops
        // there. Unchecking the checked box leaves both clear, and generatePassword then asks for
        // a length.
        if (sixLengthBox === buttonView) {
            if (isChecked) {
                sixLengthBox?.isChecked = true
                eightLengthBox?.isChecked = false
            } else {
                sixLengthBox?.isChecked = false
            }
        } else if (eightLengthBox === buttonView) {
            if (isChecked) {
                eightLengthBox?.isChecked = true
                sixLengthBox?.isChecked = false
            } else {
                eightLengthBox?.isChecked = false
            }
        }
    }

    // 处理退出、生成和复制
    override fun onClick(v: View?) {
        // Refresh and generate do the same thing: each draws a new password from the boxes'
        // current state.
        when (v?.id) {
            R.id.iv_back_icon -> finishActivity()
            R.id.btn_refresh -> generatePassword()
            R.id.btn_copy -> copyPassword()
            R.id.btn_generate -> generatePassword()
            else -> {}
        }
    }
}

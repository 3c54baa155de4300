/*
 * Takes a mobile number, normalises it and validates it against a fixed calling-code prefix. It
 * then uses the full number to sign up a Parse user, or logs that user in if the name is taken.
 * Sign-up and login are chained: each outcome of signUpInBackground ends either in loginToServer
 * or in a toast. Only a successful login navigates on, passing the full number to the verification
 * screen. The progress bar shown before sign-up is hidden on every callback path that ends the
 * attempt.
 */
package com.cyvolia.utrac.signup.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.navigation.fragment.findNavController
import com.cyvolia.utrac.R
import com.cyvolia.utrac.main.fragments.BaseFragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.parse.SignUpCallback

class LoginFragment : BaseFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.login).setOnClickListener {
            login()
        }

        showKeyboard()
    }

    private fun login() {
        hideKeyboard()

        val mobEdt = requireView().findViewById<EditText>(R.id.mob_number)
        // Whitespace is removed from anywhere in the text, not just the ends, so "079 123 4567"
        // becomes "0791234567".
        val mobileNumber = mobEdt.text.toString().filterNot { it.isWhitespace() }
        if (mobileNumber.trim().isNotEmpty()) {
            // One leading zero is dropped so the prefix can be prepended. For example "0791234567"
            // becomes "791234567", and the full number becomes "+962791234567".
            val mobNum = if (mobileNumber[0] == '0') {
                mobileNumber.substring(1, mobileNumber.length)
            } else {
                mobileNumber
            }


            val countryCode = "+962"
            // Validation runs on the number without its prefix, parsed in the region resolved from
            // countryCode.
            if (isPhoneNumberValid(countryCode, mobNum)) {
                val fullMobileNumber = countryCode + mobNum
                val user = ParseUser()
                // The full mobile number serves as username and password
                user.username = fullMobileNumber
                user.setPassword(fullMobileNumber)
                user.email = "$fullMobileNumber@users.example"
                user.put("type", "Buyer")
                user.put("phone", fullMobileNumber)
                showProgress()
                // Both success and USERNAME_TAKEN continue to loginToServer, so one tap serves new
                // and returning numbers alike. Any other error stops here and shows the server's
                // message.
                user.signUpInBackground(object : SignUpCallback {
                    override fun done(e: ParseException?) {
                        if (e != null) {
                            // An existing account is logged in instead
                            if (e.code == ParseException.USERNAME_TAKEN) {
                                loginToServer(fullMobileNumber)
                            } else {
                                hideProgress()
                                showToast(e.localizedMessage)
                            }
                        } else {
                            loginToServer(fullMobileNumber)
                        }
                    }
                })
            } else {
                showToast(R.string.invalid_phone_number_title)
            }
        } else {
            showToast(R.string.invalid_phone_number_message)
        }
    }

    private fun showProgress() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar22)
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar22)
        progressBar.visibility = View.GONE
    }

    /**
     * Logs in with the full number as both username and password, matching what login() set at
     * sign-up. On success the number becomes the mobileNumber navigation argument that
     * VerificationCodeFragment reads.
     */
    private fun loginToServer(fullMobileNumber: String) {
        ParseUser.logInInBackground(
                fullMobileNumber,
                fullMobileNumber,
                object : LogInCallback {
                    override fun done(user: ParseUser?, e: ParseException?) {
                        if (e != null) {
                            hideProgress()
                            showToast(e.localizedMessage)
                        } else {
                            hideProgress()
                            findNavController().navigate(
                                LoginFragmentDirections.actionLoginFragmentToVerificationCodeFragment(
                                    fullMobileNumber
                                )
                            )
                        }
                    }
                }
        )
    }

    /**
     * Resolves a region from the calling code, parses the local number in that region and asks
     * PhoneNumberUtil whether the result is a valid number. A parse failure returns false instead
     * of throwing.
     */
    private fun isPhoneNumberValid(countryCode: String?, phNumber: String?): Boolean {

        // Instance of PhoneNumberUtil
        val phoneUtil = PhoneNumberUtil.getInstance()

        // Resolve the region code for the country code
        val countryISOName: String = try {
            // Integer.parseInt accepts a leading plus sign, so "+962" parses as 962 here. If
            // parsing still throws, the plus is rewritten as "00" and parsed again; "00962" also
            // yields 962.
            phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode))
        } catch (e: NumberFormatException) {
            phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode!!.replace("+", "00")))
        }
        // Phone Parsing
        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            phoneNumber = phoneUtil.parse(
                phNumber,
                countryISOName
            )// countryISO : two alphabetic ISO country code such as GB.
        } catch (e: NumberParseException) {
            System.err.println(e)
            return false
        }
        // isValidNumber checks the parsed number against the resolved region's numbering rules,
        // such as length and prefix.
        return phoneUtil.isValidNumber(phoneNumber)

    }

}

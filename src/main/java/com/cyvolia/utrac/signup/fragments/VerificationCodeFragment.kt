/*
 * Confirms the phone number from the login step. A Parse cloud function sends an SMS code, and a
 * second one checks the code the user types. A 60-second countdown hides the resend link until it
 * ends, and resending requests a new code and restarts the countdown. After a successful check,
 * the number is stored as the local logged-in user and the push token is refreshed. The Parse
 * user's nickname then decides the next screen: the shops activity for a real nickname, otherwise
 * the name screen.
 */
package com.cyvolia.utrac.signup.fragments

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.main.data.User
import com.cyvolia.utrac.main.data.UserPreferences
import com.cyvolia.utrac.main.fragments.BaseFragment
import com.cyvolia.utrac.main.notifications.TokenUtil
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseUser
import java.util.Locale

class VerificationCodeFragment : BaseFragment() {
    var time = 60
    val CONSTANT_TIME = 60
    var countDownTimer: CountDownTimer? = null
    var mobNum = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uerGroup =
            this.arguments?.let { VerificationCodeFragmentArgs.fromBundle(it) }
        // mobileNumber is the navigation argument LoginFragment passes. The !! makes a missing
        // arguments bundle throw during creation.
        mobNum = uerGroup!!.mobileNumber
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verification_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        // A code is requested every time the view is created, and the countdown starts alongside
        // it.
        sendSms()
        startTimer()

        showKeyboard()

    }

    private fun sendSms() {
        val params = hashMapOf<String, Any>()
        // No parameters are sent. Only a failure is reported to the user; success gives no visible
        // feedback.
        ParseCloud.callFunctionInBackground("sendSmsCode", params, object : FunctionCallback<Any?> {
            override fun done(`object`: Any?, e: ParseException?) {
                if (e != null) {
                    showToast(e.message)
                }
            }
        })
    }

    private fun initView(view: View) {
        val mobileTxt = requireView().findViewById<TextView>(R.id.mobile_number)
        mobileTxt.text = mobNum
        val resendBtn = requireView().findViewById<TextView>(R.id.resend_code)
        resendBtn.setOnClickListener {
            sendSms()
            startTimer()
        }

        val doneBtn = requireView().findViewById<Button>(R.id.done)
        doneBtn.setOnClickListener {
            verifyCode()
        }
    }


    private fun verifyCode() {
        val codeEDT = requireView().findViewById<EditText>(R.id.verification_code_edt)
        val code = codeEDT.text.toString().trim()
        if (code.isNotEmpty()) {
            showProgress()
            val params = hashMapOf<String, Any>()
            // The code is sent as a number rather than text, so "0123" arrives as 123.
            params.put("code", code.toInt())
            ParseCloud.callFunctionInBackground(
                "verifySmsCode", params, object : FunctionCallback<Any?> {
                    override fun done(`object`: Any?, e: ParseException?) {
                        // The callback can arrive after the view is destroyed. Returning early
                        // keeps requireView and requireContext below from throwing.
                        if (view == null) return
                        hideProgress()
                        if (e != null) {
                            showToast(e.localizedMessage)
                        } else {
                            // The local record uses the mobile number as num, username and
                            // password, matching the Parse credentials set in LoginFragment. It is
                            // marked verified before being stored.
                            val user = User()
                            user.num = mobNum
                            user.username = mobNum
                            user.password = mobNum
                            user.setVerified(true)
                            saveUser(user)
                            TokenUtil.updatePushToken(requireContext())

                            val parseUser = ParseUser.getCurrentUser()
                            if (parseUser != null) {
                                // A missing, empty or "customer" nickname, compared
                                // case-insensitively, leads to the name screen. Any other nickname
                                // is copied into the local user and saved again before the shops
                                // screen opens.
                                val nickname: String? = parseUser.getString("nickname")
                                if (nickname != null && nickname.isNotEmpty()) {
                                    if (nickname.toLowerCase(Locale.US) != "customer") {
                                        user.nickname = nickname
                                        saveUser(user)
                                        goToHome()
                                    } else {
                                        // open name page
                                        moveToName()
                                    }
                                } else {
                                    moveToName()
                                }
                            }
                        }
                    }
                })
        } else {
            showToast(R.string.missing_verification_code_title)
        }
    }

    private fun hideProgress() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar21)
        progressBar.visibility = View.GONE
    }

    private fun showProgress() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar21)
        progressBar.visibility = View.VISIBLE
    }

    private fun goToHome() {
        hideKeyboard()
        // finish() closes the hosting activity so that back does not return to the sign-up flow.
        val intent = Intent(requireContext(), ShopsActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Keeps the in-memory instance and stored preferences in step.
     */
    private fun saveUser(user: User) {
        User.setInstance(user)
        UserPreferences.setLoggedInUser(requireContext(), user)
    }


    /**
     * The timer object is created only once and then reused, so later calls just restart it. The
     * duration fixed at creation, time of 60 giving 60000 ms, applies to every resend.
     */
    private fun startTimer() {
        val timerTxt = requireView().findViewById<TextView?>(R.id.timer)
        timerTxt?.visibility = View.VISIBLE
        val resendTxt = requireView().findViewById<TextView>(R.id.resend_code)
        resendTxt.visibility = View.GONE
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer((time * 1000).toLong(), 1000) {
                // Shows the counter, then decrements it. The first tick therefore reads 60, and
                // the label follows time rather than millisUntilFinished.
                override fun onTick(millisUntilFinished: Long) {
                    val timerTxt = requireView().findViewById<TextView?>(R.id.timer)
                    timerTxt?.text = checkDigit(time)
                    if (time > 0) {
                        time--
                    }
                }

                // Resetting time makes the next countdown's label start from 60 again. The resend
                // link replaces the timer text.
                override fun onFinish() {
                    time = CONSTANT_TIME
                    val timerTxt = requireView().findViewById<TextView?>(R.id.timer)
                    timerTxt?.visibility = View.GONE
                    val resendTxt = requireView().findViewById<TextView>(R.id.resend_code)
                    resendTxt.visibility = View.VISIBLE
                }
            }
        }

        countDownTimer?.start()
    }

    /**
     * Cancelling here stops the ticks from calling requireView after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
    }

    private fun stopTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
    }

    /**
     * Formats the seconds into the label text; 42 gives "resend code in 42 seconds".
     */
    private fun checkDigit(number: Int): String {
        return "resend code in $number seconds"
    }

    private fun moveToName() {
        hideKeyboard()

        findNavController().navigate(
            VerificationCodeFragmentDirections.actionVerificationCodeFragmentToNameFragment(
            )
        )
    }


}

/*
 * Lets the logged-in user set a nickname and saves it on the current Parse user. Once the server
 * accepts it, the nickname is also written to the locally stored user, and the screen moves on to
 * the location picker. While a save is pending, the label, input and done button are hidden and
 * the progress bar is shown. Each failure path restores them and shows a toast, so the user can
 * try again.
 */
package com.cyvolia.utrac.signup.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.findNavController
import com.cyvolia.utrac.R
import com.cyvolia.utrac.main.data.User
import com.cyvolia.utrac.main.data.UserPreferences
import com.cyvolia.utrac.main.fragments.BaseFragment
import com.google.android.gms.common.api.GoogleApiClient
import com.parse.ParseException
import com.parse.ParseUser
import com.parse.SaveCallback
import java.util.Locale

class NameFragment : BaseFragment() {
    private val LOCATION_PICKER_REQUEST_CODE = 123
    private var mClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.done).setOnClickListener {
            saveNamePressed()
        }

        showKeyboard()
    }

    private fun saveNamePressed() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar20)
        progressBar.visibility = View.VISIBLE
        val nameEDT = requireView().findViewById<EditText>(R.id.nameEdit)
        // Trimmed, so a name made only of spaces counts as empty and takes the last branch.
        var username = nameEDT.text.toString().trim()
        val nameTxt = requireView().findViewById<TextView>(R.id.nameTxt)
        // The form is hidden before any check, and hiding the done button blocks a second tap
        // while a save is pending. Every branch below that does not navigate must make these views
        // visible again.
        nameTxt.visibility = View.GONE
        val nameEdit = requireView().findViewById<EditText>(R.id.nameEdit)
        nameEdit.visibility = View.GONE
        val doneBtn = requireView().findViewById<Button>(R.id.done)
        doneBtn.visibility = View.GONE
        if (username.isNotEmpty()) {
            val user = ParseUser.getCurrentUser()
            if (user != null) {
                user.put("nickname", username)
                // A copy lowercased with a fixed locale is stored for searching, so matching does
                // not depend on case or the device locale; "AbC" is stored as "abc".
                user.put("nickname_search", username.toLowerCase(Locale.US))
                user.saveInBackground(object : SaveCallback {
                    override fun done(e: ParseException?) {
                        if (e != null) {
                            val progressBar =
                                requireView().findViewById<ProgressBar>(R.id.progressBar20)
                            progressBar.visibility = View.GONE
                            nameTxt.visibility = View.VISIBLE
                            nameEdit.visibility = View.VISIBLE
                            doneBtn.visibility = View.VISIBLE
                            showToast(e.localizedMessage)
                        } else {
                            // The local copy changes only after the server save succeeds. It is
                            // set both as the in-memory instance and in stored preferences, so the
                            // two agree.
                            val userP = UserPreferences.getLoggedInUser(requireContext())
                            userP.nickname = username
                            User.setInstance(userP)
                            UserPreferences.setLoggedInUser(requireContext(), userP)
                            val progressBar =
                                requireView().findViewById<ProgressBar>(R.id.progressBar20)
                            progressBar.visibility = View.GONE
                            goToHome()
                        }
                    }
                })
            } else {
                val progressBar =
                    requireView().findViewById<ProgressBar>(R.id.progressBar20)
                progressBar.visibility = View.GONE
                nameTxt.visibility = View.VISIBLE
                nameEdit.visibility = View.VISIBLE
                doneBtn.visibility = View.VISIBLE
                showToast("user error")
            }
        } else {
            val progressBar =
                requireView().findViewById<ProgressBar>(R.id.progressBar20)
            progressBar.visibility = View.GONE
            nameTxt.visibility = View.VISIBLE
            nameEdit.visibility = View.VISIBLE
            doneBtn.visibility = View.VISIBLE
            showToast(R.string.please_type_your_name)
        }
    }

    /**
     * Navigates by action id from the fragment's view. If the view is already gone, the safe calls
     * skip navigation.
     */
    private fun goToHome() {
        hideKeyboard()

        this.view?.findNavController()?.navigate(
            R.id.action_nameFragment_to_selectLocationBottomSheet
        )
    }
}

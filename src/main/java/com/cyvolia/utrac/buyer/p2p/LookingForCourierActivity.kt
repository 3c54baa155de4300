/*
 * Shows a waiting screen for one order and watches that order's record through a Parse live query.
 * It returns to the orders screen once the order's status is anything other than "created".
 * onCreate reads the order id from the launching intent, starts a looping three-image fade
 * animation and subscribes. The close image and a status change both lead to goToOrders. If the
 * socket drops without the app asking, a flag is set and a countdown retries the connection when
 * it ends, unless a reconnect has already cleared the flag.
 */
package com.cyvolia.utrac.buyer.p2p

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.OrdersActivity
import com.cyvolia.utrac.main.App
import com.cyvolia.utrac.main.utils.TimeUtils
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.parse.LiveQueryException
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseLiveQueryClient
import com.parse.ParseLiveQueryClientCallbacks
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SubscriptionHandling
import java.net.URI

class LookingForCourierActivity : AppCompatActivity() {

    /**
     * Created on the first subscribe and then reused; its listener drives the reconnect logic
     * below.
     */
    private var parseLiveQueryClient: ParseLiveQueryClient? = null
    private var parseQuery: ParseQuery<ParseObject>? = null
    /**
     * True only between a disconnect the app did not ask for and the next connect, or until
     * onDestroy; the countdown reconnects only while it is still true.
     */
    var reconnect: Boolean = false
    var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_looking_for_courier)
        fadeIn()
        findViewById<ImageView>(R.id.closeCreateOrderImage).setOnClickListener {
            goToOrders()
        }

        // The "order_id" extra is required; launching without it throws here, before any
        // subscription exists.
        orderId = intent.getStringExtra("order_id")!!
        subscribeToOrder()
        findViewById<TextView>(R.id.cancelOrderText).setOnClickListener {
            cancelOrderPressed()
        }
    }

    private fun cancelOrderPressed() {
        AlertDialog.Builder(this@LookingForCourierActivity)
            .setTitle(getString(R.string.lbl_cancel_order_confirm_title))
            .setPositiveButton(R.string.yes) { _, _ ->
                showProgressDialog(null)
                val hashMap = HashMap<String, Any>()
                hashMap.put("objectid", orderId)
                // The order id goes to the cloud function under "objectid". A successful call only
                // hides the dialog; leaving the screen is left to the live-query status event.
                ParseCloud.callFunctionInBackground("shopOrderCancel",hashMap,{_: Any, exception: ParseException? ->

                    hideProgressDialog()
                    if (exception != null) {
                        Toast.makeText(this@LookingForCourierActivity, exception.message, Toast.LENGTH_LONG).show()
                    }

                })
            }
            .setNegativeButton(R.string.no) { _, _ ->
            }
            .show()
    }


    private fun subscribeToOrder() {
        // Removes any earlier subscription and disconnects before building a new one.
        unsubscribe()
        if (parseLiveQueryClient == null) {
            // The live-query server URI depends on the stored "Country" preference.
            val country = ConfigPreferences.getString(ConfigPreferences.getPreferences(this@LookingForCourierActivity), "Country")
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(URI(App.PARSE_SUBSCRIBE(country, this@LookingForCourierActivity)))
            parseLiveQueryClient?.registerListener(object : ParseLiveQueryClientCallbacks {
                override fun onLiveQueryClientDisconnected(client: ParseLiveQueryClient, userInitiated: Boolean) {
                    // Disconnects the app asked for, such as the one in unsubscribe, return here
                    // so that closing the screen schedules no retry.
                    if (userInitiated) return
                    reconnect = true
                    // The callback can arrive off the main thread, and CountDownTimer needs a
                    // Looper thread, so the timer is started on the UI thread.
                    runOnUiThread {
                        startTimer()
                    }
                }

                override fun onLiveQueryClientConnected(client: ParseLiveQueryClient) {
                    reconnect = false
                }

                override fun onLiveQueryError(client: ParseLiveQueryClient, reason: LiveQueryException) {}

                override fun onSocketError(client: ParseLiveQueryClient, reason: Throwable) {

                }
            })
        }
        // Matches only the single row whose objectId is this order's id.
        parseQuery = ParseQuery.getQuery("ShopRelatedOrders")
        parseQuery?.whereEqualTo("objectId", orderId)

        val subscriptionHandling = parseLiveQueryClient?.subscribe(parseQuery)
        subscriptionHandling?.handleEvents { query, event, shop ->
            runOnUiThread {
                // A status of "created" keeps the screen open; any other value leaves it,
                // including a missing status, because null is not equal to "created".
                if (shop.getString("status") != "created") {
                    goToOrders()
                }
            }
        }
    }

    fun startTimer() {
        // The setting is in seconds, so 5 becomes 5000 ms. The one-second ticks do nothing; only
        // onFinish acts.
        object : CountDownTimer((TimeUtils.socketReconnectTimer * 1000).toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {


            }

            override fun onFinish() {

                // Checked again at the end because the connection may have come back during the
                // countdown.
                if (reconnect) {

                    parseLiveQueryClient?.reconnect()

                }

            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so that a countdown finishing after destroy does not reconnect.
        reconnect = false
        // Dismissed here so the dialog window does not outlive the activity.
        pd?.dismiss()
        unsubscribe()
    }

    private fun unsubscribe() {
        if (parseLiveQueryClient != null) {
            if (parseQuery != null)
                parseLiveQueryClient?.unsubscribe(parseQuery)
            parseLiveQueryClient?.disconnect()
        }
    }

    // Back navigation is disabled while waiting for a courier.
    override fun onBackPressed() {
    }

    fun goToOrders() {
        val intent = Intent(this@LookingForCourierActivity, OrdersActivity::class.java)
        startActivity(intent)
        // Closes this activity and those below it in the task, so Back from the orders screen
        // cannot return here.
        finishAffinity()
    }

    /**
     * Chains three fades: image one, then two, then three, and then the cycle restarts with one,
     * looping as long as the views exist. Each image starts invisible and becomes visible when its
     * own animation starts.
     */
    private fun fadeIn() {
        val imageAnimation = AnimationUtils.loadAnimation(this@LookingForCourierActivity, R.anim.fade_in)

        val imageAnimation2 = AnimationUtils.loadAnimation(this@LookingForCourierActivity, R.anim.fade_in_2)

        val imageAnimation3 = AnimationUtils.loadAnimation(this@LookingForCourierActivity, R.anim.fade_in_3);
        findViewById<ImageView>(R.id.iv_looking_1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_looking_2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_looking_3).visibility = View.INVISIBLE
        imageAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_2).startAnimation(imageAnimation2)

            }

            override fun onAnimationStart(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_1).visibility = View.VISIBLE
            }

        })

        imageAnimation2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_3).startAnimation(imageAnimation3)

            }

            override fun onAnimationStart(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_2).visibility = View.VISIBLE
            }

        })

        imageAnimation3.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_1).startAnimation(imageAnimation)

                // All three are hidden after image one's animation is restarted; the restarted
                // animation's start callback then shows image one again when it begins.
                findViewById<ImageView>(R.id.iv_looking_1).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_looking_2).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_looking_3).visibility = View.INVISIBLE

            }

            override fun onAnimationStart(p0: Animation?) {
                findViewById<ImageView>(R.id.iv_looking_3).visibility = View.VISIBLE
            }

        })

        findViewById<ImageView>(R.id.iv_looking_1).startAnimation(imageAnimation)
    }

    /**
     * Created once and reused by later show calls.
     */
    private var pd: ProgressDialog? = null

    fun showProgressDialog(message: String?) {
        if(pd == null) {
            pd = ProgressDialog(this)
            pd?.setCanceledOnTouchOutside(false)
        }
        if (message==null) {
            // A null message falls back to the literal "loading".
            pd?.setMessage("loading")
        } else {
            pd?.setMessage(message)
        }
        pd?.show()
    }

    fun hideProgressDialog() {
        // Hides rather than dismisses, so the same dialog can be shown again; onDestroy dismisses
        // it.
        pd?.hide()
    }

}

/*
 * Runs the main settings screen of the touch assistant. It reads and writes
 * AppTouchAssistant.preferences, binds seek bars and card clicks to those settings, and starts or
 * stops AssistantTouchService to match them. Every card click goes through onClick, which first
 * checks the overlay permission and then opens the app picker, the color dialog or the location
 * dialog, opens a store page, or flips the start flag. preferenceListener restarts the service
 * when the size, column or visibility keys change, and uses lastRestartTime, handler and
 * deferredRestart to throttle bursts of changes. onCreate must run first: it fills the lateinit
 * views, schedules a persisted periodic job and registers the listener, which onDestroy removes.
 */
package com.calriza.touchassistant

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.colorpicker.ColorPickerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.testing.FakeReviewManager
import com.calriza.touchassistant.scheduler.ServiceScheduler
import com.calriza.touchassistant.service.AppAssistantService
import com.calriza.touchassistant.service.AssistantTouchService
import com.calriza.touchassistant.widget.SeekBarCalriZa

import t2.TaskCompleteListener

import ui.picker.AppPickerDialog
import model.AssistantEntryRepository
import helpers.JobServiceHelper
import f1.ColorChangeListener
import f1.ColorDialogButtonListener
import f1.ColorPickerDialog
import f1.RecentColorBinder
import g1.RecentColorsAdapter
import h1.ColorSelectedListener
import i1.ColorPickerShape
import j1.RecentColorsStore
import z2.DeferredRestartTask
import z2.ShortcutLocationPicker
import z2.ShortcutSaveListener

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    public lateinit var colorPreview: CardView

    /**
     * Shows the icon for the start/stop card; updateStartButton swaps it between the on and off
     * drawables.
     */
    public lateinit var notificationIcon: ImageView

    public lateinit var notificationText: TextView

    public lateinit var appCountText: TextView

    /**
     * Holds the label's original text colors, read in onCreate, so the app picker's dismiss
     * handler can undo the accent color used for the zero-apps message.
     */
    public lateinit var appCountColors: ColorStateList

    public lateinit var drawerLayout: DrawerLayout

    public lateinit var drawerToggle: ActionBarDrawerToggle

    /**
     * Created on the first throttled change and then reused, so removeCallbacks can always find
     * and cancel the pending post.
     */
    public var deferredRestart: DeferredRestartTask? = null

    public var screenWidth: Int = 0

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity, so
     * delayed restarts run on that thread.
     */
    public val handler: Handler = Handler()

    /**
     * Starts at 0, so the first watched change after launch always restarts at once, because 0 +
     * 1010 is below the current time.
     */
    public var lastRestartTime: Long = 0L

    /**
     * Overwritten in onCreate from the "assistantHeight" preference, whose default there is 300;
     * this initial value only lasts until then.
     */
    public var assistantHeight: Int = 291

    /**
     * Overwritten in onCreate from "assisantVisibility", whose default there is 100.
     */
    public var assistantVisibility: Int = 99

    // Restarts the assistant service when its size, columns or visibility change, at most about once a second
    val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // Only these four keys trigger a restart; others such as "assistantMainStart" or
            // "assistantColor" pass through untouched. The key spellings must match the ones
            // passed to the seek bars in onCreate exactly.
            if (key.equals("assistantHeight", ignoreCase = true)
                || key.equals("assistantWidth", ignoreCase = true)
                || key.equals("assistatntFields", ignoreCase = true)
                || key.equals("assisantVisibility", ignoreCase = true)
            ) {
                // Clamps the column count to at least 1. The write back is itself a change to the
                // key, so this listener runs again for it and then finds 1.
                if (key.equals("assistatntFields", ignoreCase = true) && sharedPreferences.getInt(key, 1) <= 0) {
                    sharedPreferences.edit().putInt(key, 1).commit()
                }
                // Throttle example: after a restart at t=5000, a change at t=5500 fails 6010 <
                // 5500, so it falls through to the delayed post.
                if (this@MainActivity.lastRestartTime + 1010L < System.currentTimeMillis()) {
                    this@MainActivity.lastRestartTime = System.currentTimeMillis()
                    startAssistantService()
                    return
                }
                // A change arriving while a post is pending cancels it and posts again, so in a
                // burst only one post runs, 1010 ms after the last change. For example, changes at
                // 5500 and 5800 give one run at 6810.
                if (this@MainActivity.deferredRestart == null) {
                    this@MainActivity.deferredRestart = DeferredRestartTask(this@MainActivity)
                }
                this@MainActivity.handler.removeCallbacks(this@MainActivity.deferredRestart!!)
                this@MainActivity.handler.postDelayed(this@MainActivity.deferredRestart!!, 1010L)
            }
        }
    }

    companion object {
        const val defaultValue: Int = 0

        @JvmStatic
        fun startAssistantService() {
            val intent = Intent(AppTouchAssistant.context, AssistantTouchService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(AppTouchAssistant.context, intent)
            } else {
                AppTouchAssistant.context.startService(intent)
            }
        }
    }

    public override fun onClick(view: View) {
        // The permission dialog is only shown when overlay permission is missing, and the click is
        // still handled below either way.
        this.checkOverlayPermission()
        when (view.id) {
            R.id.cardViewChooseApps -> {
                val appPickerDialog = AppPickerDialog()
                val name = AppPickerDialog::class.java.name
                // Show the picker as a dialog fragment
                appPickerDialog.show(supportFragmentManager, name)
                // On dismiss, recounts the saved entries and sets the label: 0 gives "please
                // select apps" in the accent color, 1 gives the singular text, and any other count
                // gives "N apps selected". The original colors are restored first, so a previous
                // accent color does not stay. It then starts AppAssistantService with the
                // "previewOnly" action.
                appPickerDialog.dismissListener = object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialogInterface: DialogInterface?) {
                        val size = AssistantEntryRepository.loadAll().size
                        this@MainActivity.appCountText.text = "$size apps selected"
                        this@MainActivity.appCountText.setTextColor(this@MainActivity.appCountColors)
                        if (size == 0) {
                            this@MainActivity.appCountText.text = "please select apps"
                            this@MainActivity.appCountText.setTextColor(this@MainActivity.resources.getColor(R.color.colorAccent))
                        }
                        if (size == 1) {
                            this@MainActivity.appCountText.text = "$size app selected"
                        }
                        val intent = Intent(this@MainActivity, AppAssistantService::class.java)
                        intent.action = "previewOnly"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this@MainActivity.startForegroundService(intent)
                        } else {
                            this@MainActivity.startService(intent)
                        }
                    }
                }
            }
            R.id.cardViewColor -> {
                val btnplus = getString(R.string.material_dialog_positive_button)
                val btnminus = getString(R.string.material_dialog_negative_button)
                val colorShape = ColorPickerShape.SQAURE
                // Masking with 0xFFFFFF drops the alpha byte before formatting. For example, a
                // stored 0xFF3F51B5 becomes "#3F51B5".
                val colorHex = String.format("#%06X", 0xFFFFFF and AppTouchAssistant.preferences.getInt("assistantColor", ContextCompat.getColor(this, R.color.colorPrimaryDark)))

                val buttonListener = object : ColorSelectedListener {
                    // Saves the chosen color, shows it on the main screen's preview card, then
                    // stops and starts AssistantTouchService so a new instance is started after
                    // the change.
                    override fun a(tag: String?, selectedColor: Int) {
                        AppTouchAssistant.preferences.edit().putInt("assistantColor", selectedColor).commit()
                        this@MainActivity.colorPreview.setCardBackgroundColor(AppTouchAssistant.preferences.getInt("assistantColor", ContextCompat.getColor(this@MainActivity, R.color.white)))
                        this@MainActivity.stopService(Intent(this@MainActivity, AssistantTouchService::class.java))
                        startAssistantService()
                    }
                }

                // This dialog is not shown here. It is handed to the positive-button listener of
                // the AlertDialog below, together with the picker view and the recent-colors
                // store.
                val dialog = ColorPickerDialog(
                    this,
                    "Choose color",
                    btnplus,
                    btnminus,
                    buttonListener,
                    colorHex,
                    colorShape
                )

                // The dialog actually shown is this AlertDialog, built around the inflated picker
                // layout with its color wheel, preview card and recent-colors list.
                val builder = AlertDialog.Builder(this)
                builder.apply {
                    this.setTitle("Choose color")
                    this.setNegativeButton(btnminus, null)
                }
                val layoutInflater = LayoutInflater.from(this)
                val alertDialogLayout = layoutInflater.inflate(R.layout.dialog_color_picker, null)
                builder.setView(alertDialogLayout)
                val colorPickerView = alertDialogLayout.findViewById<ColorPickerView>(R.id.colorPicker)
                val colorPreview = alertDialogLayout.findViewById<MaterialCardView>(R.id.colorView)
                val rvRecentColors = alertDialogLayout.findViewById<RecyclerView>(R.id.recentColorsRV)

                // Start from the saved color, or grey when there is none
                var initialColor: Int
                if (!colorHex.isBlank()) {
                    // A six-digit string parses to a fully opaque color, so the picker always
                    // starts with alpha FF.
                    initialColor = Color.parseColor(colorHex)
                } else {
                    initialColor = ContextCompat.getColor(this, R.color.grey_500)
                }
                colorPreview.setCardBackgroundColor(initialColor)
                colorPickerView.setColor(initialColor)
                // The listener gets the dialog's own preview card, not the activity's colorPreview
                // field, which the local variable shadows inside this branch.
                colorPickerView.setColorListener(ColorChangeListener(colorPreview))

                val recentColorStore = RecentColorsStore(this)
                val recentColors = recentColorStore.a()

                val recentColorAdapter = RecentColorsAdapter(recentColors)
                recentColorAdapter.d = colorShape
                val recentColorBinder = RecentColorBinder(colorPickerView, colorPreview)
                recentColorAdapter.e = recentColorBinder

                // A flexbox manager wraps the recent-color swatches onto as many rows as they
                // need.
                val flexboxLayoutManager = FlexboxLayoutManager(this)
                rvRecentColors.layoutManager = flexboxLayoutManager
                rvRecentColors.adapter = recentColorAdapter

                // The positive button gets the picker view, the unshown ColorPickerDialog and the
                // recent-colors store.
                val onClickListener = ColorDialogButtonListener(colorPickerView, dialog, recentColorStore)
                builder.setPositiveButton(btnplus, onClickListener)
                val alertDialog = builder.create()
                alertDialog.show()

                // Tint the dialog buttons once they exist
                val positiveButtonTextColor = ContextCompat.getColor(alertDialog.context, R.color.positiveButtonTextColor)
                // getButton can return null before show(), so these calls must stay after
                // alertDialog.show().
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(positiveButtonTextColor)
                val negativeButtonTextColor = ContextCompat.getColor(alertDialog.context, R.color.negativeButtonTextColor)
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(negativeButtonTextColor)
            }
            R.id.cardViewCreateShortcut -> {
                val builder = AlertDialog.Builder(this)
                builder.apply {
                    setIcon(R.mipmap.ic_launcher)
                    setTitle("Location on screen")
                    val locations = applicationContext.resources.getStringArray(R.array.slider_control_location_array)
                    // The stored value is used as the checked index into the location array, with
                    // 7 as the default when nothing is stored.
                    val savedLocation = AppTouchAssistant.preferences.getInt("assisantLocation", 7)
                    setSingleChoiceItems(locations, savedLocation, ShortcutLocationPicker())
                    setPositiveButton("Save", ShortcutSaveListener(this@MainActivity))
                }
                builder.create().show()
            }
            R.id.cardViewRateUs -> {
                val appPackageName = packageName
                try {
                    // The market: scheme fails with ActivityNotFoundException when no store app
                    // handles it. The catch then opens the same listing as a web URL.
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
            R.id.cardViewStartNotification -> {
                val started = AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)
                // Flips the start flag. "assistantMainStart" is not one of the keys
                // preferenceListener watches, so the service start or stop comes only from
                // updateStartButton.
                AppTouchAssistant.preferences.edit().putBoolean("assistantMainStart", !started).commit()
                this.updateStartButton()
            }
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)

        val drawerLayout = findViewById<DrawerLayout>(R.id.my_drawer_layout)
        this.drawerLayout = drawerLayout
        // The toggle's two string resources are the accessibility descriptions for the open and
        // closed drawer states.
        this.drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close)
        // Register the toggle as a drawer listener
        this.drawerLayout.addDrawerListener(this.drawerToggle)

        // Sync the toggle indicator with the drawer's current state
        this.drawerToggle.syncState()

        // Show the home-as-up button in the action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<NavigationView>(R.id.navigationMenu).setNavigationItemSelectedListener(this)

        this.assistantHeight = AppTouchAssistant.preferences.getInt("assistantHeight", 300)
        // Neither this read nor screenWidth feeds the width seek bar, which is set up with fixed
        // numbers.
        AppTouchAssistant.preferences.getInt("assistantWidth", 10)
        this.assistantVisibility = AppTouchAssistant.preferences.getInt("assisantVisibility", 100)
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // The display width in pixels is passed to the height seek bar below.
        screenWidth = point.x
        colorPreview = findViewById(R.id.imgViewColorPreview)

        // The keys given to these four seek bars are the same four keys preferenceListener
        // watches.
        findViewById<SeekBarCalriZa>(R.id.seekBarViewWidth)
            .setup(10, 60, 1, "assistantWidth")

        findViewById<SeekBarCalriZa>(R.id.seekBarViewHeight)
            .setup(this.assistantHeight, screenWidth, 4, "assistantHeight")

        findViewById<SeekBarCalriZa>(R.id.seekBarViewVisibility)
            .setup(this.assistantVisibility, 100, 2, "assisantVisibility")

        // Defaults to 1, which is also the floor that preferenceListener enforces for this key.
        val columns = AppTouchAssistant.preferences.getInt("assistatntFields", 1)

        findViewById<SeekBarCalriZa>(R.id.seekBarViewColumns)
            .setup(columns, 10, 1, "assistatntFields")
        findViewById<View>(R.id.cardViewMoreApps).setOnClickListener(this)
        findViewById<View>(R.id.cardViewRateUs).setOnClickListener(this)
        findViewById<View>(R.id.cardViewColor).setOnClickListener(this)
        appCountText = findViewById(R.id.txtViewAppCount)
        appCountColors = appCountText.textColors
        this.notificationIcon = findViewById<ImageView>(R.id.imgViewStartNotification)
        this.notificationText = findViewById<TextView>(R.id.txtViewStartNotification)
        findViewById<View>(R.id.cardViewStartNotification).setOnClickListener(this)
        findViewById<View>(R.id.cardViewChooseApps).setOnClickListener(this)
        findViewById<View>(R.id.cardViewCreateShortcut).setOnClickListener(this)

        // Requests a review and hands the result to the completion listener on the main thread.
        val task = FakeReviewManager(this).requestReviewFlow()
        task.addOnCompleteListener(TaskCompleteListener(this))

        JobServiceHelper.initialize(applicationContext)
        val context = applicationContext
        val systemService = context.getSystemService("jobscheduler")
        val jobScheduler = (systemService as JobScheduler)
        // Job id 1 runs ServiceScheduler periodically with the given interval in milliseconds, and
        // setPersisted keeps the job across reboots.
        val builder = JobInfo.Builder(1, ComponentName(context, ServiceScheduler::class.java))
        builder.setPeriodic(86300022)
        builder.setPersisted(true)
        val build = builder.build()
        // The job with id 1 is cancelled before scheduling, so every onCreate replaces the earlier
        // job and restarts its period.
        jobScheduler.cancel(build.id)
        jobScheduler.schedule(build)

        // updateStartButton already starts or stops the service from the flag, and the check below
        // requests the same start or stop again.
        this.checkOverlayPermission()
        this.updateStartButton()
        if (AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
            startAssistantService()
        } else {
            stopService(Intent(this, AssistantTouchService::class.java))
        }
        // Uses the same label rules as the app picker's dismiss handler. No color restore is
        // needed because the view still has its layout colors here.
        val size = AssistantEntryRepository.loadAll().size
        appCountText.text = "$size apps selected"
        if (size == 0) {
            appCountText.text = "please select apps"
            appCountText.setTextColor(resources.getColor(R.color.colorAccent))
        }
        if (size == 1) {
            appCountText.text = "$size app selected"
        }

        colorPreview.setCardBackgroundColor(AppTouchAssistant.preferences.getInt("assistantColor", ContextCompat.getColor(this, R.color.colorPrimaryDark)))
        // Registered last, after all the lateinit views are set. onDestroy removes it, so restarts
        // are only triggered while this activity exists.
        AppTouchAssistant.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener)
    }

    public override fun onDestroy() {
        AppTouchAssistant.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener)
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // The home button toggles the drawer
        val handled: Boolean
        // Only the action bar's home button is handled here, by the drawer toggle. Every other
        // item goes to the superclass.
        if (menuItem != null && menuItem.itemId == android.R.id.home) {
            this.drawerToggle.onOptionsItemSelected(menuItem)
            handled = true
        } else {
            handled = false
        }
        return if (handled) true else super.onOptionsItemSelected(menuItem)
    }

    public override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every navigation item only closes the drawer and is reported as handled.
        this.drawerLayout.closeDrawers()
        return true
    }

    fun checkOverlayPermission() {
        // Shows the dialog on every call while the permission is missing, and onClick calls it on
        // each card tap. The dialog has no negative button.
        if (!Settings.canDrawOverlays(this)) {
            val builder = AlertDialog.Builder(this)
            val str = "System overlay permission require to lock the screen touch, Press Yes and On next screen, please enable System Overlay permission for " + getString(R.string.app_name)
            builder.apply {
                setMessage(str)
                setTitle("Permission")
                setIcon(R.mipmap.ic_launcher)
                setPositiveButton(context.getText(android.R.string.yes), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Opens the system overlay settings screen for this package, with request
                        // code 5543.
                        startActivityForResult(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:$packageName")), 5543)
                    }
                })
            }
            builder.create().show()
        }
    }

    public fun updateStartButton() {
        // When the flag is off, the card shows the "on" icon and the start text, and the service
        // is stopped.
        if (!AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
            notificationIcon.setImageResource(R.drawable.icn_notification_on)
            notificationText.text = "Start Touch Assistant"
            if (AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
                startAssistantService()
                return
            }
            stopService(Intent(this, AssistantTouchService::class.java))
            return
        }
        // When the flag is on, the card shows the "off" icon and the stop text, and the service is
        // started.
        notificationIcon.setImageResource(R.drawable.icn_notification_off)
        notificationText.text = "Stop Touch Assistant"
        if (AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
            startAssistantService()
        } else {
            stopService(Intent(this, AssistantTouchService::class.java))
        }
    }
}

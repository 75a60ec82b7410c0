package com.calriza.touchassistant

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.k
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.y_2
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.colorpicker.ColorPickerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.calriza.touchassistant.scheduler.ServiceScheduler
import com.calriza.touchassistant.service.AppAssistantService
import com.calriza.touchassistant.service.AssistantTouchService
import com.calriza.touchassistant.widget.SeekBarCalriZa

import d.b_2
import d.e_2
import d.i_2

import g0.ForegroundServiceStarter

import java.util.ArrayDeque
import java.util.ArrayList

import o1.f_2
import o1.g_2
import o1.h_2

import t2.TaskCompleteListener

import ui.picker.AppPickerDialog
import b3.AssistantEntryRepository
import c3.JobServiceHelper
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

class MainActivity : e_2(), NavigationView.a_2, View.OnClickListener {

    public lateinit var colorPreview: CardView

    public lateinit var notificationIcon: ImageView

    public lateinit var notificationText: TextView

    public lateinit var appCountText: TextView

    public lateinit var drawerLayout: DrawerLayout

    public lateinit var drawerToggle: b_2

    public var deferredRestart: DeferredRestartTask? = null

    public var screenWidth: Int = 0

    public val handler: Handler = Handler()

    public var lastRestartTime: Long = 0L

    public var assistantHeight: Int = 291

    public var assistantVisibility: Int = 99

    // Restarts the assistant service when its size, columns or visibility change, at most about once a second
    val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            if (key.equals("assistantHeight", ignoreCase = true)
                || key.equals("assistantWidth", ignoreCase = true)
                || key.equals("assistatntFields", ignoreCase = true)
                || key.equals("assisantVisibility", ignoreCase = true)
            ) {
                // The column count is clamped to at least 1. The commit fires this listener again
                // with the value 1, which passes the check, so the clamp never recurses more than
                // once.
                if (key.equals("assistatntFields", ignoreCase = true) && sharedPreferences.getInt(key, 1) <= 0) {
                    sharedPreferences.edit().putInt(key, 1).commit()
                }
                // Restarts are throttled to one per 1010 ms. If the last restart was at t=5000 and
                // a change arrives at t=5500, 5000+1010 > 5500, so no immediate restart happens
                // and it falls through to the deferred path below.
                if (this@MainActivity.lastRestartTime + 1010L < System.currentTimeMillis()) {
                    this@MainActivity.lastRestartTime = System.currentTimeMillis()
                    startAssistantService()
                    return
                }
                // The deferred task is created lazily on the first throttled change and kept for
                // later bursts.
                if (this@MainActivity.deferredRestart == null) {
                    this@MainActivity.deferredRestart = DeferredRestartTask(this@MainActivity)
                }
                // Removing the pending callback before reposting coalesces a burst of changes.
                // Only the last one inside a 1010 ms window triggers the deferred restart, and one
                // task instance is reused for every burst.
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
            // From API 26, starting a service from the background requires a foreground-service
            // start. Older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= 26) {
                ForegroundServiceStarter.startForegroundService(AppTouchAssistant.context, intent)
            } else {
                AppTouchAssistant.context.startService(intent)
            }
        }
    }

    public override fun onClick(view: View) {
        // Every click first checks the overlay permission, so the prompt reappears until it is
        // granted, whichever card was tapped.
        this.checkOverlayPermission()
        when (view.id) {
            R.id.cardViewChooseApps -> {
                val appPickerDialog = AppPickerDialog()
                val fragmentManager: y_2 = q.a.e
                val name = AppPickerDialog::class.java.name
                // Show the picker as a dialog fragment
                appPickerDialog.f0 = false
                appPickerDialog.g0_3 = true
                val transaction = androidx.fragment.app.a_2(fragmentManager)
                transaction.e(0, appPickerDialog, name, 1)
                transaction.d(false)
                appPickerDialog.dismissListener = object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialogInterface: DialogInterface?) {
                        val size = AssistantEntryRepository.getSelectedApps().size
                        // The label changes with the count: 0 shows a prompt in the accent color,
                        // 1 is singular, and any other count is plural.
                        this@MainActivity.appCountText.text = "$size apps selected"
                        if (size == 0) {
                            this@MainActivity.appCountText.text = "please select apps"
                            this@MainActivity.appCountText.setTextColor(this@MainActivity.resources.getColor(R.color.colorAccent))
                        }
                        if (size == 1) {
                            this@MainActivity.appCountText.text = "$size app selected"
                        }
                        // The "previewOnly" action asks the app service for a preview after the
                        // selection changes. It is started as a foreground service on API 26 and
                        // later, as elsewhere.
                        val intent = Intent(this@MainActivity, AppAssistantService::class.java)
                        intent.action = "previewOnly"
                        if (Build.VERSION.SDK_INT >= 26) {
                            this@MainActivity.startForegroundService(intent)
                        } else {
                            this@MainActivity.startService(intent)
                        }
                    }
                }
            }
            R.id.cardViewColor -> {
                val dialogtitle = getString(R.string.material_dialog_title)
                val btnplus = getString(R.string.material_dialog_positive_button)
                val btnminus = getString(R.string.material_dialog_negative_button)
                val colorShape = ColorPickerShape.SQAURE
                // The saved color falls back to colorPrimaryDark when none is stored, and it is
                // handed to the dialog as a string.
                val colorHex = k.r(AppTouchAssistant.preferences.getInt("assistantColor", x.a_2.c.a(this, R.color.colorPrimaryDark)))

                val buttonListener = object : ColorSelectedListener {
                    override fun a(tag: String?, selectedColor: Int) {
                        // commit writes synchronously, so the preview read on the next line sees
                        // the new color.
                        AppTouchAssistant.preferences.edit().putInt("assistantColor", selectedColor).commit()
                        this@MainActivity.colorPreview.setCardBackgroundColor(AppTouchAssistant.preferences.getInt("assistantColor", x.a_2.c.a(this@MainActivity, R.color.white)))
                        // The service is stopped before it is started again so that it rebuilds
                        // with the newly saved color. A plain start on a running service would not
                        // recreate it.
                        this@MainActivity.stopService(Intent(this@MainActivity, AssistantTouchService::class.java))
                        startAssistantService()
                    }
                }

                val dialog = ColorPickerDialog(
                    this,
                    "Choose color",
                    btnplus,
                    btnminus,
                    buttonListener,
                    colorHex,
                    colorShape
                )

                val builder = androidx.appcompat.app.b_2.a_2(this)
                builder.a.apply {
                    this.e = "Choose color"
                    this.j = btnminus
                    this.k = null
                }
                val layoutInflater = LayoutInflater.from(this)
                val alertDialogLayout = layoutInflater.inflate(R.layout.dialog_color_picker, null)
                builder.a.p = alertDialogLayout
                val colorPickerView = alertDialogLayout.findViewById<ColorPickerView>(R.id.colorPicker)
                val colorPreview = alertDialogLayout.findViewById<MaterialCardView>(R.id.colorView)
                val rvRecentColors = alertDialogLayout.findViewById<RecyclerView>(R.id.recentColorsRV)

                // Start from the saved color, or grey when there is none
                var initialColor: Int
                if (!s3.c.U(colorHex)) {
                    initialColor = Color.parseColor(colorHex)
                } else {
                    initialColor = x.a_2.c.a(this, R.color.grey_500)
                }
                colorPreview.setCardBackgroundColor(initialColor)
                colorPickerView.setColor(initialColor)
                colorPickerView.setColorListener(ColorChangeListener(colorPreview))

                val recentColorStore = RecentColorsStore(this)
                val recentColors = recentColorStore.a()

                val recentColorAdapter = RecentColorsAdapter(recentColors)
                recentColorAdapter.d = colorShape
                val recentColorBinder = RecentColorBinder(colorPickerView, colorPreview)
                recentColorAdapter.e = recentColorBinder

                val flexboxLayoutManager = FlexboxLayoutManager(this)
                rvRecentColors.layoutManager = flexboxLayoutManager
                rvRecentColors.adapter = recentColorAdapter

                val onClickListener = ColorDialogButtonListener(colorPickerView, dialog, recentColorStore)
                builder.a.apply {
                    this.h = btnplus
                    this.i = onClickListener
                }
                val alertDialog = builder.a()
                alertDialog.show()

                // Tint the dialog buttons once they exist
                val positiveButtonTextColor = x.a_2.c.a(alertDialog.context, R.color.positiveButtonTextColor)
                // The buttons exist only after show(), which is why they are tinted here and not
                // on the builder.
                alertDialog.f.k_2?.setTextColor(positiveButtonTextColor)
                val negativeButtonTextColor = x.a_2.c.a(alertDialog.context, R.color.negativeButtonTextColor)
                alertDialog.f.o?.setTextColor(negativeButtonTextColor)
            }
            R.id.cardViewCreateShortcut -> {
                val builder = androidx.appcompat.app.b_2.a_2(this)
                builder.a.apply {
                    c = R.mipmap.ic_launcher
                    e = "Location on screen"
                    m = applicationContext.resources.getStringArray(R.array.slider_control_location_array)
                    // Location index 7 is the default when no location is saved.
                    r = AppTouchAssistant.preferences.getInt("assisantLocation", 7)
                    o = ShortcutLocationPicker()
                    q = true
                    h = "Save"
                    i = ShortcutSaveListener(this@MainActivity)
                }
                builder.a().show()
            }
            R.id.cardViewRateUs -> {
                val appPackageName = packageName
                try {
                    // Opens the store app first. On devices without an app that handles market:
                    // links, the web store page is the fallback.
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
            R.id.cardViewStartNotification -> {
                val started = AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)
                // Flips the saved start flag. updateStartButton then starts or stops the service
                // to match it.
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
        this.drawerToggle = b_2(this, drawerLayout)
        // Register the toggle as a drawer listener
        if (this.drawerLayout.u == null) {
            this.drawerLayout.u = ArrayList()
        }
        this.drawerLayout.u.add(this.drawerToggle)

        // Sync the toggle indicator with the drawer's current state
        val toggle = this.drawerToggle
        val toggleDrawerLayout = toggle.b
        // 8388611 is the START gravity value, so this looks up the start-edge drawer. The
        // indicator is set fully open (1.0) or closed (0.0) to match it.
        val startDrawer = toggleDrawerLayout.e(8388611)
        toggle.e(if (startDrawer != null && DrawerLayout.n(startDrawer)) 1.0f else 0.0f)
        val startDrawerAfter = toggleDrawerLayout.e(8388611)
        val descriptionRes = if (startDrawerAfter != null && DrawerLayout.n(startDrawerAfter)) toggle.e else toggle.d_4
        val warnedHomeAsUp = toggle.f
        val toggleDelegate = toggle.a
        // This warning is logged at most once per toggle, because the flag is set right after the
        // first time.
        if (!warnedHomeAsUp && !toggleDelegate.a()) {
            Log.w(
                "ActionBarDrawerToggle",
                "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);"
            )
            toggle.f = true
        }
        toggleDelegate.b(toggle.c_3, descriptionRes)

        // Show the home-as-up button in the action bar
        val delegate = r() as i_2
        delegate.N()
        val actionBar = delegate.p
        val displayOptions = actionBar.e.o()
        actionBar.h = true
        // -5 is every bit except 4. The expression clears the home-as-up display bit and then sets
        // it, leaving all other display options unchanged.
        actionBar.e.m((displayOptions and -5) or 4)
        findViewById<NavigationView>(R.id.navigationMenu).setNavigationItemSelectedListener(this)

        // The saved height overrides the field's initial 291 and defaults to 300 when unset. The
        // same holds for visibility, which defaults to 100.
        this.assistantHeight = AppTouchAssistant.preferences.getInt("assistantHeight", 300)
        AppTouchAssistant.preferences.getInt("assistantWidth", 10)
        this.assistantVisibility = AppTouchAssistant.preferences.getInt("assisantVisibility", 100)
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        screenWidth = point.x
        colorPreview = findViewById(R.id.imgViewColorPreview)

        findViewById<SeekBarCalriZa>(R.id.seekBarViewWidth)
            .setup(10, 60, 1, "assistantWidth")

        // The height slider's maximum is the screen width in pixels, taken from the default
        // display above.
        findViewById<SeekBarCalriZa>(R.id.seekBarViewHeight)
            .setup(this.assistantHeight, screenWidth, 4, "assistantHeight")

        findViewById<SeekBarCalriZa>(R.id.seekBarViewVisibility)
            .setup(this.assistantVisibility, 100, 2, "assisantVisibility")

        // Columns default to 1. The listener clamps any saved value at or below 0 back to 1.
        val columns = AppTouchAssistant.preferences.getInt("assistatntFields", 1)

        findViewById<SeekBarCalriZa>(R.id.seekBarViewColumns)
            .setup(columns, 10, 1, "assistatntFields")
        findViewById<View>(R.id.cardViewMoreApps).setOnClickListener(this)
        findViewById<View>(R.id.cardViewRateUs).setOnClickListener(this)
        findViewById<View>(R.id.cardViewColor).setOnClickListener(this)
        appCountText = findViewById(R.id.txtViewAppCount)
        this.notificationIcon = findViewById<ImageView>(R.id.imgViewStartNotification)
        this.notificationText = findViewById<TextView>(R.id.txtViewStartNotification)
        findViewById<View>(R.id.cardViewStartNotification).setOnClickListener(this)
        findViewById<View>(R.id.cardViewChooseApps).setOnClickListener(this)
        findViewById<View>(R.id.cardViewCreateShortcut).setOnClickListener(this)

        y2.a_2(this)
        // An empty broadcast intent with FLAG_IMMUTABLE. Apps targeting Android 12 and later must
        // state mutability on every PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val taskResult = x2.b_2(pendingIntent, false)
        // Complete the task with its result and attach the completion listener
        val task = h_2<Any>()
        // The result and the completed flag are written under the task's lock, so a reader holding
        // that lock never sees the flag without the result.
        synchronized(task.a) {
            task.a()
            task.c = true
            task.d = taskResult
        }
        task.b.a(task)
        val completeListener = TaskCompleteListener(this)
        val executor: g_2 = o1.b_2.a
        val listenerQueue: f_2 = task.b
        val queuedListener = o1.d_2(executor, completeListener)
        // The listener queue is created lazily under its own lock before the listener is enqueued.
        synchronized(listenerQueue.a) {
            if (listenerQueue.b == null) {
                listenerQueue.b = ArrayDeque()
            }
            listenerQueue.b.add(queuedListener)
        }
        // The task was already completed above. Re-checking under the lock and draining the queue
        // again makes sure the listener added after completion still runs.
        val isComplete = synchronized(task.a) {
            task.c
        }
        if (isComplete) {
            task.b.a(task)
        }

        JobServiceHelper.initialize(applicationContext)
        val context = applicationContext
        val systemService = context.getSystemService("jobscheduler")
        val jobScheduler = (systemService as JobScheduler)
        val builder = JobInfo.Builder(1, ComponentName(context, ServiceScheduler::class.java))
        // The period is in milliseconds. 86,300,022 ms is about 23 h 58 min, just under a day.
        builder.setPeriodic(86300022)
        builder.setPersisted(true)
        val build = builder.build()
        // Cancelling job id 1 before scheduling replaces any job left by an earlier launch instead
        // of stacking a second one. The job is persisted, so it survives reboots.
        jobScheduler.cancel(build.id)
        jobScheduler.schedule(build)

        this.checkOverlayPermission()
        this.updateStartButton()
        // On launch the service state follows the saved start flag, whatever state was left from
        // before.
        if (AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
            startAssistantService()
        } else {
            stopService(Intent(this, AssistantTouchService::class.java))
        }
        val size = AssistantEntryRepository.getSelectedApps().size
        appCountText.text = "$size apps selected"
        if (size == 0) {
            appCountText.text = "please select apps"
            appCountText.setTextColor(resources.getColor(R.color.colorAccent))
        }
        if (size == 1) {
            appCountText.text = "$size app selected"
        }

        colorPreview.setCardBackgroundColor(AppTouchAssistant.preferences.getInt("assistantColor", x.a_2.c.a(this, R.color.colorPrimaryDark)))
        // The preference listener is registered last, after the sliders are set up, so their
        // initial setup does not pass through this listener to trigger restarts.
        AppTouchAssistant.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // The home button toggles the drawer
        val handled: Boolean
        // A null item, or any item that is not home, falls through to the superclass.
        if (menuItem != null && menuItem.itemId == android.R.id.home) {
            this.drawerToggle.f()
            handled = true
        } else {
            handled = false
        }
        return if (handled) true else super.onOptionsItemSelected(menuItem)
    }

    fun checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            val builder = androidx.appcompat.app.b_2.a_2(this)
            val str = "System overlay permission require to lock the screen touch, Press Yes and On next screen, please enable System Overlay permission for " + getString(R.string.app_name)
            builder.a.apply {
                g = str
                e = "Permission"
                c = R.mipmap.ic_launcher
                h = a.getText(android.R.string.yes)
                i = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Request code 5543 marks the return from the system overlay-permission
                        // screen for this app's package.
                        startActivityForResult(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:$packageName")), 5543)
                    }
                }
            }
            builder.a().show()
        }
    }

    /**
     * The label shows the action a tap would take: "Start" while stopped, "Stop" while running.
     * Each branch then brings the service in line with the saved flag.
     */
    public fun updateStartButton() {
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
        notificationIcon.setImageResource(R.drawable.icn_notification_off)
        notificationText.text = "Stop Touch Assistant"
        if (AppTouchAssistant.preferences.getBoolean("assistantMainStart", false)) {
            startAssistantService()
        } else {
            stopService(Intent(this, AssistantTouchService::class.java))
        }
    }
}

/*
 * Screen for editing a fan curve of temperature against fan speed and watching it act live. Edits
 * in the curve view arrive through onPointsChanged, which hands the points to the FanController
 * singleton and then applies the fan mode. The fan mode is only applied when fan mode 4 is
 * selected; in any other mode a toast asks for the custom preset. While resumed, the activity is
 * the controller's listener, and onSmartAction readings update the temperature labels and the
 * marker on the curve. onPause pushes the stored curve back in, drops the listener and stops any
 * running CPU or GPU stress service, and onResume reapplies the edited points.
 */
package com.ro.settings.activity.fan

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.fan.FanController
import app.tweaks.Prefs
import app.tweaks.ToastUtils
import config.SettingKeys
import com.google.gson.Gson
import com.ro.settings.R
import com.ro.settings.activity.SettingsActivityBase
import com.ro.settings.activity.test.CpuStressService
import com.ro.settings.activity.test.GPUStressService

class FanTempControlCurveConfigActivity : SettingsActivityBase(), FanController.FanBase.SmartActionListener,
    FanTempControlCurveView.OnPointsChangedListener {
    /**
     * Curve view points captured in onPause. They stay null until the first pause, so the first
     * onResume falls back to applyFanMode alone.
     */
    private var savedPoints: List<FanTempControlCurveView.FanPoint>? = null
    private lateinit var fanTempControlCurveView: FanTempControlCurveView
    private lateinit var unitSwitch: SwitchCompat
    private lateinit var cpuTempTv: TextView
    private lateinit var gpuTempTv: TextView
    private lateinit var fanSpeedTv: TextView
    private lateinit var thermalManagementZoneRg: RadioGroup

    override fun getLayoutResId(): Int = R.layout.activity_fan_temperature_control_curve_configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fanTempControlCurveView = findViewById(R.id.fanCurveView)
        fanTempControlCurveView.fanTempControlCurveViewListener = this

        unitSwitch = findViewById(R.id.unitSwitch)
        cpuTempTv = findViewById(R.id.cpu_temp_tv)
        gpuTempTv = findViewById(R.id.gpu_temp_tv)
        fanSpeedTv = findViewById(R.id.fan_speed_tv)
        thermalManagementZoneRg = findViewById(R.id.thermal_regin_select_rg)

        // The listener is attached before the initial check below, so that check stores the zone
        // again and calls applyFanMode whenever it changes the selection.
        thermalManagementZoneRg.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_cpu) {
                SettingKeys.THERMAL_ZONE.set("CPU"); applyFanMode()
            } else {
                SettingKeys.THERMAL_ZONE.set("GPU"); applyFanMode()
            }
        }
        if (SettingKeys.THERMAL_ZONE.get() == "CPU") thermalManagementZoneRg.check(R.id.rb_cpu)
        else thermalManagementZoneRg.check(R.id.rb_gpu)

        // Button tag: 0 = stress test idle, 1 = stress test running
        val startCpuButton: Button = findViewById(R.id.btn_start_cpu)
        startCpuButton.setVisibility(View.VISIBLE)
        startCpuButton.setTag(0)
        startCpuButton.setAllCaps(false)
        // Keeps the original text colour so the stop branch can undo the red set while running.
        var tempCpuColor: ColorStateList? = startCpuButton.getTextColors()
        // Tag 0 starts the service and turns the text red; any other tag runs the stop branch.
        // onPause also uses the stop branch, through performClick, to end a running test.
        startCpuButton.setOnClickListener(View.OnClickListener {
            if (startCpuButton.getTag() == 0) {
                startCpuButton.setTag(1)
                tempCpuColor = startCpuButton.getTextColors()
                startCpuButton.setTextColor(Color.RED)
                val intent = Intent(this, CpuStressService::class.java)
                // startForegroundService exists only from API 26 (O); older releases fall back to
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
                return@OnClickListener
            }
            startCpuButton.setTag(0)
            startCpuButton.setTextColor(tempCpuColor)
            stopService(Intent(this, CpuStressService::class.java))
        })
        // Kept in a field so onPause can read the tag and stop a running test.
        cpuStressButton = startCpuButton

        gpuStressButton = findViewById(R.id.btn_start_gpu)
        gpuStressButton.setVisibility(View.VISIBLE)
        gpuStressButton.setTag(0)
        gpuStressButton.setAllCaps(false)
        // Same start/stop toggle as the CPU button, driving GPUStressService instead.
        var tempGpuColor: ColorStateList? = gpuStressButton.getTextColors()
        gpuStressButton.setOnClickListener(View.OnClickListener {
            if (gpuStressButton.getTag() == 0) {
                gpuStressButton.setTag(1)
                tempGpuColor = gpuStressButton.getTextColors()
                gpuStressButton.setTextColor(Color.RED)
                val intent = Intent(this, GPUStressService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
                return@OnClickListener
            }
            gpuStressButton.setTag(0)
            gpuStressButton.setTextColor(tempGpuColor)
            stopService(Intent(this, GPUStressService::class.java))
        })

        findViewById<Button>(R.id.btn_apply).apply {
            isAllCaps = false
            setOnClickListener { saveCurvePoints() }
        }
        findViewById<Button>(R.id.btn_reset).apply {
            isAllCaps = false
            setOnClickListener { resetToDefault() }
        }

        // Runs before the unit switch listener is attached, so restoring isChecked here neither
        // writes the unit nor calls applyFanMode.
        loadCurveState()
        unitSwitch.setOnCheckedChangeListener { _, isChecked ->
            fanTempControlCurveView.setTemperatureUnit(!isChecked)
            saveUnitSetting()
        }
    }

    private lateinit var gpuStressButton: Button
    override fun onPause() {
        super.onPause()
        // Keep the edited curve so onResume can reapply it, then push the saved curve so the fan
        // does not run on an unsaved edit while the screen is away.
        savedPoints = fanTempControlCurveView.getPoints()
        onPointsChanged(FanTempControlCurveView.getLocalTempFanSpeedConfiguration())
        // Clears the listener only while it is still this activity, leaving any other registrant
        // in place.
        if (FanController.getInstance().listener == this) {
            FanController.getInstance().listener = null
        }
        if (cpuStressButton.getTag() != 0) {
            cpuStressButton.performClick()
        }
        if (gpuStressButton.getTag() != 0) {
            gpuStressButton.performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        FanController.getInstance().listener = this
        // Reapplies the points captured in onPause; before any pause it only applies the fan mode.
        savedPoints?.let {
            onPointsChanged(it)
        } ?: applyFanMode()
    }


    private fun loadCurveState() {
        // Celsius is assumed when no unit has been stored.
        val isCelsius = Prefs.getBoolean("fan_temperature_control_curve_unit", true)
        unitSwitch.isChecked = isCelsius
        fanTempControlCurveView.setTemperatureUnit(!isCelsius)
        fanTempControlCurveView.setPoints(getSavedOrDefaultPoints())
    }

    // The saved points, or the defaults where none are saved.
    private fun getSavedOrDefaultPoints(): List<FanTempControlCurveView.FanPoint> {
        return FanTempControlCurveView.getLocalTempFanSpeedConfiguration()
    }

    private fun saveCurvePoints() {
        // The curve is stored as Gson JSON under the points key. The controller then gets the list
        // returned by getLocalTempFanSpeedConfiguration, not the view's list directly.
        Prefs.putString("fan_temp_control_curve_point_key", Gson().toJson(fanTempControlCurveView.getPoints()))
        ToastUtils.showText(getString(R.string.notify_fan_temperature_control_curve_apply_success))
        FanController.getInstance().setCurveConfig(FanTempControlCurveView.getLocalTempFanSpeedConfiguration())
        applyFanMode()
    }

    private fun saveUnitSetting() {
        Prefs.putBoolean("fan_temperature_control_curve_unit", unitSwitch.isChecked)
        applyFanMode()
    }

    private fun applyFanMode() {
        // Fan mode 4 is the only mode in which curve changes reach the fan, via setLevel(4, null).
        // In any other mode every call shows the toast instead, including the calls made from
        // onCreate, onResume and onPause.
        if (SettingKeys.FAN_MODE.get() == 4) {
            FanController.getInstance().setLevel(4, null)
        } else {
            ToastUtils.showText(getString(R.string.notify_fan_temperature_control_need_select_custom_preset))
        }
    }

    private fun resetToDefault() {
        Prefs.putBoolean("fan_temperature_control_curve_unit", true)
        // Setting isChecked fires the unit listener only when the switch was unchecked; that
        // listener then stores the unit again and calls applyFanMode.
        unitSwitch.isChecked = true
        // Clearing the stored JSON makes getSavedOrDefaultPoints return the default points.
        Prefs.putString("fan_temp_control_curve_point_key", null)
        val points = getSavedOrDefaultPoints()
        fanTempControlCurveView.setPoints(points)
        ToastUtils.showText(getString(R.string.notify_fan_temperature_control_curve_reset_default))
        FanController.getInstance().setCurveConfig(points)
        applyFanMode()
    }

    override fun onPointsChanged(points: List<FanTempControlCurveView.FanPoint>) {
        // Every edit goes to the controller at once, before Apply stores it; the Apply button only
        // makes it persist.
        FanController.getInstance().setCurveConfig(points)
        applyFanMode()
    }

    private lateinit var cpuStressButton: Button
    @SuppressLint("SetTextI18n")
    override fun onSmartAction(cpuTemp: Int, gpuTemp: Int, duty: Int, fanSpeed: Int) {
        // post runs the label update on the curve view's UI thread, whatever thread the controller
        // calls from.
        fanTempControlCurveView.post {
            updateTempLabels(cpuTemp, gpuTemp, fanSpeed, duty)
        }
    }

    private fun updateTempLabels(cpuTemp: Int, gpuTemp: Int, fanSpeed: Int, duty: Int) {
        if (unitSwitch.isChecked) {
            cpuTempTv.text = "${getString(R.string.fan_cpu_temp)}: ${cpuTemp} ℃"
            gpuTempTv.text = "${getString(R.string.fan_gpu_temp)}: ${gpuTemp} ℃"
        } else {
            // With the switch unchecked the readings, which arrive in Celsius, are converted with
            // the view's toFahrenheit before display.
            cpuTempTv.text = "${getString(R.string.fan_cpu_temp)}: ${fanTempControlCurveView.toFahrenheit(cpuTemp)} ℉"
            gpuTempTv.text = "${getString(R.string.fan_gpu_temp)}: ${fanTempControlCurveView.toFahrenheit(gpuTemp)} ℉"
        }
        // For example, fanSpeed 45 and duty 120 show as ": 45%(120)".
        fanSpeedTv.text = "${getString(R.string.fan_current_speed)}: ${fanSpeed}%($duty)"
        // The marker on the curve follows the selected zone's temperature. For example, zone GPU
        // with gpuTemp 70 and fanSpeed 45 places it at Point(70, 45).
        if (SettingKeys.THERMAL_ZONE.get() == "CPU") {
            fanTempControlCurveView.setCurrentPoint(Point(cpuTemp, fanSpeed))
        } else {
            fanTempControlCurveView.setCurrentPoint(Point(gpuTemp, fanSpeed))
        }
    }
}

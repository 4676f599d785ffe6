/*
 * Edits the two mouse-related joystick entries of the stored gamepad configuration: a pointer
 * joystick with a side, one sensitivity and a mouse mode, and a touchscreen-move joystick with a
 * side and separate X and Y sensitivities. initViews wires the controls, loads the configuration
 * from GamepadConfigStore and copies it into them with loadConfig. onCheckedChanged keeps the two
 * side groups on opposite sides. Reset copies a StandardGamepadToMouseConfig into the controls
 * without storing it; save writes the controls back into the loaded configuration, stores it and
 * closes the screen.
 */
package com.ro.settings.activity;

import gamepad.GamepadConfigStore;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.base.config.JoystickConfig;
import com.ro.mapping.base.type.JoystickType;
import com.ro.mapping.editor2.widget.SensitivitySeekBar;
import com.ro.mapping.sdk.config.StandardGamepadToMouseConfig;

/**
 * 游戏手柄鼠标设置界面
 */
public class CursorModeSettingsActivity extends SettingsActivityBase implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Loaded once in initViews and changed in place by saveConfig; reset never replaces it, so
     * only the controls change until save.
     */
    private GamepadConfig gamepadConfig;
    private Handler handler = new Handler();
    private boolean leftJoystickSelected;
    private boolean touchscreenLeftSelected;
    private RadioGroup joystickSideGroup;
    private SensitivitySeekBar pointerSensitivity;
    private RadioGroup mouseModeGroup;
    private RadioGroup maxOffsetGroup;
    private RadioGroup touchscreenSideGroup;
    private SensitivitySeekBar touchscreenSensitivityX;
    private SensitivitySeekBar touchscreenSensitivityY;
    private Button resetButton;
    private Button saveButton;

    private void initViews() {
        joystickSideGroup = findViewById(2131296668);
        maxOffsetGroup = findViewById(2131296671);
        mouseModeGroup = findViewById(2131296669);
        pointerSensitivity = findViewById(2131296745);
        joystickSideGroup.setOnCheckedChangeListener(this);
        maxOffsetGroup.setOnCheckedChangeListener(this);
        mouseModeGroup.setOnCheckedChangeListener(this);
        touchscreenSideGroup = findViewById(2131296672);
        touchscreenSensitivityX = findViewById(2131296695);
        touchscreenSensitivityY = findViewById(2131296696);
        resetButton = findViewById(2131296359);
        saveButton = findViewById(2131296360);
        // Both groups are hidden, but saveConfig still reads their checked buttons, so loadConfig
        // must keep them in step with the stored mode.
        maxOffsetGroup.setVisibility(View.GONE);
        mouseModeGroup.setVisibility(View.GONE);

        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        touchscreenSideGroup.setOnCheckedChangeListener(this);

        // Listeners are attached before loadConfig checks buttons, so loading also runs
        // onCheckedChanged. If both entries name the left side, the pointer load forces the
        // touchscreen to 2131296652, then the touchscreen load checks 2131296651 and forces the
        // pointer to 2131296639, so the later entry wins.
        gamepadConfig = GamepadConfigStore.load();
        loadConfig(gamepadConfig);
    }

    /* 保存配置 */
    public void saveConfig() {
        // Only the two mouse entries are changed; other joystick entries are stored as loaded.
        for (JoystickConfig jc : gamepadConfig.joystickConfigs) {
            if (jc.type == JoystickType.ST_MOUSE_POINTER) {
                jc.setSensitivity(pointerSensitivity.getSensitivity(), pointerSensitivity.getSensitivity());
                // Any button other than 2131296638, including none checked, saves as the right
                // side.
                jc.name = (joystickSideGroup.getCheckedRadioButtonId() == 2131296638 ? "LEFT_JOYSTICK" : "RIGHT_JOYSTICK");

                // The mode button sets a base of 1, 2 or 3, then the offset button adds a multiple
                // of 10000; for example, mode button 2131296643 with offset button 2131296647
                // stores 20002.
                int radioId = mouseModeGroup.getCheckedRadioButtonId();
                if (radioId == 2131296645) {
                    jc.mouseMode = 1;
                } else if (radioId == 2131296643) {
                    jc.mouseMode = 2;
                } else if (radioId == 2131296641) {
                    jc.mouseMode = 3;
                }

                // loadConfig maps offset 2 to 2131296647 and 3 to 2131296646, matching the 20000
                // and 30000 added here.
                radioId = maxOffsetGroup.getCheckedRadioButtonId();
                if (radioId == 2131296649) {
                    jc.mouseMode += 0;
                } else if (radioId == 2131296648) {
                    jc.mouseMode += 10000;
                } else if (radioId == 2131296646) {
                    jc.mouseMode += 30000;
                } else if (radioId == 2131296647) {
                    jc.mouseMode += 20000;
                }
            } else if (jc.type == JoystickType.ST_MOUSE_MOVE_TOUCHSCREEN) {
                jc.name = (touchscreenSideGroup.getCheckedRadioButtonId() == 2131296651 ? "LEFT_JOYSTICK" : "RIGHT_JOYSTICK");
                jc.setSensitivity(touchscreenSensitivityX.getSensitivity(), touchscreenSensitivityY.getSensitivity());
            }
        }

        GamepadConfigStore.save(this, this.gamepadConfig, true);
    }

    /* 在界面上加载配置 */
    public void loadConfig(GamepadConfig config) {
        // Only sets controls; a mode or offset matching no branch leaves that group's previous
        // selection in place.
        for (JoystickConfig jc : config.joystickConfigs) {
            if (jc.type == JoystickType.ST_MOUSE_POINTER) {
                leftJoystickSelected = jc.name.equals("LEFT_JOYSTICK");
                joystickSideGroup.check(leftJoystickSelected ? 2131296638 : 2131296639);
                pointerSensitivity.setSensitivity(jc.sensitivityX());

                int mouseMode = jc.mouseMode();
                if (mouseMode == 1) {
                    mouseModeGroup.check(2131296645);
                } else if (mouseMode == 2) {
                    mouseModeGroup.check(2131296643);
                } else if (mouseMode == 3) {
                    mouseModeGroup.check(2131296641);
                }

                int maxOffset = jc.mouseModeMaxOffset();
                if (maxOffset == 0) {
                    maxOffsetGroup.check(2131296649);
                } else if (maxOffset == 1) {
                    maxOffsetGroup.check(2131296648);
                } else if (maxOffset == 2) {
                    maxOffsetGroup.check(2131296647);
                } else if (maxOffset == 3) {
                    maxOffsetGroup.check(2131296646);
                }
            } else if (jc.type == JoystickType.ST_MOUSE_MOVE_TOUCHSCREEN) {
                touchscreenLeftSelected = jc.name.equals("LEFT_JOYSTICK");
                touchscreenSideGroup.check(touchscreenLeftSelected ? 2131296651 : 2131296652);
                touchscreenSensitivityX.setSensitivity(jc.sensitivityX());
                touchscreenSensitivityY.setSensitivity(jc.sensitivityY());
            }
        }
    }

    /**
     * The other group's listener is detached while it is checked, so the forced change does not
     * call back here and bounce between groups. For example, choosing 2131296638 for the pointer
     * checks 2131296652 on the touchscreen group. Changes in the hidden groups match no branch and
     * do nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 指针摇杆与触屏摇杆始终位于相反的一侧
        if (group.getCheckedRadioButtonId() == 2131296638) {
            touchscreenSideGroup.setOnCheckedChangeListener(null);
            touchscreenSideGroup.check(2131296652);
            touchscreenSideGroup.setOnCheckedChangeListener(this);
        } else if (group.getCheckedRadioButtonId() == 2131296639) {
            touchscreenSideGroup.setOnCheckedChangeListener(null);
            touchscreenSideGroup.check(2131296651);
            touchscreenSideGroup.setOnCheckedChangeListener(this);
        } else if (group.getCheckedRadioButtonId() == 2131296651) {
            joystickSideGroup.setOnCheckedChangeListener(null);
            joystickSideGroup.check(2131296639);
            joystickSideGroup.setOnCheckedChangeListener(this);
        } else if (group.getCheckedRadioButtonId() == 2131296652) {
            joystickSideGroup.setOnCheckedChangeListener(null);
            joystickSideGroup.check(2131296638);
            joystickSideGroup.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            // Reset only refills the controls from the standard config; nothing is stored until
            // save.
            loadConfig(new StandardGamepadToMouseConfig());
        } else if (v == saveButton) {
            saveConfig();
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return 2131492986;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}

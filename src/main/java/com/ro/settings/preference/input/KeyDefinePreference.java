/*
 * A dialog editor that remaps four buttons (SELECT, START, HOME, BACK) to one of seven key codes.
 * Three static lists are linked by index: keyLabels names both the buttons and the choices,
 * keyCodes holds the code for each choice, and keyMappings holds the setting for each remappable
 * button. A radio row picks which button is being edited (selectedIndex), and the list below shows
 * the choices with that button's current code marked. Tapping a choice stores its code, refreshes
 * the key map and redraws the list. The row is visible only when key remapping is available.
 */
package com.ro.settings.preference.input;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import config.KeyMapping;
import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

import java.util.ArrayList;
import java.util.List;

import display.DisplayUtils;
import keymap.KeyMapRefresher;
import androidx.core.content.res.ResourcesCompat;

public class KeyDefinePreference extends BasePreference  {

    private Context context;
    /**
     * Index into keyMappings of the button being edited. It is set from the checked radio row and
     * ranges from 0 to 3.
     */
    private int selectedIndex = 0;
    private RadioGroup radioGroup;
    KeyListAdapter listAdapter;

    ListView listView=null;
    /**
     * keyLabels and keyCodes must keep the same length and order, because list position i shows
     * keyLabels[i] and stores keyCodes[i].
     */
    private static List<String> keyLabels = new ArrayList<>();
    private static List<Integer> keyCodes = new ArrayList<>();
    /**
     * Holds four entries that match the first four labels, so selectedIndex must stay below 4.
     */
    private static List<KeyMapping.IntSetting> keyMappings = new ArrayList<>();

    static {
        keyLabels.add("SELECT");
        keyLabels.add("START");
        keyLabels.add("HOME");
        keyLabels.add("BACK");
        keyLabels.add("Mode");
        keyLabels.add("APP_SWITCH");
        keyLabels.add("None");

        // Order matches keyLabels position for position; e.g. position 6, labelled None, stores 0.
        keyCodes.add(314);
        keyCodes.add(315);
        keyCodes.add(102);
        keyCodes.add(158);
        keyCodes.add(316);
        keyCodes.add(580);
        keyCodes.add(0);

        keyMappings.add(SettingKeys.selectKey);
        keyMappings.add(SettingKeys.startKey);
        keyMappings.add(SettingKeys.homeKey);
        keyMappings.add(SettingKeys.backKey);
    }

    public KeyDefinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setVisible(DisplayUtils.isKeyRemapAvailable());
    }


    private void addKeyRadio(String label) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        RadioButton radioButton = new RadioButton(context);

        // Passing 0 removes the radio indicator, so the row shows only its text over the bg_radio
        // background.
        radioButton.setButtonDrawable(0);
        radioButton.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.bg_radio,null));
        int padding = DisplayUtils.dpToPx(14.0F);
        radioButton.setPaddingRelative(padding,padding,padding,padding);
        radioButton.setText(label);
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        radioButton.setTextColor(context.getColor(R.color.key_define_item));

        radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onKeyRadioChecked(radioButton, compoundButton, isChecked);
        });
        // The label is stored as the tag so onKeyRadioChecked can map the checked row back to its
        // position in keyLabels.
        radioButton.setTag(label);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );

        radioGroup.addView(radioButton, params);
    }

    /**
     * Recolors the row on every check change, black when checked. Only a newly checked row updates
     * the selection: e.g. checking BACK gives selectedIndex 3, and the list is redrawn to mark
     * BACK's current code.
     */
    private void onKeyRadioChecked(RadioButton radioButton, CompoundButton compoundButton, boolean isChecked) {
        compoundButton.setTextColor(context.getColor(isChecked ? R.color.black : R.color.key_define_item));
        if (isChecked) {
            String tag = (String)radioButton.getTag();
            selectedIndex = keyLabels.indexOf(tag);
            this.listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * position indexes keyCodes while selectedIndex picks the setting. E.g. with HOME selected (2)
     * and Mode tapped (4), homeKey is set to keyCodes[4]. KeyMapRefresher.refresh runs after the
     * write, and then the list is redrawn so the mark moves.
     */
    private void onKeyItemClick(AdapterView<?> parent, View view, int position, long id) {
        keyMappings.get(selectedIndex).set(keyCodes.get(position));
        KeyMapRefresher.refresh();
        this.listAdapter.notifyDataSetChanged();
    }



    private void showKeyDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_key, null);
        radioGroup = dialogView.findViewById(R.id.radioGroup);

        // Only the first four labels become radio rows, one per entry in keyMappings. All seven
        // labels appear as list choices.
        for (String label : keyLabels.subList(0, 4)) {
            addKeyRadio(label);
        }

        listView =  dialogView.findViewById(R.id.listView);
        // listAdapter must exist before any radio row is checked, because onKeyRadioChecked calls
        // notifyDataSetChanged on it.
        listAdapter = new KeyListAdapter(this.context,R.layout.list_keycode_item, keyLabels);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onKeyItemClick(parent, view, position, id);
        });


        // 默认选中第一个
        RadioButton firstRadioButton = (RadioButton) radioGroup.getChildAt(0);
        // Checking the first row fires its listener, which sets selectedIndex to 0 and redraws the
        // list for SELECT.
        firstRadioButton.setChecked(true);
        firstRadioButton.requestFocus();


        // A new view tree, radio group and adapter are built on every click, so the fields always
        // refer to the most recently opened dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.key)

                .setView(dialogView).create();
        dialog.show();
    }




    @Override
    protected void onClick() {
        super.onClick();
        showKeyDialog(context);
    }

    class KeyListAdapter extends ArrayAdapter<String> {

        public KeyListAdapter(Context context, int resource, List<String> labels) {
            super(context, resource, labels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_keycode_item, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.keyName);
                holder.radioButton = convertView.findViewById(R.id.key_choice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row reads the current code of the selected button. indexOf returns -1 when the
            // stored code is not in keyCodes, and then every row is left unchecked.
            KeyMapping.IntSetting setting = keyMappings.get(selectedIndex);
            int keyValue = setting.get();
            int customKeyCodeIndex = keyCodes.indexOf(keyValue);

            holder.radioButton.setChecked(position == customKeyCodeIndex);
            holder.label.setText(keyLabels.get(position));
            return convertView;
        }


        private class ViewHolder {
            TextView label;
            RadioButton radioButton;
        }
    }



}

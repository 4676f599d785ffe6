package com.ro.settings.preference.advanced;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ro.settings.R;
import com.ro.settings.activity.RunScriptActivity;
import com.ro.settings.preference.base.BasePreference;

/**
 * A custom Preference that launches the RunScriptActivity when clicked.
 */
public class RunScriptPreference extends BasePreference {
  /**
   * Constructs a new RunScriptPreference with the given context and attributes.
   *
   * @param context The Context this is associated with.
   * @param attrs   The attributes of the XML tag that is inflating the preference.
   */
  public RunScriptPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTitle(R.string.run_script_title);
  }

  /**
   * Launches the RunScriptActivity when the preference is clicked.
   */
  @Override
  protected void onClick() {
    super.onClick();
    Context context = getContext();
    context.startActivity(new Intent(context, RunScriptActivity.class));
  }
}

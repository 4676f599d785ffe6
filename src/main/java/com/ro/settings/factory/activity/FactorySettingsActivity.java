/*
 * Lists the activities that answer the action external.intent.action.selected.active and starts
 * the one tapped. queryActivityLabels fills labels and selectedIntents in the same order, so a
 * list position maps directly to its intent. onCreate builds both before any click can arrive, and
 * onResume reports the screen through the ActivityHook track method.
 */
package com.ro.settings.factory.activity;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import hook.ActivityHook;

public class FactorySettingsActivity extends ListActivity implements ActivityHook {
    private Intent baseIntent;
    private List<Intent> selectedIntents;

    public FactorySettingsActivity() {
        baseIntent = new Intent("external.intent.action.selected.active");
    }

    public List<CharSequence> queryActivityLabels() {
        List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(baseIntent, 0);
        int size = infoList.size();
        List<CharSequence> labels = new ArrayList<>(size);
        // Rebuilt on every query and parallel to labels, so adapter position i is intent i.
        selectedIntents = new ArrayList<>(size);
        PackageManager manager = getPackageManager();

        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = infoList.get(i);
            labels.add(resolveInfo.loadLabel(manager));
            Intent intent = new Intent(baseIntent);
            // createRelative keeps a fully qualified class name as it is and adds the package only
            // to a name starting with a dot. The explicit component makes the tap reach exactly
            // that activity even when several match.
            ComponentName componentName = ComponentName.createRelative(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name
            );
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            selectedIntents.add(intent);
        }
        return labels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                queryActivityLabels()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the list that queryActivityLabels built in onCreate.
        startActivity(selectedIntents.get(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        track(this);
    }
}

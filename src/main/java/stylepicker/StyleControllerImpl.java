package stylepicker;

import android.app.AlertDialog;
import android.content.Context;

import com.ro.settings.R;

import java.util.function.Consumer;

import style.StyleController;

/**
 * A dialog listing the three controller styles; a tap picks one and closes it, Cancel picks none.
 */
public class StyleControllerImpl implements StyleController {

    @Override
    public void show(Context context, int current, Consumer<Integer> onChosen) {
        // which is the tapped position in the array; current -1 marks none; Cancel closes without
        // calling onChosen.
        new AlertDialog.Builder(context)
                .setTitle(R.string.controller_style_title)
                .setSingleChoiceItems(R.array.pref_change_controller_style_values, current, (dialog, which) -> {
                    onChosen.accept(which);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

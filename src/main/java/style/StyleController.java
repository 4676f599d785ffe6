package style;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Lets the user pick a controller style.
 */
public interface StyleController {
    /**
     * Shows the styles with the current one marked, and hands the chosen one to onChosen.
     */
    void show(Context context, int current, Consumer<Integer> onChosen);
}

/*
 * Wraps a SeekBar with a text label that mirrors its progress and two image buttons that step the
 * progress down or up by one. The layout is inflated once in the constructor, and this object
 * listens to the seek bar and to both buttons, so every progress change, dragged or stepped,
 * refreshes the label.
 */
package com.ro.mapping.editor2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ro.settings.R;

public class AdvancedSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private TextView valueView;
    private SeekBar seekBar;
    private ImageView decreaseView;
    private ImageView increaseView;

    public AdvancedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Inflates into this frame and looks children up by id, so the layout must contain sbProgress,
     * tvValue, tvDecrease and tvIncrease. The label starts from the seek bar's initial progress.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_advanced_seek_bar, this);
        this.seekBar = this.findViewById(R.id.sbProgress);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.valueView = this.findViewById(R.id.tvValue);
        this.valueView.setText(String.valueOf(seekBar.getProgress()));

        this.decreaseView = this.findViewById(R.id.tvDecrease);
        this.decreaseView.setOnClickListener(this);
        this.increaseView = this.findViewById(R.id.tvIncrease);
        this.increaseView.setOnClickListener(this);
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    public TextView getValueView() {
        return this.valueView;
    }

    @Override
    public void onClick(View view) {
        if (view == this.decreaseView || view == this.increaseView) {
            int progress = this.seekBar.getProgress();
            progress += view == this.decreaseView ? -1 : +1;

            // A step that would leave the range is dropped: with max 10 and progress 10, increase
            // gives 11, the check fails and nothing changes.
            if (this.seekBar.getMin() <= progress && progress <= this.seekBar.getMax()) {
                // setProgress calls back onProgressChanged, which updates the label.
                this.seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setMaxValue(int value) {
        this.seekBar.setMax(value);
    }

    public void setMinValue(int value) {
        this.seekBar.setMin(value);
    }
}

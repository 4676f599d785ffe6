/*
 * Base class for the switches the provider exposes. Subclasses supply the metadata builder and
 * read and write the checked state, and this class turns the metadata into the bundle the caller
 * reads. getSwitchData adds the controller's key, which is its simple class name, and a content
 * URI built from the provider authority, so the authority must be set first. available starts true
 * and subclasses may change it, while listener receives reload requests.
 */
package com.ro.settings.provider;

import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

public abstract class SwitchController {
    private String authority;
    protected boolean available;
    protected Reloadable listener;

    protected static class SwitchInfoBuilder {
        private String category;
        private int order;
        private String summaryText;
        private int summaryRes;
        private int titleRes;
        private String titleText;

        public SwitchInfoBuilder(String category) {
            this.category = category;
        }

        /**
         * Always writes the category and writes the order only when it is non-zero. For the title
         * and the summary, a resource id is used in preference to text. For example, order 100
         * with a title id and a summary id yields four entries.
         */
        private Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("com.android.settings.category", this.category);
            if (this.order != 0) {
                bundle.putInt("com.android.settings.order", this.order);
            }
            if (this.titleRes != 0) {
                bundle.putInt("com.android.settings.title", this.titleRes);
            } else {
                if (this.titleText != null) {
                    bundle.putString("com.android.settings.title", this.titleText);
                }
            }
            if (this.summaryRes != 0) {
                bundle.putInt("com.android.settings.summary", this.summaryRes);
            } else {
                if (this.summaryText != null) {
                    bundle.putString("com.android.settings.summary", this.summaryText);
                }
            }
            return bundle;
        }

        public SwitchInfoBuilder setOrder(int order) {
            this.order = order;
            return this;
        }

        public SwitchInfoBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public SwitchInfoBuilder setSummaryRes(int summaryRes) {
            this.summaryRes = summaryRes;
            return this;
        }
    }

    public interface Reloadable {
        void reload();
    }

    protected abstract SwitchInfoBuilder buildInfo();

    protected abstract boolean isChecked();

    protected abstract boolean setChecked(boolean checked);

    public SwitchController(String authority) {
        this(authority, null);
    }

    public SwitchController(String authority, Reloadable listener) {
        this.available = true;
        setAuthority(authority);
        this.listener = listener;
    }

    public void release() {
    }

    public boolean isAvailable() {
        return this.available;
    }

    Bundle getSwitchData() {
        SwitchInfoBuilder builder = buildInfo();
        // A null builder fails here with a NullPointerException instead of later in toBundle.
        Objects.requireNonNull(builder, "Should not return null in getMetaData()");
        Bundle bundle = builder.toBundle();
        String uri = new Uri.Builder().scheme("content").authority(this.authority).build().toString();
        bundle.putString("com.android.settings.keyhint", getKey());
        bundle.putString("com.android.settings.switch_uri", uri);
        return bundle;
    }

    /**
     * Keys must be unique within a provider, so two controllers of the same class would overwrite
     * each other in its map.
     */
    public String getKey() {
        return getClass().getSimpleName();
    }

    void setAuthority(String authority) {
        this.authority = authority;
    }

}

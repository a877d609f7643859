/*
 * Item subtype exposing a key, title, entries, checked state and extras through read-only getters;
 * its static block also picks an empty Impl by platform level and builds an empty Creator.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

public final class ChoiceItem extends ChoiceItemBase.Item {
    private String key;
    private CharSequence title;
    private CharSequence[] entries;
    private boolean checked;
    private Bundle extras;

    @Override
    public final String getKey() {
        return this.key;
    }

    @Override
    public final CharSequence getTitle() {
        return this.title;
    }

    @Override
    public final CharSequence[] getEntries() {
        return this.entries;
    }

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final Bundle getExtras() {
        return this.extras;
    }

    public static final ChoiceItemBase.Item.Creator EMPTY;

    static {
        // API 20 and up gets Api20Impl, 16 to 19 Api16Impl, and lower levels BaseImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            impl = new ChoiceItem.Api20Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new ChoiceItem.Api16Impl();
        } else {
            impl = new ChoiceItem.BaseImpl();
        }

        EMPTY = new ChoiceItemBase.Item.Creator() {};
    }

    interface Impl {
    }

    static final class BaseImpl implements Impl {

    }

    static final class Api16Impl implements Impl {

    }

    static final class Api20Impl implements Impl {

    }

    /**
     * Declared without an initializer, so the value set in the static block above is not
     * overwritten.
     */
    private static Impl impl;
}

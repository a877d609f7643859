/*
 * Declares an abstract item with a key, title, entries, checked state and extras, plus an empty
 * Creator interface.
 */
package unnamed;

import android.os.Bundle;

public final class ChoiceItemBase {

    public abstract static class Item {
        public abstract String getKey();

        public abstract CharSequence getTitle();

        public abstract CharSequence[] getEntries();

        public abstract boolean isChecked();

        public abstract Bundle getExtras();

        public interface Creator {
        }
    }
}

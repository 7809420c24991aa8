// Stand-in for PickerView's OptionDataSet: one entry of a linked option column (text, value, children).
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet {
    CharSequence getCharSequence();

    String getValue();

    List<? extends OptionDataSet> getSubs();
}

/*
 * Stand-in for a wheel picker library that no package registry serves: only what this app calls.
 */
package org.jaaksi.pickerview.dataset;

import java.util.List;

/**
 * One entry of an OptionPicker level, with the entries of the next level under it.
 */
public interface OptionDataSet {
    CharSequence getCharSequence();

    String getValue();

    List<? extends OptionDataSet> getSubs();
}

/*
 * A spinner that opens a multi-choice dialog instead of a dropdown and shows the ticked labels,
 * joined by ", ", as its only adapter row. _items and mSelection are parallel arrays:
 * mSelection[i] says whether _items[i] is ticked. setItems must run before any setSelection,
 * getter or click, because all of them read both arrays. Each tick, and each setSelection overload
 * except the String[] one, clears the adapter and adds one freshly built row. Pressing Ok in the
 * dialog hands control to RegisterUsrActivity.registerUsrActivity.multipleSpinnerOk().
 */
package com.app.attendancesolutions.Spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.app.attendancesolutions.Activitys.RegisterUsrActivity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultipleSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Both arrays stay null until setItems allocates them, and they always have the same length.
     */
    String[] _items = null;
    boolean[] mSelection = null;
    private int sbLength;

    /**
     * The one-row display adapter owned by this view; it is installed through super.setAdapter
     * because this class's own setAdapter throws.
     */
    ArrayAdapter<String> simple_adapter;

    public MultipleSelectionSpinner(Context context) {
        super(context);

        simple_adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);
        // super is called directly to bypass the overriding setAdapter below, which would throw.
        super.setAdapter(simple_adapter);
    }

    public MultipleSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simple_adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);
        super.setAdapter(simple_adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;

            simple_adapter.clear();
            // With nothing ticked the row shows a fixed prompt instead of an empty string.
            // Example: ticking items 0 and 2 of {"A","B","C"} shows "A, C".
            if (buildSelectedItemString().length() > 0) {
                simple_adapter.add(buildSelectedItemString());
            } else {
                simple_adapter.add("Selecciona los administradores de proyecto");
            }
        } else {
            // Also reached when setItems never ran, since mSelection is still null.
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds");
        }
    }

    @Override
    public boolean performClick() {
        // Replaces the dropdown with a dialog built from the current arrays; mSelection is passed
        // as the checked states, so the dialog opens with the current ticks, and returning true
        // marks the click as handled.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMultiChoiceItems(_items, mSelection, this);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ok only notifies the activity: the ticks were already stored by onClick
                        // as each one changed.
                        RegisterUsrActivity.registerUsrActivity.multipleSpinnerOk();
                    }
                });
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Rejecting outside adapters keeps the one-row display adapter in place.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets every tick and shows the first label as the row; an empty array throws at _items[0].
     */
    public void setItems(String[] items) {
        _items = items;
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);

    }

    public void setItems(List<String> items, int position) {
        _items = items.toArray(new String[items.size()]);
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        // Only position 0 gets a prompt row; any other position leaves the adapter empty until a
        // selection is set.
        if (position == 0) {
            simple_adapter.add("Asigna los grupos de trabajo a supervisar");
        }
        Arrays.fill(mSelection, false);

    }


    /**
     * Adds ticks by matching labels and keeps earlier ticks; unknown labels are ignored, and every
     * duplicate of a matching label is ticked. The displayed row is not refreshed.
     */
    public void setSelection(String[] selection) {
        for (String cell : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(cell)) {
                    mSelection[j] = true;
                }
            }
        }
    }

    /**
     * Clears every tick first, so the list becomes the whole selection; the row then shows the
     * joined labels, an empty string if none match, with no prompt.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(sel)) {
                    mSelection[j] = true;
                }
            }
        }

        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    public void setSelection(int index) {
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        // An out-of-range index throws after all ticks were already cleared.
        if (index >= 0 && index < mSelection.length) {
            mSelection[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        }

        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    public void setSelection(int[] selectedIndicies) {
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        // Throws on the first bad index, leaving earlier indices ticked and the displayed row not
        // rebuilt.
        for (int index : selectedIndicies) {
            if (index >= 0 && index < mSelection.length) {
                mSelection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }

        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Labels come back in item order, not in the order they were selected.
     */
    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<String>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(_items[i]);
            }
        }
        return selection;
    }

    /**
     * Indices come back in ascending order.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<Integer>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(i);
            }
        }
        return selection;

    }

    /**
     * Joins ticked labels in item order; foundOne keeps the separator off the first one. Example:
     * ticks at 1 and 3 of {"a","b","c","d"} give "b, d" and set sbLength to 4.
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        sbLength = sb.length();
        return sb.toString();
    }


    /**
     * Builds the same text as buildSelectedItemString without writing sbLength.
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }


}

package com.Renrivo.android.chayns.calls.data;

/**
 * One entry of a select dialog.
 */
public class SelectDialogListItem {
    private String name;
    private Object value;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the selection can be changed here; name and value have no setter.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

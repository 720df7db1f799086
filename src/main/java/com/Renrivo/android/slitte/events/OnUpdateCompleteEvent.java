package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/** Posted by the data service when the download of one kind of data is complete. */
public class OnUpdateCompleteEvent {
    /**
     * Which kind of data finished downloading; set once when the event is created, never changed.
     */
    private final Globals.eDataTypes m_dataType;

    public OnUpdateCompleteEvent(Globals.eDataTypes dataType) {
        m_dataType = dataType;
    }

    public Globals.eDataTypes getDataType() {
        return m_dataType;
    }
}

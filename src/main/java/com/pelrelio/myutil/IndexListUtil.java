/*
 * Sorts an alarm list in place by each file's corrected start time, earliest first when ascending
 * is true and latest first otherwise.
 */
package com.pelrelio.myutil;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders alarm lists by start time.
 */
public class IndexListUtil {

    public static void sort(List<XmIndexAlarmFile> files, final boolean ascending) {
        Collections.sort(files, new Comparator<XmIndexAlarmFile>() {
            @Override
            public int compare(XmIndexAlarmFile a, XmIndexAlarmFile b) {
                int c = Long.compare(a.getCorrectStartTime(), b.getCorrectStartTime());
                // Negating is enough, since Long.compare returns only -1, 0 or 1.
                return ascending ? c : -c;
            }
        });
    }
}

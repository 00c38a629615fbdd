/*
 * Serves subtitle cues from a fixed list of timed entries. The constructor copies the entries and
 * builds two arrays of their start and end times: one in entry order for per-entry lookups and one
 * sorted for event-time queries. getCues returns each entry active at a time, keeping cues that
 * have an explicit line and stacking the rest by start time. The event-time methods expose the
 * sorted boundaries so a caller can step from one cue change to the next.
 */
package subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import playerutil.Checks;
import playerutil.Utils;
import text.CueTrack;
import text.TextCue;

final class CueTimeline implements CueTrack {

    private final List<CueEntry> entries;
    // Start and end time of every entry, interleaved.
    private final long[] entryTimes;
    /**
     * All starts and ends in ascending order, duplicates kept, so two entries give four event
     * times.
     */
    private final long[] sortedTimes;

    public CueTimeline(List<CueEntry> list) {
        // Copying the list means later changes to the caller's list do not reach entries.
        this.entries = Collections.unmodifiableList(new ArrayList<>(list));
        this.entryTimes = new long[list.size() * 2];
        for (int index = 0; index < list.size(); index++) {
            CueEntry entry = list.get(index);
            int timeIndex = index * 2;
            this.entryTimes[timeIndex] = entry.startTime;
            this.entryTimes[timeIndex + 1] = entry.endTime;
        }
        this.sortedTimes = Arrays.copyOf(this.entryTimes, this.entryTimes.length);
        Arrays.sort(this.sortedTimes);
    }

    private static int compareStartTime(CueEntry first, CueEntry second) {
        return Long.compare(first.startTime, second.startTime);
    }

    @Override
    public List<TextCue> getCues(long time) {
        TextCue cue;
        ArrayList<TextCue> cues = new ArrayList<>();
        ArrayList<CueEntry> unpositionedEntries = new ArrayList<>();
        for (int index = 0; index < this.entries.size(); index++) {
            int timeIndex = index * 2;
            // The start is inclusive and the end exclusive: an entry spanning 1000 to 2000 is
            // active at 1000 but not at 2000.
            if (this.entryTimes[timeIndex] <= time && time < this.entryTimes[timeIndex + 1]) {
                CueEntry entry = this.entries.get(index);
                TextCue entryCue = entry.cue;
                // Cues without a set line are stacked by start time below.
                if (entryCue.line == -Float.MAX_VALUE) {
                    unpositionedEntries.add(entry);
                } else {
                    cues.add(entryCue);
                }
            }
        }
        // Collections.sort is stable, so entries with equal start times keep their list order.
        Collections.sort(unpositionedEntries, (first, second) -> compareStartTime(first, second));
        for (int index = 0; index < unpositionedEntries.size(); index++) {
            cue = unpositionedEntries.get(index).cue;
            // The earliest-starting unpositioned cue gets line -1, the next -2, and so on.
            cues.add(cue.buildUpon().setLine((-1) - index, 1).build());
        }
        return cues;
    }

    @Override
    public long getEventTime(int index) {
        Checks.checkArgument(index >= 0);
        Checks.checkArgument(index < this.sortedTimes.length);
        return this.sortedTimes[index];
    }

    @Override
    public int getEventTimeCount() {
        return this.sortedTimes.length;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        int index = Utils.binarySearchCeil(this.sortedTimes, time, false, false);
        // An index past the last event time is reported as -1.
        if (index < this.sortedTimes.length) {
            return index;
        }
        return -1;
    }
}

// Stand-in for the device's equalizer effect (android.media.audiofx.Equalizer), which Robolectric
// only reports as 5 bands with no presets and no level range: five bands with their centre
// frequencies, levels from -1500 to 1500 mB, and named presets that set the band levels.
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Each Equalizer made while this shadow applies gets its own band levels, which are 0 in every
 * band until usePreset or setBandLevel changes them.
 */
@Implements(Equalizer.class)
public class EqualizerDevice extends ShadowAudioEffect {

    /**
     * Centre frequencies are in milliHertz, as Equalizer.getCenterFreq returns them: 60000 is 60
     * Hz and 14000000 is 14 kHz.
     */
    static final int[] CENTER_FREQ = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /**
     * Row i holds the five band levels in millibels for PRESETS[i]; usePreset(2) gives Dance 600,
     * 0, 200, 400, 100, so the rows and the names must keep the same count and order.
     */
    static final short[][] LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private final short[] levels = new short[5];

    /**
     * The constructor does nothing, so priority and audioSession are ignored and no session is
     * opened.
     */
    @Implementation
    protected void __constructor__(int priority, int audioSession) {
    }

    @Implementation
    protected short getNumberOfBands() {
        return 5;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[] {-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        // A band outside 0 to 4 throws ArrayIndexOutOfBoundsException from the array;
        // getPresetName does the same for a preset outside 0 to 9.
        return CENTER_FREQ[band];
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESETS.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESETS[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        // Copies the row instead of keeping it, so a later setBandLevel changes only this
        // equalizer and never the preset table.
        System.arraycopy(LEVELS[preset], 0, levels, 0, levels.length);
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        // The level is stored as given, with no check against the range that getBandLevelRange
        // reports.
        levels[band] = level;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }
}

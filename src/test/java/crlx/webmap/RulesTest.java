package crlx.webmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The pure decisions. */
class RulesTest {
    @Test
    void rangeIncludesBothBounds() {
        assertTrue(Rules.inRange(-2048, 2047) && Rules.inRange(2047, -2048));
        assertFalse(Rules.inRange(-2049, 0) || Rules.inRange(2048, 0) || Rules.inRange(0, -2049) || Rules.inRange(0, 2048));
    }

    @Test
    void onlySixBSixTAddresses() {
        assertTrue(Rules.isSixBSixT("play.6b6t.org:25565"));
        assertFalse(Rules.isSixBSixT("6b6t.com") || Rules.isSixBSixT(null));
    }

    @Test
    void fluidsAndSnowAlwaysBedsAndGlassNever() {
        assertTrue(Rules.alwaysVisible("water") && Rules.alwaysVisible("lava") && Rules.alwaysVisible("snow"));
        assertFalse(Rules.alwaysVisible("snow_block"));
        assertTrue(Rules.neverVisible("red_bed") && Rules.neverVisible("glass") && Rules.neverVisible("lime_stained_glass"));
        assertFalse(Rules.neverVisible("glass_pane"));
    }

    @Test
    void wideEnoughIsOverThreeQuartersOnBothAxes() {
        assertTrue(Rules.wideEnough(0.76, 1));
        assertFalse(Rules.wideEnough(0.75, 1) || Rules.wideEnough(1, 0.75));
    }
}

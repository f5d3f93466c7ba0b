/*
 * Checks that Indentation grows and shrinks by one unit per step and that it refuses to go below
 * zero.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IndentationTest {

    @Test
    public void increasesAndDecreases() {
        // Two increases of "--" append "----" after the existing text, and one decrease leaves
        // "--".
        Indentation two = new Indentation("--").increase().increase();
        StringBuilder out = new StringBuilder("x");
        two.writeTo(out);
        assertEquals("x----", out.toString());
        assertEquals("--", two.decrease().get());
    }

    @Test(expected = IllegalStateException.class)
    public void cannotDecreaseAtTheTop() {
        new Indentation().decrease();
    }
}

package org.alrania.io;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import org.alrania.system.StateCheck;

/**
 * Provides the indentation for an output. It is immutable and
 * appends the indentation directly to an {@link Appendable} or writes it
 * to a {@link Writer} or {@link PrintStream}. {@link #toString()} returns
 * the indentation level, not the indentation itself.
 */
public final class Indentation {
    private final String unit;
    private final int level;
    /**
     * Precomputed once per instance because every write reuses it. A unit of "  " at level 3 gives
     * six spaces.
     */
    private final String indent;

    public Indentation() {
        this("  ");
    }

    public Indentation(String indentationForOneLevel) {
        this(indentationForOneLevel, 0);
    }

    private Indentation(String indentationForOneLevel, int numLevels) {
        this.unit = indentationForOneLevel;
        this.level = numLevels;

        // precompute the indent

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numLevels; i++) {
            sb.append(indentationForOneLevel);
        }
        this.indent = sb.toString();
    }

    /**
     * Appends the indentation to a {@link StringBuilder}, does nothing
     * if this object represents the top-most indentation level
     * @param out any output
     */
    public void writeTo(StringBuilder out) {
        // A separate overload exists because StringBuilder.append declares no IOException, unlike
        // Appendable.append. At level 0 the indent is empty, so the check only skips a no-op
        // append.
        if (level > 0) {
            out.append(indent);
        }
    }

    /**
     * Appends the indentation to an {@link Appendable},
     * does nothing if this object represents the top-most indentation level
     * @param out any output
     */
    public void writeTo(Appendable out) throws IOException {
        if (level > 0) {
            out.append(indent);
        }
    }

    /**
     * Writes the indentation to a {@link Writer}, does nothing
     * if this object represents the top-most indentation level
     * @param out any output
     */
    public void writeTo(Writer out) throws IOException {
        if (level > 0) {
            out.write(indent);
        }
    }

    /**
     * Writes the indentation to a {@link PrintStream}, does nothing
     * if this object represents the top-most indentation level
     * @param out any output
     */
    public void writeTo(PrintStream out) {
        if (level > 0) {
            out.print(indent);
        }
    }

    /** Returns a new {@link Indentation} with one greater indentation level. */
    public Indentation increase() {
        // There is no upper limit. Each call returns a new instance with the same unit.
        return new Indentation(unit, level + 1);
    }

    /**
     * Returns a new {@link Indentation} with one smaller indentation level.
     * @throws IllegalStateException if this {@link Indentation} is already
     * at the top-most level
     */
    public Indentation decrease() {
        StateCheck.checkState(level > 0, "Cannot decrease this Indentation any further");
        return new Indentation(unit, level - 1);
    }

    public String get() {
        return indent;
    }

    @Override
    public String toString() {
        return "" + level;
    }
}

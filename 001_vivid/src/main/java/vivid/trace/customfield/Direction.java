/*
 * Names the four directions a trace can follow and packs sets of them into one integer bit mask,
 * which the calculated field carries as a Double. Each constant owns a distinct power-of-two bit.
 * encode ORs these bits together, while decode and has test them.
 */
package vivid.trace.customfield;

import java.util.EnumSet;

public enum Direction
{
    PARENTS         (1,   "parents"),
    SUBTASKS        (2,   "subtasks"),
    INWARD_ISSUE_LINKS (4, "inward"),
    OUTWARD_ISSUE_LINKS(8, "outward");

    /**
     * Mask with no direction set; encode returns it for an empty set.
     */
    static final int NONE = 0;

    private final int    encoding;
    private final String name;

    Direction(final int encodingValue, final String name)
    {
        this.encoding = encodingValue;
        this.name     = name;
    }

    public int getEncoding()
    {
        return encoding;
    }
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * The Double is truncated by intValue, and a null argument throws. For example, 5.0 decodes to
     * PARENTS (1) and INWARD_ISSUE_LINKS (4).
     */
    public static EnumSet<Direction> decode(final Double directionsValue)
    {
        final EnumSet<Direction> set = EnumSet.noneOf(Direction.class);
        int v = directionsValue.intValue();
        for(final Direction d: values())
            if((d.encoding & v) != 0)
                set.add(d);
        return set;
    }

    public static int encode(final EnumSet<Direction> directions)
    {
        int v = NONE;
        for (final Direction direction : directions) v |= direction.getEncoding();
        return v;
    }

    /**
     * Tests one bit only. For example, 6.0 with SUBTASKS gives 6 & 2 == 2, which is true.
     */
    public static boolean has(final Double directionsValue, final Direction direction)
    {
        final int v = directionsValue.intValue();
        return (v & direction.encoding) == direction.encoding;
    }
}
